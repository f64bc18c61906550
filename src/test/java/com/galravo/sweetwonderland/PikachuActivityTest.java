/*
 * Runs the Android activity under Robolectric and checks each of its platform jobs through
 * recording doubles: MyGamePlayServices, FirebaseAnalytics, InterstitialAd and a local
 * StudioServer. start() builds and resumes the activity, and next() drains the main looper before
 * taking the next started intent. The service singletons outlive a single test, so their
 * recordings are emptied before each one. Settings is read fresh after each action to see what the
 * activity stored.
 */
package com.galravo.sweetwonderland;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.level.Settings;
import app.manager.LanguageManager;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.MathUtils;
import com.galravo.util.Helper;
import com.galravo.util.InterstitialInsideDialog;
import com.galravo.util.MyGamePlayServices;
import com.galravo.util.StudioServer;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** PikachuActivity, the Android host, under Robolectric: one test per job of BoardListener's side. */
@RunWith(RobolectricTestRunner.class)
public class PikachuActivityTest {
	static final String STORE = "https://play.google.com/store/apps/details?id=com.galravo.sweetwonderland";
	/**
	 * This is the same singleton the activity registers itself with, as startsWithTheGameView
	 * checks.
	 */
	MyGamePlayServices games = MyGamePlayServices.getInstance();

	@Before
	public void forgetEarlierRuns() {
		// Without this clearing, counts from earlier tests would add to the exact sizes and lists
		// asserted below.
		games.increments.clear();
		games.unlocked.clear();
		games.scores.clear();
		games.achievementsShown = games.leaderboardsShown = 0;
		FirebaseAnalytics.getInstance(null).eventParams.clear();
	}

