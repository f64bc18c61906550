/*
 * libGDX Game whose public methods forward each call unchanged to the BoardListener given to its
 * constructor, so game code reaches ads, sharing, achievements and analytics through it. It also
 * holds a Settings and an AssetManager in static fields, created on first use and shared across
 * the game. dispose releases the singleton managers and sets both statics to null, so later
 * getters build fresh instances. create sets up a 640 by 960 camera and hands the game to
 * ScreenManager, which opens the loading screen.
 */
package com.galravo.sweetwonderland;

import app.level.BoardListener;
import app.level.Settings;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.manager.FontManager;
import app.graphics.TextureCache;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;

public class SweetWonderlandGame extends Game {
	
	/**
	 * callbacks must not be null, because every forwarding method dereferences it without a check.
	 */
	public SweetWonderlandGame(BoardListener callbacks) {

		this.callbacks = callbacks;
	}

	// Game callback methods.
	public static Settings getPreferences() {
		if (preferences == null) {
			preferences = new Settings();
		}
		return preferences;
	}
	
	/**
	 * The boolean returned by the listener is discarded here.
	 */
	public void rateGame() {
		callbacks.rateGame();
	}

	public boolean isLoggedIn() {
		return callbacks.isLoggedIn();
	}

	public void logOut() {
		callbacks.logOut();
	}

	public void shareGame() {
		callbacks.shareGame();
	}

	public void showAchievements() {
		callbacks.showAchievements();
	}

	public void showLeaderboards() {
		callbacks.showLeaderboards();
	}

	public void requestExit() {
		callbacks.requestExit();
	}

	public String getEnglishLanguageName() {
		return callbacks.getEnglishLanguageName();
	}

	public String getDeviceLanguageName() {
		return callbacks.getDeviceLanguageName();
	}

	public String getLanguageCode() {
		return callbacks.getLanguageCode();
	}

	public void logDialogView(String dialog) {
		callbacks.logDialogView(dialog);
	}

	public void logClick(String name, String item) {
		callbacks.logClick(name, item);
	}

	public void logScreenView(String screen) {
		callbacks.logScreenView(screen);
	}

	public void logLanguageChange(String languageCode) {
		callbacks.logLanguageChange(languageCode);
	}

	public void unlockTripAchievement(int levelCount, int mode) {
		callbacks.unlockTripAchievement(levelCount, mode);
	}

	public void onStarCollected() {
		callbacks.onStarCollected();
	}

	public void onMonsterKilled() {
		callbacks.onMonsterKilled();
	}

	public void onPerfectScore() {
		callbacks.onPerfectScore();
	}

	public void submitStarScore(int star, int mode) {
		callbacks.submitStarScore(star, mode);
	}

	public void shareHighScore(int highestScore, int collectedStar) {
		callbacks.shareHighScore(highestScore, collectedStar);
	}

	public void shareWinLevel(int levelIndex, int highestScore, int stars, int starRating) {
		callbacks.shareWinLevel(levelIndex, highestScore, stars, starRating);
	}

	public void renderImage(BoardListener.Renderer renderer, int mode) {
		callbacks.renderImage(renderer, mode);
	}

	public boolean logIn(BoardListener.Clickable clickable) {
		return callbacks.logIn(clickable);
	}

	public void showInterstitial(int triggerPoint) {
		callbacks.showInterstitial(triggerPoint);
	}

	public void submitScore(int score, int mode, BoardListener.Selectable s) {
		callbacks.submitScore(score, mode, s);
	}

	public void submitLevelScore(int score, int levelIndex, boolean newLevel, int stars, int mode, BoardListener.Selectable s) {
		callbacks.submitLevelScore(score, levelIndex, newLevel, stars, mode, s);
	}

	public void requestScores(int mode, int levelIndex, BoardListener.Layout l) {
		callbacks.requestScores(mode, levelIndex, l);
	}

	public void setLayoutSize(int layoutWidth, int layoutHeight) {
		callbacks.setLayoutSize(layoutWidth, layoutHeight);
	}

	public void submitWinLevel(int levelIndex, int moves, int score, int fails, int mode) {
		callbacks.submitWinLevel(levelIndex, moves, score, fails, mode);
	}

	/**
	 * The superclass is disposed first, then the singleton managers and caches are released. Both
	 * statics are then set to null so the getters start fresh.
	 */
	@Override
	public void dispose() {
		super.dispose();
		preferences = null;
		ScreenManager.getInstance().release();
		SoundManager.getInstance().dispose();
		LanguageManager.getInstance().release();
		FontManager.getInstance().release();
		TextureCache.releaseAll();
		assetManager.dispose();
		assetManager = null;
	}

	/**
	 * Created on first use and shared; dispose sets it back to null.
	 */
	public static AssetManager getAssetManager() {
		if (assetManager == null) {
			assetManager = new AssetManager();
		}
		return assetManager;
	}

	// Enums
	public enum Platform {
		Desktop,
		Android,
		Web
	}

	// Initializes the Platform enum together with this class.
	static {
		Platform defaultPlatform = Platform.Desktop;
	}

	/**
	 * Stays null until the host assigns it; PikachuActivity sets Android before constructing the
	 * game.
	 */
	public static Platform platform;
	private BoardListener callbacks;
	private static Settings preferences;
	private static AssetManager assetManager;
	private OrthographicCamera camera;

	@Override
	public void create() {
		// With the viewport at 640 by 960 world units, centring the position at (320, 480) puts
		// world (0, 0) at the bottom-left corner of the screen.
		camera = new OrthographicCamera(640, 960);
		// Center the camera on the viewport.
		camera.position.set(camera.viewportWidth / 2.0F, camera.viewportHeight / 2.0F, 0.0F);
		camera.update();
		createScreenManager();
	}

	// Hands the game to the screen manager and opens the loading screen.
	private void createScreenManager() {
		// The manager needs the game before showScreen can switch to a screen.
		ScreenManager.getInstance().setGame(this);
		// setGame must come first, so the manager holds the game before showScreen switches
		// screens.
		ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.LOADING);
	}
}
