/*
 * Tests that start the desktop game once and then, level by level, check each goal type, monster
 * and drop-out goals, losing by a jumper, moves and the clock, the win sequence and pause and
 * resume. Each test opens a level with play, which replaces the shared screen s. The helpers reach
 * the board, model, listener and private screen fields by reflection through s, so a test must
 * call play before any of them. A test forces its outcome by editing LevelLoader counters on the
 * GL thread. It then polls until the labels, regions or dialogs show the result.
 */
package com.galravo.sweetwonderland.desktop;

import static com.galravo.sweetwonderland.desktop.GameDriver.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.galravo.sweetwonderland.SweetWonderlandGame;

import app.arcade.ArcadeGameScreen;
import app.arcade.LuckySpinScreen;
import app.dialog.GameOverDialog;
import app.dialog.GameOverDialog2;
import app.dialog.MissionDialog;
import app.dialog.WinDialog;
import app.level.Board;
import app.level.BoardListener;
import app.level.LevelLoader;
import app.level.Position;
import app.level.Square;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.screen.BaseScreen;
import app.ui.widget.CookieActor;
import app.ui.widget.CookieBoard;

/** Goals, monsters, drop-outs, moves and time, the end of a level and the auto-pause (jobs 24-28, 48). */
public class LevelGoalsTest {
	/**
	 * The screen opened by the latest play. board, model, state and label read through it, so they
	 * are only valid after play has run at least once.
	 */
	static ArcadeGameScreen s;

	@BeforeClass
	public static void startGame() throws Exception {
		// The lucky-spin screen is waited for as the first stage, so every test starts from a game
		// that has finished booting.
		start();
		waitForStage(LuckySpinScreen.class, 60);
	}

	/**
	 * Lets a lambda throw checked exceptions, such as those of the reflective get and set, which
	 * on and until then rethrow wrapped in a RuntimeException.
	 */
	interface Task { void run() throws Exception; }

