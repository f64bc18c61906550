/*
 * Runs in name order against one game, each test going on from the screen and preferences the
 * previous one left. The French default locale set in a_ before start drives the language prompt
 * in b_ and c_, and the rate dialog f_ opens is closed by g_. Private fields of screens and
 * SoundManager are read or replaced with GameDriver's reflection helpers, and every scene lookup
 * runs on the GL thread.
 */
package com.galravo.sweetwonderland.desktop;

import static com.galravo.sweetwonderland.desktop.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.galravo.sweetwonderland.SweetWonderlandGame;

import app.arcade.HomeScreen;
import app.arcade.LevelMapScreen;
import app.arcade.LuckySpinScreen;
import app.dialog.LanguageDialog;
import app.dialog.RateDialog;
import app.level.Settings;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.SoundManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.MusicButton;
import app.ui.widget.RegionImage;
import app.ui.widget.SoundButton;

/** Lucky spin, then the home screen on a French device: hints, language, settings, platform buttons, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeScreenTest {
	static Settings prefs() {
		return SweetWonderlandGame.getPreferences();
	}

	static String region(Group button) {
		// Region name of the first RegionImage in the button, used to tell on and off images
		// apart.
		return ((AtlasRegion) find(button, RegionImage.class).getRegion()).name;
	}

	/** The home hint panel once it is attached (after the Play button's spin), then a touch dismisses it. */
	static void seeAndDismissHint(String key) throws Exception {
		waitUntil(() -> {
			// hintActor is a private field of the current screen; shown once it has a parent and
			// holds the key's translated text.
			Group hint = (Group) get(stage(), "hintActor");
			return hint != null && hint.hasParent() && findText(hint, key) != null;
		}, 10);
		Group hint = onGl(() -> (Group) get(stage(), "hintActor"));
		tap(hint);
		// A tap on the panel should detach it.
		waitUntil(() -> !hint.hasParent(), 5);
	}

	/** Opens or closes the settings panel with the gear and waits for its scale. */
	static Group gear(float scale) throws Exception {
		tapRegion("btn_setting");
		// The settings panel is taken to be the sound button's parent.
		Group settings = onGl(() -> find(stage().getRoot(), SoundButton.class).getParent());
		// Exact float compare on scale holds because the wait also requires the panel's actions to
		// have finished.
		waitUntil(() -> settings.getScaleX() == scale && settings.getActions().size == 0, 5);
		return settings;
	}

	@Test
	public void a_luckySpinCreditsThePrizeTurnsTheWheelAndGoesHome() throws Exception {
		Locale.setDefault(Locale.FRENCH);
		start();
		LuckySpinScreen lucky = waitForStage(LuckySpinScreen.class, 60);
		// Stored before leaving the spin, so home sees the fourth launch that b_ checks.
		run(() -> prefs().putInt("launch_count", 4));
		Actor wheel = onGl(() -> (Actor) get(lucky, "wheel"));
		tap(wheel); // the centre circle sits over the wheel's middle
		waitUntil(() -> findRegion(lucky.getRoot(), "btn_next") != null, 10);
		String prize = onGl(() -> (String) get(lucky, "prize"));
		int amount = onGl(() -> (Integer) get(lucky, "prizeAmount"));
		// Stored under "3_" plus the prize: Coin with amount 3 is expected as 3_Coin = 3.
		assertEquals(amount, (int) onGl(() -> prefs().getIntOr("3_" + prize, 0)));
		// Coin prizes range 1 to 5; every other prize is one item.
		assertTrue(prize.equals("Coin") ? amount >= 1 && amount <= 5 : amount == 1);
		// the wheel stopped inside the drawn prize's 36-degree sector (Actor keeps rotation modulo 360)
		int sector = Arrays.asList("Thunder", "5", "Boom", "4", "DoubleThunder", "3", "Color", "2", "Hammer", "1")
				.indexOf(prize.equals("Coin") ? "" + amount : prize);
		// Rotation is negative, so negating it and subtracting the sector start gives the angle
		// into the sector: rotation −115 at index 3 gives 115 − 108 = 7, inside 5..31.
		float stop = -onGl(wheel::getRotation) - sector * 36;
		assertTrue(stop + " in sector " + sector, stop >= 5 && stop <= 31);
		// Coins show as x, the amount and the translated coin or coins; items map by position to a
		// shop_ key, so Boom gives shop_jelly_boom.
		String name = prize.equals("Coin") ? "x" + amount + " " + LanguageManager.getInstance().translate(amount > 1 ? "coins" : "coin")
				: "shop_" + new String[] {"sugar_blast", "jelly_boom", "super_blast", "color_pop", "jelly_pop_daily"}[
						Arrays.asList("Thunder", "Boom", "DoubleThunder", "Color", "Hammer").indexOf(prize)];
		assertNotNull(onGl(() -> findText(lucky.getRoot(), name)));
		tapRegion("btn_next");
		waitForStage(HomeScreen.class, 30);
	}

	@Test
	public void b_fourthLaunchShowsTheAchievementHintAndTheLanguagePromptOnce() throws Exception {
		HomeScreen home = waitForStage(HomeScreen.class, 30);
		assertTrue(platform.calls.contains("showInterstitial(4)"));
		// The language prompt flag is set and the achievement hint flag cleared.
		assertTrue(onGl(() -> prefs().getBoolean("IsShowChooseLanguage") && !prefs().getBooleanOr("IsHelpAchievement", true)));
		assertNotNull(onGl(() -> find(home.getRoot(), LanguageDialog.class)));
		seeAndDismissHint("main_achieve");
	}

	@Test
	public void c_choosingALanguageStoresItAndReloadsStringsAndFonts() throws Exception {
		// Kept to prove a new font object is loaded, not just new strings.
		BitmapFont before = onGl(() -> FontManager.getInstance().getFont("button"));
		// The dialog offers the device language, French from the locale set in a_.
		tapText(platform.getDeviceLanguageName());
		waitUntil(() -> "fr".equals(prefs().getString("CurrentLanguage")) && "fr".equals(LanguageManager.getInstance().getLanguage()), 10);
		assertEquals("Choisis ta langue", LanguageManager.getInstance().translate("choose_language"));
		assertNotSame(before, onGl(() -> FontManager.getInstance().getFont("button")));
		assertNull(onGl(() -> find(stage().getRoot(), LanguageDialog.class)));

		gear(1);
		tapRegion("btn_language");
		tapText(platform.getEnglishLanguageName());
		waitUntil(() -> "en".equals(prefs().getString("CurrentLanguage")) && "en".equals(LanguageManager.getInstance().getLanguage()), 10);
		assertTrue(platform.calls.contains("logLanguageChange(fr)"));
		// English again, while English is stored: nothing is logged or reloaded
		tapRegion("btn_language");
		tapText(platform.getEnglishLanguageName());
		waitUntil(() -> find(stage().getRoot(), LanguageDialog.class) == null, 5);
		// Still only the fr change logged.
		assertEquals(1, platform.calls.stream().filter(c -> c.startsWith("logLanguageChange")).count());
		gear(0);
	}

	@Test
	public void d_soundAndMusicButtonsSwitchStoreAndShowTheirState() throws Exception {
		Group settings = gear(1);
		SoundButton sound = onGl(() -> find(settings, SoundButton.class));
		MusicButton music = onGl(() -> find(settings, MusicButton.class));
		boolean[] playing = {true};
		// The proxy flips playing on play and stop and reports it from isPlaying; every other
		// method returns null.
		Music menu = (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[] {Music.class}, (p, m, a) -> {
			if (m.getName().equals("play")) playing[0] = true;
			if (m.getName().equals("stop")) playing[0] = false;
			return m.getName().equals("isPlaying") ? playing[0] : null;
		});
		// Replaces SoundManager's private menuMusic to observe what the music button does to
		// playback.
		run(() -> set(SoundManager.getInstance(), "menuMusic", menu));
		for (boolean on : new boolean[] {false, true}) {
			tap(sound);
			// The default is the opposite of on, so a missing key can't pass.
			waitUntil(() -> SoundManager.getInstance().isSoundOn() == on && prefs().getBooleanOr("Sound", !on) == on, 5);
			assertEquals(on ? "btn_sound" : "btn_sound_off", onGl(() -> region(sound)));
			tap(music);
			waitUntil(() -> SoundManager.getInstance().isMusicOn() == on && prefs().getBooleanOr("Music", !on) == on, 5);
			assertEquals(on ? "btn_music" : "btn_music_off", onGl(() -> region(music)));
			// Music off stops the proxy; music on plays it again.
			assertEquals(on, playing[0]);
		}
	}

	@Test
	public void e_rateAchievementsLeaderboardsAndShareReachThePlatform() throws Exception {
		String[][] buttons = {{"btn_share", "shareGame()"}, {"btn_rate", "rateGame()"},
				{"btn_achieve", "showAchievements()"}, {"btn_leaderboard", "showLeaderboards()"}};
		// The settings panel stays open from d_ until gear(0) closes it.
		for (String[] b : buttons) {
			tapRegion(b[0]);
			waitUntil(() -> platform.calls.contains(b[1]), 5);
		}
		gear(0);
	}

	/** Play opens the map in mode 3; coming back with launch_count 6 shows the rate hint, with 15 the rate dialog. */
	@Test
	public void f_playOpensTheMapAndLaterLaunchesShowTheRateHintThenTheRateDialog() throws Exception {
		for (int launch : new int[] {6, 15}) {
			// Stored before Play, so coming home evaluates the hint or dialog for that count.
			run(() -> prefs().putInt("launch_count", launch));
			tapRegion("btn_play");
			waitForStage(LevelMapScreen.class, 30);
			// Defaults to 0 when unset, so 3 shows Play stored it.
			assertEquals(3, (int) onGl(() -> prefs().getIntOr("CurrentMode", 0)));
			back();
			HomeScreen home = waitForStage(HomeScreen.class, 30);
			if (launch == 6) {
				seeAndDismissHint("main_rate");
				assertFalse(onGl(() -> prefs().getBooleanOr("IsHelpRate", true)));
			} else {
				waitUntil(() -> find(home.getRoot(), RateDialog.class) != null, 5);
				// Counted once, 0 + 1 = 1.
				assertEquals(1, (int) onGl(() -> prefs().getIntOr("ShowRateCount", 0)));
			}
		}
		assertNull(onGl(() -> find(stage().getRoot(), LanguageDialog.class)));
	}

	@Test
	public void g_backOnHomeAsksTheHostToExit() throws Exception {
		back(); // closes the rate dialog
		waitUntil(() -> find(stage().getRoot(), RateDialog.class) == null, 5);
		// The first back only closes the dialog; the second requests exit.
		assertFalse(platform.calls.contains("requestExit()"));
		back();
		waitUntil(() -> platform.calls.contains("requestExit()"), 5);
	}
}