	static PikachuActivity start() {
		// setup() runs create, start and resume. Idling the looper then runs work the activity
		// posted, so assertions see a fully started screen.
		PikachuActivity a = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static Intent next(PikachuActivity a) {
		// Activity launches are posted, so the looper is drained first. getNextStartedActivity
		// consumes the intent and returns null when none was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static Dialog click(Dialog d, int id) {
		// The dialog is returned so callers can check isShowing in one expression.
		d.findViewById(id).performClick();
		return d;
	}

	@Test
	public void startsWithTheGameView() {
		// The time is taken before launch, so the stored first-launch time must be at or after it.
		long now = System.currentTimeMillis();
		PikachuActivity a = start();
		assertEquals(SweetWonderlandGame.Platform.Android, SweetWonderlandGame.platform);
		// The content view's single child holds the game view at index 0 and the ad view at index
		// 1.
		ViewGroup layout = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(((AndroidGraphics) a.getGraphics()).getView(), layout.getChildAt(0));
		assertSame(a.adView, layout.getChildAt(1));
		assertTrue(a.adView.loaded);
		assertTrue(((InterstitialAd) ReflectionHelpers.getField(a, "interstitialAd")).isLoaded());
		assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertSame(a, games.activity);
		Settings s = new Settings();
		assertEquals(1, s.getInt("launch_count"));
		assertTrue(s.getLongOr("date_firstlaunch", 0) >= now);
		// The generated player name is 15 characters long.
		assertEquals(15, s.getString("userNameGame").length());
	}

	@Test
	public void adsStartOnTheThirdLaunchAndComeMoreOftenLater() {
		PikachuActivity a = start();
		long first = new Settings().getLongOr("date_firstlaunch", 0);
		// The values are indexed by loop turn. The stored launch count is turn + 1, so counts 2 to
		// 4 give 3, counts 5 and 6 give 2, and count 7 gives 1.
		int[] frequency = {3, 3, 3, 3, 2, 2, 1};
		for (int launch = 1; launch <= 6; launch++) {
			a = start();
			assertEquals(launch + 1, new Settings().getInt("launch_count"));
			// Ads turn on from turn 2, which is launch count 3.
			assertEquals(launch >= 2, ReflectionHelpers.getField(a, "adsEnabled"));
			assertEquals(frequency[launch], (int) ReflectionHelpers.getField(a, "adFrequency"));
		}
		// Restarts never overwrite the first-launch time.
		assertEquals(first, new Settings().getLongOr("date_firstlaunch", 0));
	}

	@Test
	public void showInterstitialFollowsTheLaunchTriggerAndCounterRules() {
		PikachuActivity a = start();
		InterstitialAd ad = ReflectionHelpers.getField(a, "interstitialAd");
		// On a first launch ads are off, so 18 calls show nothing and count nothing.
		for (int i = 0; i < 9; i++) {
			a.showInterstitial(3);
			a.showInterstitial(4);
		}
		next(a);
		assertEquals(0, ad.showCount);
		assertEquals(0, new Settings().getInt("PlayAdvCount"));

		Settings s = new Settings();
		// The next start raises this to 7, whose frequency is 1, so later random shows have a
		// 1-in-3 chance.
		s.putInt("launch_count", 6);
		s.flush();
		a = start();
		ad = ReflectionHelpers.getField(a, "interstitialAd");
		for (int call = 1; call <= 6; call++) {
			a.showInterstitial(3);
			next(a);
			// With trigger 3 the ad shows on every third call: call / 3 gives 0,0,1,1,1,2.
			assertEquals(call / 3, ad.showCount);
		}
		a.showInterstitial(4);
		next(a);
		assertEquals(2, ad.showCount);
		assertFalse(new Settings().getBoolean("IsFromLoadingScreen"));
		// Later ones show with a chance of 1 in 3 * adFrequency: replay the draws they will make.
		int shows = 2;
		// The same seed gives the same 30 draws. This only matches if each call makes exactly one
		// MathUtils.random(1, 3) draw and nothing else draws in between.
		MathUtils.random.setSeed(6);
		for (int i = 0; i < 30; i++)
			shows += MathUtils.random(1, 3) == 1 ? 1 : 0;
		MathUtils.random.setSeed(6);
		for (int i = 0; i < 30; i++)
			a.showInterstitial(4);
		next(a);
		assertEquals(shows, ad.showCount);
		// With the fixed seed this is deterministic; it proves that some later calls show and some
		// do not.
		assertTrue(shows > 2 && shows < 32);
	}

	@Test
	public void rateGameWarnsWithoutNetworkElseOpensTheStore() {
		PikachuActivity a = start();
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The real network info is kept aside so the second half can restore it.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(a.rateGame());
		// With no connection, no store intent is started and the achievement is not unlocked.
		assertNull(next(a));
		assertEquals("Error with Connection: No Connection Found!", ShadowToast.getTextOfLatestToast());
		assertTrue(games.unlocked.isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue(a.rateGame());
		assertEquals("market://details?id=com.galravo.sweetwonderland", next(a).getDataString());
		assertEquals(List.of("achievement_friendly_player"), games.unlocked);
		// A successful rating also stores dontshowagain.
		assertTrue(new Settings().getBoolean("dontshowagain"));
	}

	static String shared(Intent chooser) {
		// The share goes through a chooser whose EXTRA_INTENT carries the text in EXTRA_TEXT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareOpensTheChooserWithTheLanguageFileTexts() {
		PikachuActivity a = start();
		// LoadingScreen loads the language on the GL thread, which does not run here.
		LanguageManager.getInstance().loadLanguage("en");
		a.shareGame();
		assertTrue(shared(next(a)).startsWith("Play Sweet Wonderland with me"));
		a.shareHighScore(1234, 3);
		// The parts are joined by \r\n: title, then body with 1234 points and 3 stars, then the
		// store link.
		assertEquals("My high score in Sweet Wonderland\r\nI scored 1234 points and collected 3 stars in Sweet Wonderland."
				+ " Can you beat me?\r\n" + STORE, shared(next(a)));
		a.shareWinLevel(5, 900, 3, 2);
		// Of the arguments (5, 900, 3, 2), the score 900 never appears in the text; 3 is the stars
		// won and 2 the named star rating.
		assertEquals("I passed level 5 in Sweet Wonderland!\r\nPlaying Sweet Wonderland, I won 3 stars on level 5"
				+ " - a two-star win!\r\n" + STORE, shared(next(a)));
	}

	static Dialog exitDialog(PikachuActivity a) {
		a.requestExit();
		// The dialog is shown through posted work, so the looper must run before it is visible.
		next(a);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void requestExitAsksNoMoreAppsOrYes() {
		PikachuActivity a = start();
		// No closes the dialog and leaves the activity running.
		assertFalse(click(exitDialog(a), R.id.btnNo).isShowing());
		assertFalse(a.isFinishing());
		assertFalse(click(exitDialog(a), R.id.btnMoreApp).isShowing());
		// More Apps opens the developer's store page and logs an analytics click.
		assertEquals("market://developer?id=ExampleStudio", next(a).getDataString());
		assertEquals("Exit Dialog Click", FirebaseAnalytics.getInstance(a).eventParams.get(0).getString("content_type"));
		// Only Yes finishes the activity.
		assertFalse(click(exitDialog(a), R.id.btnYes).isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void playGamesCallsReachTheService() {
		PikachuActivity a = start();
		a.showAchievements();
		a.showLeaderboards();
		a.onStarCollected();
		a.onMonsterKilled();
		a.onPerfectScore();
		// The four level counts 29, 30, 80 and 120 produce exactly three unlocks, in the order
		// junior, senior, expert.
		for (int levels : new int[] {29, 30, 80, 120})
			a.unlockTripAchievement(levels, 0);
		a.submitStarScore(150, 0);
		assertEquals(1, games.achievementsShown);
		assertEquals(1, games.leaderboardsShown);
		// Each of the three on* calls bumps all three tiers of its achievement once, so 3 × 3 = 9
		// keys each hold 1.
		assertEquals(9, games.increments.size());
		for (String kind : new String[] {"star_collector", "punch_monster", "perfect_score"})
			for (String tier : new String[] {"junior", "senior", "expert"})
				assertEquals(1, (int) games.increments.get("achievement_" + kind + "__" + tier));
		// The local StarCollector counter stays at 0 after onStarCollected.
		assertEquals(0, new Settings().getInt("StarCollector"));
		assertEquals(List.of("achievement_wonderland_trip__junior", "achievement_wonderland_trip__senior",
				"achievement_wonderland_trip__expert"), games.unlocked);
		assertEquals(150, (int) games.scores.get("leaderboard_star_learderboard"));
	}

	@Test
	public void logMethodsSendSelectContentToFirebase() {
		PikachuActivity a = start();
		a.logScreenView("Home");
		a.logDialogView("WinDlg");
		a.logClick("Play", "Level 3");
		a.logLanguageChange("en");
		List<Bundle> events = FirebaseAnalytics.getInstance(a).eventParams;
		// A click's content type is the button name plus " Click". A language change maps "en" to
		// a text naming English and keeps the code as item id.
		String[][] expected = {{"Screen View", "Home"}, {"Dialog View", "WinDlg"}, {"Play Click", "Level 3"},
				{"Change Language To English", "en"}};
		assertEquals(4, events.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i][0], events.get(i).getString(FirebaseAnalytics.Param.CONTENT_TYPE));
			assertEquals(expected[i][1], events.get(i).getString(FirebaseAnalytics.Param.ITEM_ID));
		}
		assertEquals(List.of("select_content", "select_content", "select_content", "select_content"),
				FirebaseAnalytics.getInstance(a).eventNames);
	}

	static void language(String code) {
		// The value is flushed so the activity reads the chosen language on its next call.
		SweetWonderlandGame.getPreferences().putString("CurrentLanguage", code);
		SweetWonderlandGame.getPreferences().flush();
	}

	@Test
	@Config(qualifiers = "fr")
	public void languageNamesComeFromTheDeviceInTheChosenLanguage() {
		PikachuActivity a = start();
		language("en");
		// The code follows the device, not the stored choice.
		assertEquals("fr", a.getLanguageCode());
		assertEquals("French", a.getDeviceLanguageName());
		assertEquals("English", a.getEnglishLanguageName());
		language("fr");
		// Names are written in the stored language: French and English under "en", français and
		// anglais under "fr".
		assertEquals("français", a.getDeviceLanguageName());
		assertEquals("anglais", a.getEnglishLanguageName());
	}

	@Test
	public void submitWinLevelSendsTheEncryptedStatistics() throws Exception {
		StudioServer server = new StudioServer().start(80);
		try {
			PikachuActivity a = start();
			a.submitWinLevel(12, 20, 3400, 1, 3);
			// The statistics arrive off the test thread, so the test polls up to 100 times at 50
			// ms, 5 s in all.
			for (int i = 0; i < 100 && server.statistics.isEmpty(); i++)
				Thread.sleep(50);
			// The record holds the page name, then fields joined by "||", which include 12, 20,
			// 3400 and 3 from the call and the stored player name.
			assertEquals(List.of("StatisticMode.aspx 16||12||" + new Settings().getString("userNameGame")
					+ "||20||3400||1||1||3"), server.statistics);
		} finally {
			server.stop();
		}
	}

	static File cached(File dir, String url) {
		// The cache name is the URL's hashCode in decimal with any minus sign dropped, so a hash
		// of -42 gives "42".
		return new File(dir, String.valueOf(url.hashCode()).replace("-", ""));
	}

	@Test
	public void startDownloadsThePromotionsThatInterstitialInsideDialogShows() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// One 8×8 PNG serves as every image: four promotions for the exit list, one for the
		// interstitial list and the logo.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		byte[] png = out.toByteArray();
		StudioServer server = new StudioServer();
		for (int i = 0; i < 4; i++)
			server.addPromotion("35", "/pr/" + i + ".png", png, "id=com.example.app" + i);
		server.addPromotion("1000", "/pr/inter.png", png, "id=com.example.inter");
		server.addFile("/logo/pr_studio.jpg", png);
		server.start(80);
		PikachuActivity a;
		try {
			a = start();
			// The downloads run on PhotosLoader threads. Each is joined for up to 10 s before the
			// server stops.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getSimpleName().equals("PhotosLoader"))
					t.join(10000);
		} finally {
			server.stop();
		}
		File dir = Helper.getCacheDir(a);
		for (String image : new String[] {"pr/0.png", "pr/1.png", "pr/2.png", "pr/3.png", "pr/inter.png", "logo/pr_studio.jpg"})
			assertArrayEquals(image, png, Files.readAllBytes(cached(dir, "http://studio.example/" + image).toPath()));

		// The dialog shows the interstitial promotion, loaded from the cache as a bitmap.
		assertTrue(new InterstitialInsideDialog(a).ShowDialogInterstitialExit());
		Dialog d = ShadowDialog.getLatestDialog();
		ImageView image = d.findViewById(R.id.imgPrGame);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		image.performClick();
		assertEquals("market://details?id=com.example.inter", next(a).getDataString());
		// A click opens that app's store page and counts one click under a preferences file and
		// key both named after the link.
		assertEquals(1, a.getSharedPreferences("id=com.example.inter", 0).getInt("id=com.example.inter", 0));
		assertFalse(click(d, R.id.btnClose).isShowing());
	}

	@Test
	public void interstitialInsideDialogFallsBackToItsDefaultPromotion() {
		PikachuActivity a = start();
		// No server runs in this test, so there is nothing cached to show.
		assertTrue(new InterstitialInsideDialog(a).ShowDialogInterstitialExit());
		ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.imgPrGame);
		assertNull(image.getDrawable());
		// Without a download, the dialog falls back to a bundled drawable as background and a
		// fixed store link.
		assertEquals(R.drawable.pr_cookie_star, shadowOf(image.getBackground()).getCreatedFromResId());
		image.performClick();
		assertEquals("market://details?id=com.galravo.cookiestar", next(a).getDataString());
	}
}
