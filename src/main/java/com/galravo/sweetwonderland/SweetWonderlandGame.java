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

/**
 * libGDX entry point. Platform features reach the host only through the BoardListener passed in.
 */
public class SweetWonderlandGame extends Game {
	
	/**
	 * The host must pass a non-null listener, since every forwarding method calls it directly.
	 */
	public SweetWonderlandGame(BoardListener callbacks) {

		this.callbacks = callbacks;
	}

	// Game callback methods.
	public static Settings getPreferences() {
		// Created lazily and shared statically. dispose clears it, so the next call builds a new
		// one.
		if (preferences == null) {
			preferences = new Settings();
		}
		return preferences;
	}
	
	public void rateGame() {
		callbacks.rateGame();
	}

	public boolean hasPendingAd() {
		return callbacks.isLoggedIn();
	}

	public void dismissAds() {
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

	public void logClick(String name, String dialog) {
		callbacks.logClick(name, dialog);
	}

	public void logScreenView(String Screen) {
		callbacks.logScreenView(Screen);
	}

	public void logLanguageChange(String Change) {
		callbacks.logLanguageChange(Change);
	}

	public void unlockTripAchievement(int levelCount, int starCount) {
		callbacks.unlockTripAchievement(levelCount, starCount);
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

	public void submitStarScore(int star, int time) {
		callbacks.submitStarScore(star, time);
	}

	public void shareHighScore(int hightestScore, int collectedStar) {
		callbacks.shareHighScore(hightestScore, collectedStar);
	}

	public void shareWinLevel(int levelIndex, int highestScore, int gettedStar, int size) {
		callbacks.shareWinLevel(levelIndex, highestScore, gettedStar, size);
	}

	public void renderImage(BoardListener.Renderer batch, int imageId) {
		callbacks.renderImage(batch, imageId);
	}

	public boolean handleClick(BoardListener.Clickable Clickable) {
		return callbacks.logIn(Clickable);
	}

	public void showInterstitial(int triggerPoint) {
		callbacks.showInterstitial(triggerPoint);
	}

	public void selectCell(int row, int col, BoardListener.Selectable s) {
		callbacks.submitScore(row, col, s);
	}

	public void selectCellAnimated(int row, int col, boolean animated, int cellSize, int numPixelsMoved, BoardListener.Selectable s) {
		callbacks.submitLevelScore(row, col, animated, cellSize, numPixelsMoved, s);
	}

	public void applyLayout(int row, int col, BoardListener.Layout l) {
		callbacks.requestScores(row, col, l);
	}

	public void setLayoutSize(int layoutWidth, int layoutHeight) {
		callbacks.setLayoutSize(layoutWidth, layoutHeight);
	}

	public void submitWinLevel(int levelIndex, int gettedStar2, int gettedStar, int highestScore, int time) {
		callbacks.submitWinLevel(levelIndex, gettedStar2, gettedStar, highestScore, time);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Static state outlives this instance, so it is reset here to let a relaunch in the same
		// process start fresh.
		preferences = null;
		ScreenManager.getInstance().release();
		SoundManager.getInstance().dispose();
		LanguageManager.getInstance().release();
		FontManager.getInstance().release();
		TextureCache.releaseAll();
		assetManager.dispose();
		// Cleared so getAssetManager creates a new manager instead of returning the disposed one.
		assetManager = null;
	}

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
	 * Set by the host before the game is created. Here PikachuActivity sets it to Android in
	 * onCreate.
	 */
	public static Platform platform;
	private BoardListener callbacks;
	private static Settings preferences;
	private static AssetManager assetManager;
	private OrthographicCamera camera;

	@Override
	public void create() {
		// The world is 640 by 960 units whatever the screen size.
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
		ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.LOADING);
	}
}
