/*
 * Every call except the three language getters, which read the JVM default locale instead, goes
 * through print, whose substring(11) drops the 11-character "[platform] " prefix before recording
 * the call; rateGame, isLoggedIn and logIn always answer false.
 */
package com.galravo.sweetwonderland.desktop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.level.BoardListener;

/**
 * Stand-in for the phone host (PikachuActivity) on the desktop: the store, sharing, Play Games,
 * ads and analytics are not there, so each platform call is printed with its arguments (and kept
 * in calls, in the printed form without the prefix).
 */
public class DesktopPlatform implements BoardListener {
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private void print(String call, Object... args) {
		StringBuilder sb = new StringBuilder("[platform] ").append(call).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(args[i]);
		}
		sb.append(')');
		calls.add(sb.substring(11));
		System.out.println(sb);
	}

	public boolean rateGame() { print("rateGame"); return false; }
	public boolean isLoggedIn() { print("isLoggedIn"); return false; }
	public void logOut() { print("logOut"); }
	public void shareGame() { print("shareGame"); }
	public void showAchievements() { print("showAchievements"); }
	public void showLeaderboards() { print("showLeaderboards"); }
	public void requestExit() { print("requestExit"); }
	public void onStarCollected() { print("onStarCollected"); }
	public void onMonsterKilled() { print("onMonsterKilled"); }
	public void onPerfectScore() { print("onPerfectScore"); }
	public String getEnglishLanguageName() { return Locale.ENGLISH.getDisplayLanguage(Locale.getDefault()); }
	public String getDeviceLanguageName() { return Locale.getDefault().getDisplayLanguage(); }
	public String getLanguageCode() { return Locale.getDefault().getLanguage(); }
	public void logDialogView(String name) { print("logDialogView", name); }
	public void logClick(String name, String item) { print("logClick", name, item); }
	public void logScreenView(String name) { print("logScreenView", name); }
	public void logLanguageChange(String language) { print("logLanguageChange", language); }
	public void unlockTripAchievement(int levelCount, int mode) { print("unlockTripAchievement", levelCount, mode); }
	public void submitStarScore(int stars, int mode) { print("submitStarScore", stars, mode); }
	public void shareHighScore(int highestScore, int star) { print("shareHighScore", highestScore, star); }
	public void shareWinLevel(int levelIndex, int highestScore, int stars, int starRating) { print("shareWinLevel", levelIndex, highestScore, stars, starRating); }
	public void renderImage(BoardListener.Renderer renderer, int mode) { print("renderImage", renderer, mode); }
	public boolean logIn(BoardListener.Clickable clickable) { print("logIn", clickable); return false; }
	public void showInterstitial(int trigger) { print("showInterstitial", trigger); }
	public void submitScore(int score, int mode, BoardListener.Selectable selectable) { print("submitScore", score, mode, selectable); }
	public void submitLevelScore(int score, int level, boolean newLevel, int stars, int mode, BoardListener.Selectable selectable) { print("submitLevelScore", score, level, newLevel, stars, mode, selectable); }
	public void requestScores(int mode, int level, BoardListener.Layout layout) { print("requestScores", mode, level, layout); }
	public void setLayoutSize(int layoutWidth, int layoutHeight) { print("setLayoutSize", layoutWidth, layoutHeight); }
	public void submitWinLevel(int levelIndex, int moves, int score, int fails, int mode) { print("submitWinLevel", levelIndex, moves, score, fails, mode); }
}