	/** Runs the task on the GL thread. */
	static void on(Task t) throws Exception {
		run(() -> {
			try {
				t.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Polls c through waitUntil for up to the given number of seconds. An exception from c is
	 * rethrown unchecked, so it is not taken as false.
	 */
	static void until(Callable<Boolean> c, int seconds) throws Exception {
		waitUntil(() -> {
			try {
				return c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, seconds);
	}

	static CookieBoard board() throws Exception { return (CookieBoard) get(s, "board"); }
	static Board model() throws Exception { return (Board) get(board(), "model"); }
	static LevelLoader level() throws Exception { return s.getLevel(); }
	static BoardListener.View2 view() throws Exception { return (BoardListener.View2) get(board(), "listener"); }
	/**
	 * String.valueOf turns the private state field into its text, so the tests compare it with
	 * "Wait" or "Pause". A null field gives "null".
	 */
	static String state() throws Exception { return String.valueOf(get(s, "state")); }
	static String label(int i) throws Exception { return ((Label) ((List<?>) get(s, "targetLabels")).get(i)).getText().toString(); }
	static boolean shows(String region) { return findRegion(stage().getRoot(), region) != null; }
	static <T extends Actor> boolean has(Class<T> type) { return find(stage().getRoot(), type) != null; }

	/** Opens level n as the level dialog's Play does, with `moves` moves left, and waits for the board. */
	static void play(int n, int moves) throws Exception {
		run(() -> {
			SweetWonderlandGame.getPreferences().putInt("3_CurrentLevel", n);
			// seen already: the one-time shop help would cover the board once coins reach 10
			SweetWonderlandGame.getPreferences().putBoolean("HelpShop", true);
			ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.ARCADE_GAME);
		});
		s = waitForStage(ArcadeGameScreen.class, 60);
		// A negative count returns as soon as the screen is up, before the mission intro ends.
		// backDuringTheMissionIntroStillStartsTheBoard depends on this.
		if (moves < 0) return;
		// The board field is null until the screen builds it, so it is checked before board()
		// casts it.
		until(() -> get(s, "board") != null && board().isWaiting() && state().equals("Wait"), 30);
		// Zero keeps the level's own move count. Any positive count overwrites it: play(10, 1)
		// leaves one move, so the next move ends the level.
		if (moves > 0) on(() -> { set(s, "remainingCount", moves); });
	}

	/**
	 * After a win the board fires every special left and every one its cascades make; on a
	 * four-colour level that chain can run past a minute (seen: 40000 points on level 3), so the
	 * refills of a test that waits for the win dialog draw from six colours.
	 */
	static void sixColours() throws Exception {
		on(() -> { level().typeCount = 6; });
	}

	/**
	 * Scans every cell and keeps the last match, the highest col of the highest row, so repeated
	 * calls pick the same cell. It gives null when no cell matches.
	 */
	static Position cell(Predicate<Square> p) throws Exception {
		Board m = model();
		Position last = null;
		for (int x = 0; x < m.rows; x++)
			for (int y = 0; y < m.cols; y++)
				if (p.test(m.getTile(x, y))) last = new Position(x, y);
		return last;
	}

	/** The hammer booster on the last cell that matches, once the board waits. */
	static void hammer(Predicate<Square> p) throws Exception {
		until(() -> board().isWaiting(), 60);
		// The cell is chosen on the GL thread, after the board waits, so the scan does not run
		// while tiles are moving.
		Position c = onGl(() -> cell(p));
		on(() -> { board().useBooster(c, Square.Booster.Hammer); });
	}

	/** A finger drag over the hint's first pair (the board's own hint when h is null). */
	static void swap(List<Position> hint) throws Exception {
		until(() -> board().isWaiting(), 60);
		on(() -> {
			List<Position> h = hint != null ? hint : model().findHint();
			// The three steps touch the hint's first cell and then its second twice: i = 0 presses
			// on h[0], while i = 1 and i = 2 both use h[min(i, 1)] = h[1] to drag and lift. Any
			// further hint cells are ignored.
			for (int i = 0; i < 3; i++) {
				Position p = h.get(Math.min(i, 1));
				// Cells are 72 units square, with row along x and col counted down from the top.
				// With 8 cols, col 0 gives y = 7 * 72 + 36 = 540, the centre of the top cell. This
				// is then mapped from local to stage to screen coordinates.
				Vector2 v = s.stageToScreenCoordinates(board().localToStageCoordinates(new Vector2(p.row * 72 + 36, (model().cols - 1 - p.col) * 72 + 36)));
				if (i == 0) s.touchDown((int) v.x, (int) v.y, 0, 0);
				else if (i == 1) s.touchDragged((int) v.x, (int) v.y, 0);
				else s.touchUp((int) v.x, (int) v.y, 0, 0);
			}
		});
	}

	@Test
	public void goalPanelShowsEachTarget() throws Exception {
		// The levels are picked so that the switch below meets every goal type the panel can show.
		int[] levels = {3, 10, 16, 8, 5, 15, 22, 20, 25, 39};
		for (int n : levels) {
			play(n, 0);
			LevelLoader l = level();
			String[] want;
			switch (l.goalType) {
			// A Score goal shows no count labels, only the play_target text, so want stays empty.
			case Score: want = new String[0]; assertNotNull(onGl(() -> findText(s.getRoot(), "play_target"))); break;
			case CellType: want = new String[] {"" + l.cracksLeft}; break;
			case Block: want = new String[] {"" + l.chainsLeft}; break;
			case Collect: want = new String[] {"" + l.collectTargets.get(0), "" + l.collectTargets.get(1)}; break;
			case Fall: want = new String[] {"" + l.keys}; break;
			case Star: want = new String[] {"" + l.cracksLeft, "" + l.starCount}; break;
			case Kill: want = new String[] {"" + l.monstersLeft, "" + l.kills}; break;
			default: want = new String[] {"" + l.kills};
			}
			// Fails first on a wrong number of labels, before comparing their texts.
			assertEquals(l.goalType + " targets", want.length, ((List<?>) get(s, "targetLabels")).size());
			for (int i = 0; i < want.length; i++) assertEquals(l.goalType + " " + i, want[i], label(i));
		}
	}

	@Test
	public void clearedFloorFliesToThePanelCountsDownAndTicks() throws Exception {
		play(10, 1);
		sixColours();
		// With one crack left, a single hammered floor meets the goal, and the one move set by
		// play keeps the level from going on.
		on(() -> { level().cracksLeft = 1; });
		// Picks a cracked cell that is not blocked and whose crackLevel is not 5.
		hammer(t -> t.crackLevel > 0 && t.crackLevel != 5 && !t.blocked);
		// The label is hidden once the goal is met, while the finish region appears.
		until(() -> level().cracksLeft <= 0 && shows("finish") && !((Label) ((List<?>) get(s, "targetLabels")).get(0)).isVisible(), 20);
		// Even hidden, the label holds the final count, here "0" or below.
		assertEquals("" + level().cracksLeft, label(0));
		until(() -> has(WinDialog.class), 150);
	}

	/** Level 22, its other monsters done, with one hammer hit on its monster2 and the board waiting again. */
	static void hitMonsterTwoOnce() throws Exception {
		play(22, 1);
		sixColours();
		// Marking every kill done leaves the monster2 count as the only open goal.
		on(() -> { level().killsDone = level().kills; });
		hammer(t -> t.getType() == Square.SquareType.monster2);
		until(() -> board().isWaiting(), 60);
	}

	@Test
	public void monsterTwoTakesTwoHitsFliesToThePanelAndWins() throws Exception {
		hitMonsterTwoOnce();
		// One hammer hit leaves the monster2 on the board with one still to go, as the test's name
		// says it takes two hits.
		assertEquals(1, level().monstersLeft);
		hammer(t -> t.getType() == Square.SquareType.monster2);
		until(() -> level().monstersLeft == 0 && label(0).equals("0") && shows("finish"), 20);
		// After the second hit no monster2 cell is left, so it has dropped out rather than stayed.
		assertNull(onGl(() -> cell(t -> t.getType() == Square.SquareType.monster2)));
		until(() -> has(WinDialog.class), 150);
	}

	@Test
	public void moreMonsterTwoDropsThanTheGoalNeedsStillWin() throws Exception {
		hitMonsterTwoOnce();
		// the monster2 about to land is one more than the goal needs
		on(() -> { level().monstersLeft = 0; });
		hammer(t -> t.getType() == Square.SquareType.monster2);
		until(() -> level().monstersLeft == -1 && board().isWaiting(), 60);
		// the last move ends the level, with the goal met
		swap(null);
		// Either dialog ends the wait, so a loss fails the assertion below at once instead of
		// timing out.
		until(() -> has(WinDialog.class) || has(GameOverDialog.class), 150);
		assertTrue(onGl(() -> has(WinDialog.class)));
	}

	@Test
	public void bossAndCatAreHitByBullets() throws Exception {
		play(20, 0);
		Board m = model();
		// A basic cell next to a monster3 is hammered, so the clear reaches the boss. The board m
		// is read off the GL thread once, before hammer waits.
		hammer(t -> Square.isBasic(t.getType()) && !t.blocked && nextToBoss(m, t));
		// One kill must show on the panel as kills - 1.
		until(() -> level().killsDone == 1 && label(0).equals("" + (level().kills - 1)), 20);
		play(25, 0);
		hammer(t -> t.booster == Square.Booster.Bullet && !t.blocked);
		until(() -> level().killsDone == 1 && label(0).equals("" + (level().kills - 1)), 20);
	}

	static boolean nextToBoss(Board m, Square t) {
		// Each i from 0 to 575 is one of 64 cells with one of 9 offsets. x = i / 72 and y = i / 9
		// % 8 give the cell, and i % 3 - 1 and i % 9 / 3 - 1 give the offsets from -1 to 1. For
		// example, i = 100 gives cell (1, 3) and neighbour (1, 2). Only the first 8 by 8 cells are
		// tried, and offset (0, 0) tests the tile itself.
		for (int i = 0; i < 64 * 9; i++) {
			int x = i / 72, y = i / 9 % 8, a = x + i % 3 - 1, b = y + i % 9 / 3 - 1;
			// The tile is found by identity, so t must be the very Square object in the model.
			if (m.getTile(x, y) == t && m.inBounds(a, b) && m.getTile(a, b).isType(Square.SquareType.monster3)) return true;
		}
		return false;
	}

	@Test
	public void aJumperLeavingTheTopLosesTheLevelWithMovesLeft() throws Exception {
		// Twenty moves mean that only the jumper, not running out of moves, can end the level in
		// the few turns tried.
		play(39, 20);
		// no win by cascades catching three jumpers first
		on(() -> { level().kills += 10; });
		// At most six turns are played. A turn whose cascade clears the planted jumper is followed
		// by another with a fresh one.
		for (int turn = 0; turn < 6 && !onGl(() -> shows("txt_you_lose")); turn++) {
			// a jumper in the top row, of a colour the level never deals so that no match catches it;
			// a special in the turn's cascade can still clear it, and then the next turn puts one back
			List<Position> h = onGl(() -> model().findHint());
			on(() -> {
				int x = 1;
				while (h.stream().map(p -> p.row).anyMatch(Integer.valueOf(x)::equals)) x++;
				Square top = model().getTile(x, 0);
				top.setType(Square.SquareType.Type6);
				top.hidden = true;
				// held up by a two-layer iced cookie of that colour, so no clear below lets it fall
				Square below = model().getTile(x, 1);
				below.setType(Square.SquareType.Type6);
				below.layers = 2;
				below.blocked = true;
				// the actors show them as the board's own refresh would, so a hit jumper can fly off
				((CookieActor) board().cellActor(x, 0, true)).updateTile(top);
				((CookieActor) board().cellActor(x, 1, true)).updateIce(below);
			});
			swap(h);
			// A turn ends either with the loss text or with the board idle in state Wait, ready
			// for the next plant.
			until(() -> shows("txt_you_lose") || board().isWaiting() && state().equals("Wait"), 60);
		}
		until(() -> shows("txt_you_lose"), 30);
		until(() -> has(GameOverDialog.class), 30);
		// Moves still left show that the loss came from the jumper and not from the move count.
		assertTrue((int) get(s, "remainingCount") > 0);
	}

	@Test
	public void fallItemDropsOutAtTheBottomAndCounts() throws Exception {
		play(5, 0);
		// two fall items out in one turn would meet the goal of two and end the level
		on(() -> { level().keys += 10; });
		// Up to twelve hammer turns are tried until one fall item has left the board.
		// keysCollected is read off the GL thread here.
		for (int i = 0; i < 12 && level().keysCollected == 0; i++) {
			Position f = onGl(() -> cell(t -> t.getType() == Square.SquareType.fall1));
			// Col grows downwards, and col 7 is the bottom row, where no cell lies below. For a
			// fall item at col 3, the cell at col 4 of the same row is the one hammered.
			Square below = f == null || f.col == 7 ? null : model().getTile(f.row, f.col + 1);
			// The hammer clears the cell under the item so that it drops. If that cell is a Hole
			// or missing, any unblocked basic cell is hit to stir the board. A turn that finds no
			// fall item only waits.
			if (f != null) hammer(t -> below != null && !below.isType(Square.SquareType.Hole) ? t == below : Square.isBasic(t.getType()) && !t.blocked);
			until(() -> board().isWaiting(), 60);
		}
		// a cascade can carry a second one out in the same turn
		int out = level().keysCollected;
		assertTrue(out >= 1);
		// The label is compared only once pendingActions reaches zero, after the flying items have
		// landed on the panel.
		until(() -> (int) get(s, "pendingActions") == 0, 10);
		// For example, with keys raised to 12 and one item out, the label must read "11".
		assertEquals("" + (level().keys - out), label(0));
	}

	@Test
	public void movesCountPerSwapAndTimeRunsFromTheFirstMoveToZero() throws Exception {
		play(3, 0);
		// a four-colour cascade can pass star 1 in one turn, which would be an early win
		on(() -> { level().star1 = 1 << 30; });
		int moves = (int) get(s, "remainingCount");
		swap(null);
		// Both the counter and the moves label must drop by exactly one for one swap.
		until(() -> (int) get(s, "remainingCount") == moves - 1 && ((Label) get(s, "movesLabel")).getText().toString().equals("" + (moves - 1)), 10);
		play(6, 0);
		// A second with no move leaves timeLeft at exactly 60.0, so the clock only starts with the
		// first move.
		Thread.sleep(1000);
		assertEquals(60.0, (double) get(s, "timeLeft"), 0.0);
		on(() -> { level().star1 = 1 << 30; });
		swap(null);
		until(() -> (double) get(s, "timeLeft") < 59.5, 10);
		on(() -> { set(s, "timeLeft", 9.0); });
		// Nine seconds left should start the low-time sound, whose id is then no longer -1.
		until(() -> (long) get(SoundManager.getInstance(), "lowerTimeSoundId") != -1, 5);
		until(() -> has(GameOverDialog.class), 60);
		// After time runs out, the id is back at -1, so the low-time sound has ended with the
		// level.
		assertEquals(-1L, get(SoundManager.getInstance(), "lowerTimeSoundId"));
	}

	@Test
	public void timeLeftOnAnEarlyWinBecomesBonusMoves() throws Exception {
		play(6, 0);
		sixColours();
		swap(null);
		// 40 s at 20 - 15 * 6 / 80 = 18.875 s a move
		on(() -> { set(s, "timeLeft", 40.0); view().onScore(0, 0, level().star1); });
		// 40 / 18.875 is about 2.1, and the assertion expects the whole part, 2 bonus moves.
		assertEquals(2, get(s, "remainingCount"));
		// The clock is stopped once the time has been turned into moves.
		assertEquals(false, get(s, "countdownRunning"));
		until(() -> has(WinDialog.class), 150);
	}

	@Test
	public void targetCompleteMagicTimeWinAnimationThenTheDialog() throws Exception {
		play(3, 1);
		sixColours();
		// Scoring star1 through the listener meets the Score goal without any move.
		on(() -> { view().onScore(0, 0, level().star1); });
		until(() -> shows("txt_target_complete"), 10);
		until(() -> shows("txt_magic_time"), 20);
		until(() -> shows("you_win"), 150);
		// The you_win banner shows before the dialog, which must not yet be open.
		assertFalse(onGl(() -> has(WinDialog.class)));
		until(() -> has(WinDialog.class), 30);
		// The dialog comes only after every pending action has run.
		assertEquals(0, get(s, "pendingActions"));
	}

	@Test
	public void theBackgroundPausesThePlayAndComingBackResumesIt() throws Exception {
		play(3, 1);
		BaseScreen screen = (BaseScreen) ScreenManager.getInstance().getGame().getScreen();
		// The screen's own pause, run on the GL thread, stands for the game going to the
		// background.
		run(screen::pause);
		assertTrue(onGl(() -> has(GameOverDialog2.class)) && board().stopped);
		assertEquals("Pause", state());
		// Resuming restarts the board, but the pause dialog stays open until back closes it.
		run(screen::resume);
		until(() -> !board().stopped && state().equals("Wait"), 10);
		back();
		until(() -> !has(GameOverDialog2.class), 10);
	}

	@Test
	public void backDuringTheMissionIntroStillStartsTheBoard() throws Exception {
		// A negative move count returns while the mission dialog is still up.
		play(3, -1);
		until(() -> has(MissionDialog.class), 10);
		// Closing the intro with back must still start the board, which becomes visible, idle and
		// in state Wait.
		back();
		until(() -> board().isVisible() && board().isWaiting() && state().equals("Wait"), 20);
	}
}
