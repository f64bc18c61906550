/*
 * Drives end-of-level flows through the running game. play(n) stores a level number in the
 * preferences, then starts the arcade screen or restarts the level on it. end() sets PlayScreen's
 * private score by reflection and calls its private dialog method. tapIn and ready wait for a
 * dialog's button to stop animating before tapping it. The game starts once per JVM, so tests
 * share one window and one preferences file, and each test seeds the keys it checks.
 */
package com.galravo.sweetwonderland.desktop;

import static com.galravo.sweetwonderland.desktop.GameDriver.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.galravo.sweetwonderland.SweetWonderlandGame;

import app.arcade.ArcadeGameScreen;
import app.arcade.HomeScreen;
import app.arcade.LevelMapScreen;
import app.arcade.LuckySpinScreen;
import app.arcade.PlayScreen;
import app.dialog.ConfirmDialog;
import app.dialog.GameOverDialog;
import app.dialog.MissionDialog;
import app.dialog.RateDialog;
import app.dialog.ResultScreen;
import app.dialog.ShareDialog;
import app.dialog.WinDialog;
import app.level.Settings;
import app.manager.ScreenManager;
import app.ui.widget.CookieBoard;

/** The end-of-level dialogs (win, game over, share, rate, confirm), opened the way PlayScreen opens them. */
public class EndDialogsTest {
	/**
	 * Set after the first play() has started the game and waited for the lucky spin; later calls
	 * skip that step.
	 */
	private static boolean started;

	static Settings prefs() {
		return SweetWonderlandGame.getPreferences();
	}

	/**
	 * Runs the callable on the GL thread through onGl and returns its value, so scene and
	 * preference reads never race the render loop.
	 */
	static <T> T gl(Callable<T> c) throws Exception {
		return onGl(c);
	}

