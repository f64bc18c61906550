/*
 * Walks the desktop start in one test: launch, back past the lucky spin, then home, map, level
 * dialog and play screen by tapping atlas regions, checking logged screen views and clicks along
 * the way. Back on the play screen opens GameOverDialog2, whose home button returns home, where
 * back asks the platform to exit.
 */
package com.galravo.sweetwonderland.desktop;

import static com.galravo.sweetwonderland.desktop.GameDriver.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.arcade.ArcadeGameScreen;
import app.arcade.HomeScreen;
import app.arcade.LevelMapScreen;
import app.arcade.LuckySpinScreen;
import app.dialog.GameOverDialog2;
import app.dialog.ResultScreen;
import app.ui.widget.CookieBoard;

/** The desktop start: loading, the day's lucky spin, home, map, level dialog, play screen and back. */
public class GameStartTest {

	@Test
	public void goesFromLoadingThroughTheScreensIntoALevelAndBack() throws Exception {
		start();
		waitForStage(LuckySpinScreen.class, 60);
		back();
		waitForStage(HomeScreen.class, 30);
		assertTrue(platform.calls.contains("logScreenView(MainStage)"));
		tapRegion("btn_play");
		LevelMapScreen map = waitForStage(LevelMapScreen.class, 30);
		assertTrue(platform.calls.contains("logClick(MainStage, LevelButton)"));
		tapRegion("icon_level_active");
		waitUntil(() -> find(map.getRoot(), ResultScreen.class) != null, 10);
		tapRegion("btn_play2");
		ArcadeGameScreen play = waitForStage(ArcadeGameScreen.class, 60);
		waitUntil(() -> find(play.getRoot(), CookieBoard.class) != null, 10);
		Thread.sleep(3000);
		back();
		waitUntil(() -> find(play.getRoot(), GameOverDialog2.class) != null, 10);
		tapText("btn_home");
		waitForStage(HomeScreen.class, 30);
		back();
		waitUntil(() -> platform.calls.contains("requestExit()"), 5);
	}
}
