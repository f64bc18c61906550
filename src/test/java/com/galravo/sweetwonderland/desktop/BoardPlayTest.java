/*
 * Plays the real game on the desktop backend through GameDriver's statics: start, run and onGl
 * hand work to the game, waitUntil polls, and get and set reach private fields. Methods run in
 * name order because the second test reuses the static play screen opened by the first. install
 * swaps a fresh board into that screen, and swap sends a finger drag through the stage as the
 * player would.
 */
package com.galravo.sweetwonderland.desktop;

import static com.galravo.sweetwonderland.desktop.GameDriver.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.galravo.sweetwonderland.SweetWonderlandGame;

import app.arcade.ArcadeGameScreen;
import app.arcade.PlayScreen;
import app.level.Board;
import app.level.BoardTest;
import app.level.BoardListener;
import app.level.LevelLoader;
import app.manager.ScreenManager;
import app.ui.widget.CookieBoard;

/** The board's turn engine in the play screen: tutorial swap, bounce, a special, the idle hint. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardPlayTest {
	static ArcadeGameScreen play;

	static CookieBoard board() {
		// These fields are private, so they are read by reflection.
		return (CookieBoard) get(play, "board");
	}

	static Board model(CookieBoard b) {
		return (Board) get(b, "model");
	}

	/** Builds the play screen's board again from the level's loader, set to a no-run pattern plus "x,y=TTCE" cells. */
	static CookieBoard install(String... cells) throws Exception {
		CookieBoard b = onGl(() -> {
			CookieBoard old = board();
			// The old board's loader is reused, so counters and star values carry over to the new
			// model.
			LevelLoader l = model(old).level;
			// This is cleared before loading so the new model starts without a scripted guide.
			l.hasGuide = false;
			BoardTest.layout(l, cells);
			Board m = new Board();
			m.loadLevel(l, true);
			CookieBoard nb = new CookieBoard(m);
			// The new board takes the old board's place, position and listener. The screen's two
			// fields are pointed at it so later turns report to the same HUD.
			nb.setPosition(old.getX(), old.getY());
			nb.initBoard();
			nb.setListener((BoardListener.View2) get(old, "listener"));
			old.getParent().addActor(nb);
			old.remove();
			set(play, "board", nb);
			set(play, "levelState", m);
			return nb;
		});
		// Play starts only once the new board accepts input.
		waitUntil(b::isWaiting, 10);
		return b;
	}

	/** A finger drag from one cell to its neighbour, through the stage. */
	static void swap(CookieBoard board, int x1, int y1, int x2, int y2) throws Exception {
		run(() -> {
			Stage s = board.getStage();
			// Cells are 72 px and model row 0 is drawn at the top, so the local y is flipped. Cell
			// (3,4), for example, maps to local (252, 252) before conversion to screen pixels.
			Vector2 a = s.stageToScreenCoordinates(board.localToStageCoordinates(new Vector2(x1 * 72 + 36, (7 - y1) * 72 + 36)));
			Vector2 b = s.stageToScreenCoordinates(board.localToStageCoordinates(new Vector2(x2 * 72 + 36, (7 - y2) * 72 + 36)));
			// Down, drag and up on pointer 0 is what the board reads as a swipe.
			s.touchDown((int) a.x, (int) a.y, 0, 0);
			s.touchDragged((int) b.x, (int) b.y, 0);
			s.touchUp((int) b.x, (int) b.y, 0, 0);
		});
	}

	static String state(CookieBoard b) throws Exception {
		// The state is read through onGl so the test never reads it while the game is changing it.
		return onGl(() -> get(b, "state").toString());
	}

	@Test
	public void aLevelStartsAndSwapsPlayTurns() throws Exception {
		start();
		// The first stage after launch must be up before the level can be chosen.
		waitForStage(app.arcade.LuckySpinScreen.class, 60);
		run(() -> {
			SweetWonderlandGame.getPreferences().putInt("3_CurrentLevel", 1);
			ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.ARCADE_GAME);
		});
		play = waitForStage(ArcadeGameScreen.class, 60);
		// after the mission intro the board plays in, then shows the first scripted swap
		waitUntil(() -> board() != null && board().isVisible() && board().isWaiting(), 20);
		CookieBoard b = onGl(BoardPlayTest::board);
		// a four-colour cascade can pass star 1 of this score level, which would end it early
		int star1 = onGl(() -> play.getLevel().star1);
		run(() -> play.getLevel().star1 = 1 << 30);
		assertNotNull(onGl(() -> get(b, "blurBox")));
		swap(b, 3, 4, 3, 5);
		// During the guide, a swap other than the scripted one is ignored and the board stays in
		// Wait.
		assertEquals("Wait", state(b));
		// The scripted swap plays and costs one move.
		swap(b, 2, 1, 3, 1);
		assertEquals(19, (int) onGl(play::getMoveCount));
		waitUntil(b::isWaiting, 60);
		assertEquals(2, model(b).level.hintIndex);

		// a swap that makes no run bounces back and costs no move
		CookieBoard b2 = install("2,1=0100", "2,2=0100", "2,4=0100", "1,3=0100", "5,5=0200", "5,6=0200", "4,7=0200");
		// The cell layer's children are snapped before the bounce so their order can be compared
		// afterwards.
		Object[] layers = onGl(() -> ((Group) get(b2, "cellLayer")).getChildren().toArray());
		swap(b2, 0, 0, 1, 0);
		assertEquals("MatchFail", state(b2));
		waitUntil(b2::isWaiting, 5);
		// both cookies are back on their own layers
		waitUntil(() -> Arrays.equals(layers, ((Group) get(b2, "cellLayer")).getChildren().toArray()), 5);
		assertEquals(19, (int) onGl(play::getMoveCount));
		// four in a column by a swap along the row: a level 2 special forms on the swapped cell
		int score = onGl(play::getScore);
		swap(b2, 1, 3, 2, 3);
		// The test accepts the special on either (2,3) or (2,4).
		waitUntil(() -> model(b2).getTile(2, 3).level == 2 || model(b2).getTile(2, 4).level == 2, 5);
		waitUntil(b2::isWaiting, 60);
		assertEquals(18, (int) onGl(play::getMoveCount));
		// The matched four must add at least 100 points.
		assertTrue(onGl(play::getScore) >= score + 100);
		// seven idle seconds later the hint wiggles a pair that matches
		waitUntil(() -> !((List<?>) get(b2, "currentMatch")).isEmpty(), 12);
		assertFalse(onGl(() -> {
			List<app.level.Position> h = (List<app.level.Position>) get(b2, "currentMatch");
			// The hinted pair is checked on the model so that it is known to really match.
			return model(b2).simulateSwap(h.get(0), h.get(1)).isEmpty();
		}));
		run(() -> play.getLevel().star1 = star1);
	}

	@Test
	public void bPerfectTurnAndScoreStars() throws Exception {
		// a turn that scored 2080 at 4 colours (d = 1.6) ends with the Perfect banner, reported to the platform
		// (a played turn can end in a failed shuffle on a random refill instead, so the turn's end is called)
		CookieBoard b = install();
		LevelLoader l = model(b).level;
		// Old calls are cleared so only this turn's report counts.
		platform.calls.clear();
		onGl(() -> {
			l.typeCount = 4;
			set(b, "score", 2080);
			// finishTurn is private, so it is called by reflection on the game thread after the
			// score is set.
			java.lang.reflect.Method finish = CookieBoard.class.getDeclaredMethod("finishTurn");
			finish.setAccessible(true);
			return finish.invoke(b);
		});
		waitUntil(() -> platform.calls.contains("onPerfectScore()"), 30);
		waitUntil(b::isWaiting, 60);
		// the shown score catches up; the bar fills against 110% of star3 and all three stars light
		run(() -> ((BoardListener.View2) get(b, "listener")).onScore(0, 0, l.star3));
		waitUntil(() -> (int) get(play, "displayedScore") == play.getScore()
				&& (int) get(play, "starsShown") == 3, 20);
		// For example, star3 = 1000 and a score of 550 give 550 × 100 / 1100 = 50%, with 100% as
		// the cap.
		assertEquals(Math.min(100f, play.getScore() * 100f / (l.star3 * 1.1f)), (float) get(get(play, "progressBar"), "percent"), 0.01f);
		assertEquals("start1_active", ((com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion) ((app.ui.widget.RegionImage) get(play, "star3")).getRegion()).name);
	}
}