	/** Opens level n on the play screen and waits until its mission intro has closed. */
	static ArcadeGameScreen play(int n) throws Exception {
		if (!started) {
			start();
			waitForStage(LuckySpinScreen.class, 60);
			started = true;
		}
		// Cleared so a test's assertions on platform.calls see only calls made from this level
		// onward.
		platform.calls.clear();
		// The board on stage now, possibly null; the wait below needs a different board to know
		// the level was rebuilt.
		CookieBoard old = gl(() -> find(stage().getRoot(), CookieBoard.class));
		run(() -> {
			// Stored and flushed before starting so that startLevel or the new arcade screen reads
			// this level.
			prefs().putInt("3_CurrentLevel", n);
			prefs().flush();
			// If a previous test left the arcade screen up, the level restarts in place; otherwise
			// the screen manager builds the screen.
			if (stage() instanceof ArcadeGameScreen) {
				((ArcadeGameScreen) stage()).startLevel();
			} else {
				ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.ARCADE_GAME);
			}
		});
		ArcadeGameScreen play = waitForStage(ArcadeGameScreen.class, 60);
		// Done only when a new board exists and the mission intro has gone, so the end calls act
		// on an idle level.
		waitUntil(() -> find(play.getRoot(), CookieBoard.class) != old && find(play.getRoot(), CookieBoard.class) != null
				&& find(play.getRoot(), MissionDialog.class) == null, 20);
		return play;
	}

	/** PlayScreen's end of level: the score reached, then its win or game-over dialog. */
	static void end(PlayScreen play, int score, String method) throws Exception {
		// The score write and the reflective call share one GL-thread task, so the dialog method
		// sees the chosen score.
		run(() -> {
			try {
				set(play, "score", score);
				// method must name a no-argument PlayScreen method such as showWinDialog or
				// showGameOver; a wrong name fails the test through onGl.
				java.lang.reflect.Method m = PlayScreen.class.getDeclaredMethod(method);
				m.setAccessible(true);
				m.invoke(play);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Waits until the named region inside the dialog of the type has settled (a button is idle again). */
	static void ready(Class<? extends Group> type, String region) throws Exception {
		waitUntil(() -> {
			Group g = find(stage().getRoot(), type);
			Actor a = g == null ? null : findRegion(g, region);
			// Ready means no actions on the actor and no animating ancestor, so a tap isn't sent
			// to a button still moving in.
			return a != null && a.getActions().size == 0 && settled(a);
		}, 20);
	}

	static void tapIn(Class<? extends Group> type, String region) throws Exception {
		ready(type, region);
		// The actor is looked up again on the GL thread for the tap rather than reused from the
		// wait.
		tap(gl(() -> findRegion(find(stage().getRoot(), type), region)));
	}

	/** Retry's restart has replaced the board and its mission intro has closed. */
	static void restarted(ArcadeGameScreen play, CookieBoard old) throws Exception {
		// Restarted only when the board differs from the one before Retry, the intro is gone and
		// neither end dialog remains.
		waitUntil(() -> find(play.getRoot(), CookieBoard.class) != old && find(play.getRoot(), MissionDialog.class) == null
				&& !shown(WinDialog.class) && !shown(GameOverDialog.class), 20);
	}

	/**
	 * Not wrapped in gl, so callers must already be on the GL thread, as inside waitUntil
	 * conditions or gl lambdas.
	 */
	static boolean shown(Class<? extends Actor> type) {
		return find(stage().getRoot(), type) != null;
	}

	static int coins() throws Exception {
		return gl(() -> prefs().getIntOr("3_Coin", 0));
	}

	@Test
	public void winStoresProgressReportsSharesOnceAndNextWalksTheMap() throws Exception {
		ArcadeGameScreen play = play(1);
		run(() -> {
			// dontshowagain keeps the rate prompt out, leaving the share help as the follow-up;
			// coins and level 1's fails start from known values.
			prefs().putBoolean("dontshowagain", true);
			prefs().putInt("3_Coin", 5);
			prefs().putInt("3_Fail1", 2);
		});
		// From the values below: score 2600, three stars, level 2 unlocked, coins 5 + 3 = 8, and 2
		// fails reset to 0.
		end(play, 2600, "showWinDialog");
		// level 1, no rate prompt: the follow-up is the share help
		waitUntil(() -> findText(stage().getRoot(), "help_share") != null, 20);
		assertEquals("2600 3 true 8 0", gl(() -> prefs().getInt("3_Score1") + " " + prefs().getInt("3_Star1") + " "
				+ prefs().getBoolean("3_Active2") + " " + prefs().getInt("3_Coin") + " " + prefs().getInt("3_Fail1")));
		// platform.calls is the failure message, so a mismatch shows every call recorded since
		// play().
		assertTrue(platform.calls.toString(), platform.calls.contains("submitWinLevel(1, 20, 2600, 2, 3)")
				&& platform.calls.contains("submitStarScore(3, 3)") && platform.calls.contains("unlockTripAchievement(1, 3)")
				&& platform.calls.contains("onStarCollected()"));
		tapIn(WinDialog.class, "btn_share");
		// Two shares report shareWinLevel twice, but coins go only from 8 to 9: the reward is paid
		// once.
		tapIn(WinDialog.class, "btn_share");
		waitUntil(() -> java.util.Collections.frequency(platform.calls, "shareWinLevel(1, 2600, 3, 3)") == 2, 10);
		assertEquals(9, coins());
		tapIn(WinDialog.class, "btn_next");
		LevelMapScreen map = waitForStage(LevelMapScreen.class, 30);
		// Next stores level 2 as current, returns to the map and opens the level dialog there.
		assertEquals(2, (int) gl(() -> prefs().getInt("3_CurrentLevel")));
		waitUntil(() -> find(map.getRoot(), ResultScreen.class) != null, 20);
	}

	@Test
	public void gameOverCountsFailsRetryRestartsAndNoGoesHome() throws Exception {
		ArcadeGameScreen play = play(3);
		run(() -> {
			// The prompt stays off, and level 3 starts with no recorded fails.
			prefs().putBoolean("dontshowagain", true);
			prefs().putInt("3_Fail3", 0);
		});
		end(play, 10, "showGameOver");
		waitUntil(() -> shown(GameOverDialog.class), 10);
		// Captured before Retry (btn_yes) so restarted() can tell the board was replaced.
		CookieBoard board = gl(() -> find(play.getRoot(), CookieBoard.class));
		tapIn(GameOverDialog.class, "btn_yes");
		restarted(play, board);
		end(play, 10, "showGameOver");
		tapIn(GameOverDialog.class, "btn_no");
		waitForStage(HomeScreen.class, 30);
		// Two losses, one before Retry and one before No: 0 + 1 + 1 = 2.
		assertEquals(2, (int) gl(() -> prefs().getInt("3_Fail3")));
	}

	@Test
	public void newRecordAfterThreeRatePromptsOpensShareDialogThenWinRetryRestarts() throws Exception {
		ArcadeGameScreen play = play(3);
		run(() -> {
			// Three prompts already shown, and a stored best of 100 for the new record to beat;
			// the assertion below expects no rate dialog.
			prefs().putBoolean("dontshowagain", false);
			prefs().putLong("date_firstlaunch", 0);
			prefs().putInt("ShowRateCount", 3);
			prefs().putInt("3_Score3", 100);
		});
		int star3 = gl(() -> play.getLevel().star3);
		// Twice the level's three-star threshold; shareHighScore is expected with that score and
		// 3.
		end(play, star3 * 2, "showWinDialog");
		tapIn(ShareDialog.class, "dialog_button_bg");
		waitUntil(() -> platform.calls.contains("shareHighScore(" + star3 * 2 + ", 3)") && !shown(ShareDialog.class), 10);
		assertFalse(gl(() -> shown(RateDialog.class)));
		CookieBoard board = gl(() -> find(play.getRoot(), CookieBoard.class));
		tapIn(WinDialog.class, "btn_retry");
		restarted(play, board);
		// Retry from the win dialog starts the level over from score 0.
		assertEquals(0, play.getScore());
	}

	@Test
	public void rateDialogFollowsAWinAndThePromptRulesHold() throws Exception {
		ArcadeGameScreen play = play(2);
		run(() -> {
			prefs().putBoolean("dontshowagain", false);
			// First launch 25 hours ago and no prompt shown yet, so shouldShowPrompt holds before
			// the win.
			prefs().putLong("date_firstlaunch", System.currentTimeMillis() - 25 * 3600000L);
			prefs().putInt("ShowRateCount", 0);
		});
		assertTrue(gl(Settings::shouldShowPrompt));
		end(play, 900, "showWinDialog");
		tapIn(RateDialog.class, "btn_yes");
		waitUntil(() -> platform.calls.contains("rateGame()") && !shown(RateDialog.class), 10);
		// the dialog snoozes the prompt for a day and counts the showing
		assertEquals("false 1", gl(() -> Settings.shouldShowPrompt() + " " + prefs().getInt("ShowRateCount")));
		run(() -> {
			// First launch at 0 alone leaves the prompt on (as the next test shows); dontshowagain
			// turns it off.
			prefs().putLong("date_firstlaunch", 0);
			prefs().putBoolean("dontshowagain", true);
		});
		assertFalse(gl(Settings::shouldShowPrompt));
		tapIn(WinDialog.class, "btn_home");
		waitForStage(HomeScreen.class, 30);
	}

	@Test
	public void gameOverRatePromptConfirmYesGivesABoomNoAndBackSnooze() throws Exception {
		ArcadeGameScreen play = play(4);
		run(() -> {
			prefs().putBoolean("dontshowagain", false);
			prefs().putInt("3_Boom", 0);
			// the 1-in-20 draw comes up
			MathUtils.random = new RandomXS128() {
				@Override
				public int nextInt(int n) {
					// Only the 20-bound draw is forced to 1; every other random call keeps the
					// normal generator.
					return n == 20 ? 1 : super.nextInt(n);
				}
			};
		});
		try {
			// Three ways out of the confirm dialog; each round loses level 4 again and retries.
			String[] ways = {"btn_yes", "btn_no", "back"};
			for (String way : ways) {
				// Resetting first launch each round makes the prompt eligible again after the
				// previous round snoozed it.
				run(() -> prefs().putLong("date_firstlaunch", 0));
				end(play, 10, "showGameOver");
				waitUntil(() -> shown(ConfirmDialog.class), 10);
				if (way.equals("back")) {
					// back() bypasses the tap wait, so this waits for btn_no to settle before the
					// key arrives.
					ready(ConfirmDialog.class, "btn_no");
					back();
				} else {
					tapIn(ConfirmDialog.class, way);
				}
				waitUntil(() -> !shown(ConfirmDialog.class), 10);
				// After Yes shouldShowPrompt is expected true; after No or back it is false.
				assertEquals(way, !way.equals("btn_yes"), gl(() -> !Settings.shouldShowPrompt()));
				CookieBoard board = gl(() -> find(play.getRoot(), CookieBoard.class));
				tapIn(GameOverDialog.class, "btn_yes");
				restarted(play, board);
			}
		} finally {
			// Runs even when an assertion fails, so later tests get an unforced generator.
			MathUtils.random = new RandomXS128();
		}
		// Only Yes gives a boom: 0 + 1 = 1 after the three rounds.
		assertEquals(1, (int) gl(() -> prefs().getInt("3_Boom")));
		// Note Rate must be logged at least twice, for No and for back.
		assertTrue(platform.calls.contains("rateGame()") && platform.calls.contains("logClick(Rate Dialog - Game Over, Rate)")
				&& platform.calls.indexOf("logClick(Rate Dialog - Game Over, Note Rate)") != platform.calls.lastIndexOf("logClick(Rate Dialog - Game Over, Note Rate)"));
	}
}
