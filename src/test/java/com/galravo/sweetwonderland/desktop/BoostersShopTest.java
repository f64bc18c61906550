/*
 * Checks the in-level HUD end to end on the desktop build. play(n, wallet) writes the level and
 * key/value pairs into the game's preferences, opens the arcade screen and stores the screen and
 * board in the statics s and b. Tests then drag booster widgets onto cells, tap shop and pause
 * buttons, and read counts back from preferences and private fields. Methods run in name order and
 * each one reopens its level.
 */
package com.galravo.sweetwonderland.desktop;

import static com.galravo.sweetwonderland.desktop.GameDriver.*;
import static org.junit.Assert.*;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.galravo.sweetwonderland.SweetWonderlandGame;

import app.arcade.ArcadeGameScreen;
import app.board.effects.AnimatedSprite;
import app.board.effects.RowReveal;
import app.dialog.ConfirmDialog;
import app.dialog.GameOverDialog2;
import app.dialog.MissionDialog;
import app.dialog.ShopDialog;
import app.level.Board;
import app.level.Settings;
import app.level.Square;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.ui.widget.BoosterWidget;
import app.ui.widget.CookieBoard;

/** Jobs 31-35: HUD boosters, help popups, pause menu, shop, coins. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoostersShopTest {
	static Settings prefs() {
		return SweetWonderlandGame.getPreferences();
	}

	static int pref(String key) throws Exception {
		// Preferences are read through onGl. -1 means the key is missing, which sets it apart from
		// a stored 0.
		return onGl(() -> prefs().getIntOr(key, -1));
	}

	static ArcadeGameScreen s;
	static CookieBoard b;

	/** Opens level n with the given wallet (key, value pairs) and waits until the board takes touches. */
	static void play(int n, Object... kv) throws Exception {
		start();
		waitUntil(() -> ScreenManager.getInstance().getGame() != null && prefs() != null, 60);
		// This is a fixed pause after start-up, taken before preferences are written.
		Thread.sleep(2000);
		run(() -> {
			prefs().putInt("3_CurrentLevel", n);
			// kv alternates key and value: a Boolean is stored with putBoolean and anything else
			// is cast to Integer, so ("3_Hammer", 1) becomes putInt.
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] instanceof Boolean) prefs().putBoolean((String) kv[i], (Boolean) kv[i + 1]);
				else prefs().putInt((String) kv[i], (Integer) kv[i + 1]);
			}
			// The values are flushed before the screen opens, so the screen reads the new wallet.
			prefs().flush();
			ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.ARCADE_GAME);
		});
		s = waitForStage(ArcadeGameScreen.class, 60);
		// Play begins only once the board is shown and waiting and the screen state is Wait.
		waitUntil(() -> { b = find(s.getRoot(), CookieBoard.class); return b != null && b.isVisible() && b.isWaiting()
				&& "Wait".equals(get(s, "state").toString()); }, 20);
	}

	static BoosterWidget w(String name) {
		// The name is a widget field prefix: "hammer" reads hammerBooster.
		return (BoosterWidget) get(s, name + "Booster");
	}

	static Vector2 cell(int x, int y) {
		Board m = (Board) get(b, "model");
		// Rows count down from the top, so a negative y such as -2 lands above row 0, outside the
		// board.
		return b.getStage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(x * 72 + 36, (m.cols - 1 - y) * 72 + 36)));
	}

	/** A finger: down on the middle of a (or on screen point a), dragged to screen point q, lifted there. */
	static void drag(Object a, Vector2 q) throws Exception {
		run(() -> {
			Stage st = b.getStage();
			// a is either a screen point or an actor; an actor is turned into the screen point of
			// its centre.
			Vector2 p = a instanceof Vector2 ? (Vector2) a : st.stageToScreenCoordinates(((Actor) a).localToStageCoordinates(
					new Vector2(((Actor) a).getWidth() / 2, ((Actor) a).getHeight() / 2)));
			st.touchDown((int) p.x, (int) p.y, 0, 0);
			st.touchDragged((int) q.x, (int) q.y, 0);
			st.touchUp((int) q.x, (int) q.y, 0, 0);
		});
	}

	static Actor lastOnBoardGroup() {
		// peek is the last child added, which is drawn on top.
		return ((Group) get(s, "boardGroup")).getChildren().peek();
	}

	@Test
	public void a_hudBoostersPlayTheirAnimationDoTheirEffectAndSpendOne() throws Exception {
		play(10, "3_Hammer", 1, "3_Boom", 1, "3_Thunder", 1, "3_DoubleThunder", 1);
		int moves = onGl(() -> s.getMoveCount());
		// on four colours a booster's cascade can run long and clear many floors: the level is kept from its goal
		run(() -> s.getLevel().cracksLeft += 100);
		for (String n : new String[] {"hammer", "boom", "thunder", "doubleThunder"}) {
			int before = onGl(() -> s.getScore());
			drag(w(n), onGl(() -> cell(3, 1)));
			// The preference key is "3_" plus the name with a capital first letter, so
			// "doubleThunder" gives "3_DoubleThunder".
			String key = "3_" + n.substring(0, 1).toUpperCase() + n.substring(1);
			assertEquals(n, 0, pref(key));
			assertEquals(n, 0, (int) onGl(() -> w(n).getCount()));
			if (!n.equals("boom")) {
				// The thunder is seen as a RowReveal on the board and the other two as an
				// AnimatedSprite last in boardGroup; the boom's effect is not checked here.
				assertTrue(n, onGl(() -> n.equals("thunder") ? find(b, RowReveal.class) != null : lastOnBoardGroup() instanceof AnimatedSprite));
			}
			waitUntil(() -> s.getScore() > before, 10);
			waitUntil(() -> b.isWaiting(), 60);
		}
		// Boosters cost no moves.
		assertEquals(moves, (int) onGl(() -> s.getMoveCount()));

		play(5, "3_Color", 1);
		drag(w("color"), onGl(() -> cell(3, 3)));
		assertEquals(0, pref("3_Color"));
		Board m = (Board) get(b, "model");
		// The colour booster turns the target cell into icon_special.
		waitUntil(() -> m.getTile(3, 3).isType(Square.SquareType.icon_special), 10);
	}

	@Test
	public void b_boostersAreKeptWhenNoneLeftBoardBusyOrDroppedOffTheGrid() throws Exception {
		play(10, "3_Hammer", 0, "3_Boom", 1, "3_Thunder", 1, "3_DoubleThunder", 0);
		drag(w("hammer"), onGl(() -> cell(3, 1)));
		// A booster with a count of 0 does nothing when dragged.
		assertEquals(0, pref("3_Hammer"));
		// a hammer bought later must not ride along on the next plain swipe
		run(() -> { prefs().putInt("3_Hammer", 1); s.onShopClosed(); });
		drag(onGl(() -> cell(4, 3)), onGl(() -> cell(4, 4)));
		// The plain swipe leaves the bought hammer unspent.
		assertEquals(1, pref("3_Hammer"));
		assertEquals(1, (int) onGl(() -> w("hammer").getCount()));
		waitUntil(() -> b.isWaiting(), 60);
		// dropped on the HUD above the board: kept
		drag(w("boom"), onGl(() -> cell(3, -2)));
		assertEquals(1, pref("3_Boom"));
		// the boom makes the board busy: the thunder only bumps
		drag(w("boom"), onGl(() -> cell(3, 1)));
		assertFalse(onGl(() -> b.isWaiting()));
		// While the boom keeps the board busy, the thunder is refused: its count stays 1 and no
		// RowReveal appears.
		drag(w("thunder"), onGl(() -> cell(4, 1)));
		assertEquals(1, pref("3_Thunder"));
		assertEquals(1, (int) onGl(() -> w("thunder").getCount()));
		assertNull(onGl(() -> find(b, RowReveal.class)));
		waitUntil(() -> b.isWaiting(), 60);
	}

	@Test
	public void c_shopBuysWithCoinsAfterTheRatePromptAndPlayCarriesOn() throws Exception {
		// With 25 coins, ShowRateCount 3 and dontshowagain false, the shop opens with a rate
		// prompt. HelpShop is already true and HelpBooster is still false.
		play(10, "3_Coin", 25, "3_Hammer", 0, "3_Boom", 0, "3_Thunder", 0, "3_DoubleThunder", 0, "3_Color", 0,
				"ShowRateCount", 3, "dontshowagain", false, "HelpBooster", false, "HelpShop", true);
		tapRegion("btn_shop");
		waitUntil(() -> find(s.getRoot(), ShopDialog.class) != null && b.stopped, 10);
		ShopDialog shop = onGl(() -> find(s.getRoot(), ShopDialog.class));
		waitUntil(() -> find(shop, ConfirmDialog.class) != null, 10);
		tapRegion("btn_yes");
		// Rating adds a bonus: 25 + 10 = 35 coins.
		waitUntil(() -> (int) get(shop, "coins") == 35, 10);
		assertEquals(35, pref("3_Coin"));
		assertTrue(platform.calls.contains("rateGame()"));
		tapRegion("btn_buy");
		// btn_buy costs 10 coins for two hammers, leaving 35 - 10 = 25.
		waitUntil(() -> (int) get(shop, "coins") == 25 && (int) get(shop, "hammers") == 2, 10);
		tapRegion("btn_buy3");
		// btn_buy3 costs 20 coins for one colour booster, leaving 25 - 20 = 5.
		waitUntil(() -> (int) get(shop, "coins") == 5 && (int) get(shop, "colors") == 1, 10);
		for (String button : new String[] {"candy", "boom", "thunder", "superThunder", "painter"}) {
			// Five coins are too few for any other item, so every other buy button is disabled.
			assertEquals(button, Touchable.disabled, ((Actor) get(shop, button + "BuyButton")).getTouchable());
		}
		tapRegion("btn_back_shop");
		waitUntil(() -> find(s.getRoot(), ShopDialog.class) == null, 10);
		assertEquals(5, pref("3_Coin"));
		assertEquals(2, pref("3_Hammer"));
		assertEquals(1, pref("3_Color"));
		assertEquals(2, (int) onGl(() -> w("hammer").getCount()));
		assertEquals("Wait", onGl(() -> get(s, "state").toString()));
		// Closing the shop saves the wallet, refreshes the HUD and resumes the board.
		assertFalse(onGl(() -> b.stopped));
		// the one-time booster help points at the hammer; the next touch closes it
		assertTrue(onGl(() -> (Boolean) get(s, "helpShowing") && prefs().getBoolean("HelpBooster")));
		drag(w("hammer"), onGl(() -> cell(3, 1)));
		assertFalse((Boolean) get(s, "helpShowing"));
		// The same drag closes the help and spends a hammer, from 2 down to 1.
		assertEquals(1, pref("3_Hammer"));
	}

	@Test
	public void ca_bonusCoinsOpenTheBuyButtonsAndASecondTapBeforeTheCoinsLandBuysNothing() throws Exception {
		// After the rate bonus the wallet holds 5 + 10 = 15, enough for exactly one 10-coin hammer
		// buy.
		play(10, "3_Coin", 5, "3_Hammer", 0, "ShowRateCount", 3, "dontshowagain", false, "HelpBooster", true, "HelpShop", true);
		tapRegion("btn_shop");
		waitUntil(() -> find(s.getRoot(), ShopDialog.class) != null, 10);
		ShopDialog shop = onGl(() -> find(s.getRoot(), ShopDialog.class));
		waitUntil(() -> find(shop, ConfirmDialog.class) != null, 10);
		tapRegion("btn_yes");
		Actor buy = tapRegion("btn_buy");
		// tapped again once the press is done and the flying cost label has left the button
		waitUntil(() -> {
			Vector2 p = buy.localToStageCoordinates(new Vector2(buy.getWidth() / 2, buy.getHeight() / 2));
			Actor hit = s.hit(p.x, p.y, true);
			return !(Boolean) get(buy, "busy") && hit != null && hit.isDescendantOf(buy);
		}, 5);
		tap(buy);
		Thread.sleep(2000);
		// The second tap at 5 coins buys nothing, so the wallet stays at 5 with 2 hammers.
		assertEquals(5, (int) onGl(() -> (Integer) get(shop, "coins")));
		assertEquals(2, (int) onGl(() -> (Integer) get(shop, "hammers")));
		tapRegion("btn_back_shop");
		waitUntil(() -> find(s.getRoot(), ShopDialog.class) == null, 10);
	}

	@Test
	public void d_aCoinCookieEarnsACoinAndTenCoinsBringTheShopHelp() throws Exception {
		play(10, "3_Coin", 9, "3_Hammer", 1, "HelpShop", false);
		// A Coin booster on the target tile makes the hammer's hit earn a coin: 9 + 1 = 10.
		run(() -> ((Board) get(b, "model")).getTile(3, 1).booster = Square.Booster.Coin);
		drag(w("hammer"), onGl(() -> cell(3, 1)));
		waitUntil(() -> prefs().getIntOr("3_Coin", 0) == 10, 10);
		waitUntil(() -> b.isWaiting(), 60);
		// Reaching ten coins shows no help in this session; the shop help appears only when the
		// level is opened again.
		assertFalse((Boolean) get(s, "helpShowing"));
		play(10);
		assertTrue(onGl(() -> (Boolean) get(s, "helpShowing") && prefs().getBoolean("HelpShop")));
	}

	@Test
	public void e_pauseMenuContinuesTogglesSoundAndMusicAndReplaysCountingAFail() throws Exception {
		play(10, "3_Fail10", 0);
		tapRegion("btn_pause");
		// Pausing opens the dialog and stops the board; Continue restores the Wait state.
		waitUntil(() -> find(s.getRoot(), GameOverDialog2.class) != null && b.stopped, 10);
		tapText("btn_continue");
		waitUntil(() -> find(s.getRoot(), GameOverDialog2.class) == null, 10);
		assertEquals("Wait", onGl(() -> get(s, "state").toString()));
		assertFalse(onGl(() -> b.stopped));
		// Back reopens the same pause dialog.
		back();
		waitUntil(() -> find(s.getRoot(), GameOverDialog2.class) != null, 10);
		boolean sound = onGl(() -> SoundManager.getInstance().isSoundOn());
		boolean music = onGl(() -> SoundManager.getInstance().isMusicOn());
		// Each toggle is tapped by the region name that matches its current state.
		tapRegion(sound ? "btn_sound" : "btn_sound_off");
		tapRegion(music ? "btn_music" : "btn_music_off");
		waitUntil(() -> SoundManager.getInstance().isSoundOn() != sound && SoundManager.getInstance().isMusicOn() != music, 5);
		CookieBoard old = b;
		tapText("btn_replay");
		// Replay builds a new board and shows the mission dialog again.
		waitUntil(() -> find(s.getRoot(), CookieBoard.class) != old && find(s.getRoot(), MissionDialog.class) != null, 10);
		// The replay counts as a fail for level 10.
		assertEquals(1, pref("3_Fail10"));
		assertTrue(platform.calls.stream().anyMatch(c -> c.startsWith("logClick(PauseDlg") && c.endsWith("_Retry_10)")));
	}
}
