/*
 * Android activity that hosts the libGDX game view in a RelativeLayout, with a banner ad pinned to
 * the bottom, and answers the game's BoardListener callbacks. onCreate builds the game view,
 * starts the banner and interstitial loads, and records launch statistics in Settings. From the
 * number of earlier launches it derives adsEnabled and adFrequency, which showInterstitial reads
 * later. Toasts, share choosers, the exit dialog and interstitials are posted to the Handler
 * created in onCreate. Achievement and leaderboard calls go to MyGamePlayServices, and the log*
 * callbacks send Firebase SELECT_CONTENT events.
 */
package com.galravo.sweetwonderland;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.level.BoardListener;
import app.level.Settings;
import app.manager.LanguageManager;

import com.galravo.util.GameHelper;
import com.galravo.util.InternalPrDialog;
import com.galravo.util.MyGamePlayServices;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.math.MathUtils;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;

public class PikachuActivity extends AndroidApplication implements BoardListener{

	/**
	 * Banner added above the game view at the bottom centre of the layout; onDestroy destroys it.
	 */
	protected AdView adView;
	/**
	 * Set once in onCreate from the launch count; when false, showInterstitial returns before
	 * touching any counter.
	 */
	private boolean adsEnabled = true;
	/**
	 * Ranges from 1 to 3, and a smaller value means more ads: it scales both the random chance and
	 * the play-counter threshold in showInterstitial.
	 */
	private int adFrequency = 1;
	/**
	 * Reloaded by its listener after every close, and on demand when showInterstitial finds it not
	 * yet loaded.
	 */
	private com.google.android.gms.ads.InterstitialAd interstitialAd;

	/**
	 * Set in enableImmersiveMode and read again in onWindowFocusChanged, so both apply the same
	 * KitKat check.
	 */
	private int sdkVersion;
	private GameHelper gameHelper;
	/**
	 * Created in onCreate on the UI thread, so every runnable posted to it runs on that thread.
	 */
	private Handler handler;
	/**
	 * Holds launch statistics and the per-event achievement counters.
	 */
	private Settings preferences;
	private InternalPrDialog exitDialog;


	/**
	 * Shows the exit confirmation dialog.
	 */
	private void showExitDialog()
	{
		// Reached only through the runnable that requestExit posts, so it always runs on the UI
		// thread.
		exitDialog.ShowDialogConfirmExit();
	}

	/**
	 * Enables full-screen immersive mode on Android SDK 19+ devices.
	 */
	@SuppressLint("NewApi")
	private void enableImmersiveMode()
	{		
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		if(sdkVersion >= Build.VERSION_CODES.KITKAT)
		{
			// The same visibility value is applied again in the listener below and in
			// onWindowFocusChanged; change all three together.
			getWindow().getDecorView().setSystemUiVisibility(5894);

			final View decorView = getWindow().getDecorView();
			decorView
			.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Once the fullscreen bit has been cleared, the full value is set again so the
					// bars hide again.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(5894);
					}
				}
			});
		}		
	}
	
	/*
	 * Prepares the exit confirmation dialog on the UI thread.
	 */
	private void initExitDialog()
	{
		// Posting instead of running directly defers the call until onCreate has returned, by
		// which time exitDialog has been assigned.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				exitDialog.initConfirmDialog();
			}
		});
	}

	/*
	 * Request AD
	 */
	private void loadInterstitialAd() {
		// A default request with no extra options; it is used for the first load, after each close
		// and when a show finds no ad ready.
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
		.build();
		interstitialAd.loadAd(adRequest);
	}

	/*
	 * App life cycle event handlers.
	 */
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		// Every result is forwarded to the Play services helper after the superclass has handled
		// it.
		MyGamePlayServices.getInstance().onActivityResult(this, request, response, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set before the game object is created, so game code can read the platform from its first
		// frame.
		SweetWonderlandGame.platform = SweetWonderlandGame.Platform.Android;

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useWakelock = true;

		RelativeLayout layout = new RelativeLayout(this);
		// The ads SDK is initialised before either ad object is created or loaded.
		com.google.android.gms.ads.MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		//Show Interstitial advertisement
		interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// Reloading in onAdClosed means the next showInterstitial usually finds a loaded ad.
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}
		});
		loadInterstitialAd();
		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These window calls come before setContentView, because Android requires
		// requestWindowFeature to run before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// make sure it doesn't show the topbar
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// initializeForView builds the libGDX surface that runs SweetWonderlandGame, with this
		// activity passed as its BoardListener.
		View gameView = initializeForView(new SweetWonderlandGame(this), config);

		//Show banner ad
		adView = new AdView(this);
		adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		//execute your request
		com.google.android.gms.ads.AdRequest bannerRequest = new com.google.android.gms.ads.AdRequest.Builder()
		.build();
		adView.loadAd(bannerRequest);



		// The game view is added first, so the banner added after it is drawn on top of it.
		layout.addView(gameView);
		// Create a layout param for the ad view
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Together the two rules anchor the banner to the bottom edge, centred horizontally.
		bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		//add your ad view with the layout param to your main layout
		layout.addView(adView, bannerParams);
		setContentView(layout);
		
		gameHelper = new GameHelper(this);
		handler = new Handler();

		initExitDialog();
		exitDialog = new InternalPrDialog(this);
		initExitDialog();

		// Assigned here, before any game callback can reach the log* methods that use it.
		analytics = FirebaseAnalytics.getInstance(this);
		enableImmersiveMode();

		preferences = new Settings();

		// Track the first launch date
		if (preferences.getLongOr("date_firstlaunch", 0L) == 0L) {
			preferences.putLong("date_firstlaunch",
					System.currentTimeMillis());
		}

		// Track the launch count
		int launchCount = preferences.getIntOr("launch_count", 0);
		preferences.putInt("launch_count", launchCount + 1);

		// Set on every launch; the first trigger-4 interstitial clears it and shows no ad.
		preferences.putBoolean("IsFromLoadingScreen", true);

		preferences.putLong("LastPlay", System.currentTimeMillis());
		// A single flush persists all four writes above.
		preferences.flush();

		// Determine if ads are enabled.
		// Only show ads after the user has launched the game twice before.
		adsEnabled = launchCount >= 2;

		// Determine the ad show frequency based on launch count.
		// The more the user plays, frequent ads will be displayed.
		if (launchCount >= 6) {
			adFrequency = 1;
		} else if (launchCount >= 4) {
			adFrequency = 2;
		} else {
			adFrequency = 3;
		}

		MyGamePlayServices.getInstance().init(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		MyGamePlayServices.getInstance().onResume(this);
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed before the activity's own teardown runs.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Regaining focus applies the immersive value again; sdkVersion was set by
		// enableImmersiveMode in onCreate.
		if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(5894);

		}
	}

	/*
	 * Game callback methods.
	 */
	@Override
	public boolean rateGame() {
		// When offline, a toast is posted to the UI thread and false is returned without opening
		// the store.
		if (!GameHelper.isHaveNetwork(this))
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}	
			});
			
			return false;
		}
		
		// The market: scheme is tried first; if no app handles it, the catch switches the same
		// intent to the web URL.
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName()));

		try {
			// The achievement and its flag are applied before either launch attempt, so they take
			// effect whichever URL opens.
			unlockFriendlyPlayerAchievement();
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
					+ getPackageName()));
			startActivity(intent);
		}
		return true;
	}

	/**
	 * The counter is read, incremented, stored and passed with all three tier ids, then reset to
	 * 0. Each call therefore starts from 0 and passes a count of 1.
	 */
	@Override
	public void onStarCollected() {
		String key = "StarCollector";
		int count = preferences.getIntOr(key, 0) + 1;
		preferences.putInt(key, count);
		preferences.flush();
		ArrayList<String> achievementIds = new ArrayList<String>();
		achievementIds.add(getString(R.string.achievement_star_collector__junior));
		achievementIds.add(getString(R.string.achievement_star_collector__senior));
		achievementIds.add(getString(R.string.achievement_star_collector__expert));
		MyGamePlayServices.getInstance().incrementAchivement(achievementIds, count);
		// reset counting
		preferences.putInt(key, 0);
		preferences.flush();
	}

	/**
	 * Same read-increment-report-reset pattern as onStarCollected, using the KillMonster key and
	 * the punch-monster tiers.
	 */
	@Override
	public void onMonsterKilled() {
		String key = "KillMonster";
		int count = preferences.getIntOr(key, 0) + 1;
		preferences.putInt(key, count);
		preferences.flush();
		ArrayList<String> achievementIds = new ArrayList<String>();
		achievementIds.add(getString(R.string.achievement_punch_monster__junior));
		achievementIds.add(getString(R.string.achievement_punch_monster__senior));
		achievementIds.add(getString(R.string.achievement_punch_monster__expert));
		MyGamePlayServices.getInstance().incrementAchivement(achievementIds, count);
		// reset counting
		preferences.putInt(key, 0);
		preferences.flush();
	}

	/**
	 * Always false; logIn also always returns false and logOut does nothing.
	 */
	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public void logOut() {
	}

	@Override
	public void shareGame() {
		// When offline, the toast is shown but the share chooser still opens afterwards.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!GameHelper.isHaveNetwork(PikachuActivity.this))
				{
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				shareText("Play Sweet Wonderland with me & ur Facebook friends."
						,"Sweet Wonderland - Enjoy yummy cakes through many sweet lands\r\n"+
								"Delicious match 3 puzzle game with cute characters & hundred of addictive levels\r\n"+
								"https://play.google.com/store/apps/details?id="+getPackageName());
			}
		});
	}

	@Override
	public void requestExit() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showExitDialog();
			}
		});
	}

	/**
	 * Writes the flag through its own Settings instance rather than the preferences field, then
	 * unlocks a single achievement.
	 */
	public void unlockFriendlyPlayerAchievement() {
		Settings settings = new Settings();
		settings.putBoolean("dontshowagain", true);
		settings.flush();

		// publish achivement
		ArrayList<String> achievementIds = new ArrayList<String>();
		achievementIds.add(getString(R.string.achievement_friendly_player));
		MyGamePlayServices.getInstance().unlockAchivement(this, achievementIds);
	}

	@Override
	public String getDeviceLanguageName() {
		// Names the device locale's language in the language stored under CurrentLanguage; for
		// example, a French device with CurrentLanguage "en" gives "French".
		return getResources().getConfiguration().locale
				.getDisplayLanguage(new Locale(SweetWonderlandGame.getPreferences().getString("CurrentLanguage")));
	}

	@Override
	public String getLanguageCode() {
		// Returns the device locale's language code, not the game's chosen language.
		return getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Same pattern as onStarCollected, using the PerfectText key and the perfect-score tiers.
	 */
	@Override
	public void onPerfectScore() {
		String key = "PerfectText";
		int count = preferences.getIntOr(key, 0) + 1;
		preferences.putInt(key, count);
		preferences.flush();
		ArrayList<String> achievementIds = new ArrayList<String>();
		achievementIds.add(getString(R.string.achievement_perfect_score__junior));
		achievementIds.add(getString(R.string.achievement_perfect_score__senior));
		achievementIds.add(getString(R.string.achievement_perfect_score__expert));
		MyGamePlayServices.getInstance().incrementAchivement(achievementIds, count);
		// reset counting
		preferences.putInt(key, 0);
		preferences.flush();
	}

	@Override
	public void showAchievements() {
		MyGamePlayServices.getInstance().onShowAchievementsRequested(this);
	}

	@Override
	public void showLeaderboards() {
		MyGamePlayServices.getInstance().onShowLeaderboardsRequested(this);
	}

	@Override
	public String getEnglishLanguageName() {
		// Names English in the game's current language; for example, CurrentLanguage "fr" gives
		// "anglais".
		return new Locale("en").getDisplayLanguage(new Locale(SweetWonderlandGame.getPreferences()
				.getString("CurrentLanguage")));
	}

	/**
	 * The title fills the subject and also begins the body, with CRLF between title and content.
	 */
	private void shareText(final String title, final String content) {
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		
		// share text
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, title + "\r\n" + content);

		startActivity(Intent.createChooser(sharingIntent, "Share with Friends"));
	}

	@Override
	public void shareHighScore(final int highestScore, final int star) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!GameHelper.isHaveNetwork(PikachuActivity.this))
				{
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				// The arguments are passed in the order score, stars, game name; the translated
				// template decides which placeholder takes each.
				shareText(LanguageManager.getInstance().translate("fb_share_high_score_title"),
						String.format(LanguageManager.getInstance().translate("fb_share_high_score_content"),
								highestScore,
								star,
								"Sweet Wonderland") 
						+ "\r\n" 
						+ "https://play.google.com/store/apps/details?id="+getPackageName()); 
			}
		});
	}

	@Override
	public void shareWinLevel(final int levelIndex, final int highestScore, final int stars,
			final int starRating) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!GameHelper.isHaveNetwork(PikachuActivity.this))
				{
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				// Only 2 and 3 map to their words. Any other starRating, including 0, is shared as
				// "one".
				String ratingWord = "one";
				if (starRating == 2)
					ratingWord = "two";
				else if (starRating == 3)
					ratingWord = "three";

				// The title template takes level index and game name; the content template takes
				// game name, stars, level index and rating word, in that order.
				shareText(String.format(
						LanguageManager.getInstance().translate("fb_share_win_level_title"), levelIndex,
						"Sweet Wonderland"),
						String.format(
								LanguageManager.getInstance().translate("fb_share_win_level_content"),
								"Sweet Wonderland", stars, levelIndex, ratingWord)
								+ "\r\n" 
								+ "https://play.google.com/store/apps/details?id="+getPackageName());
			}
		});
	}

	@Override
	public void submitStarScore(int star, int mode) {
		// The star count is submitted as the score to the star leaderboard read from string
		// resources.
		String leaderboardId = getString(R.string.leaderboard_star_learderboard); // get
		// from
		// string.xml
		if (leaderboardId != "")
			MyGamePlayServices.getInstance().submitScore(leaderboardId, star);
	}

	@Override
	public void unlockTripAchievement(final int levelCount, final int mode) {
		boolean isCompleted = false;
		ArrayList<String> achievementIds = new ArrayList<String>();
		String temp = "0";

		if (levelCount >= 30 && levelCount < 80)
		{
			temp = getString(R.string.achievement_wonderland_trip__junior);
			if (isCompleted == false)
				isCompleted = true;
		} else if (levelCount >= 80 && levelCount < 120)
		{
			temp = getString(R.string.achievement_wonderland_trip__senior);
			if (isCompleted == false)
				isCompleted = true;
		} else if (levelCount >= 120)
		{
			temp = getString(R.string.achievement_wonderland_trip__expert);
			if (isCompleted == false)
				isCompleted = true;
		}
		// temp still holds its starting literal only when no range matched, so an id is added only
		// for a matched tier.
		if (temp != "0")
			achievementIds.add(temp);

		if (isCompleted) {
			MyGamePlayServices.getInstance().unlockAchivement(this, achievementIds);
		}
	}

	/**
	 * Each log* method sends a SELECT_CONTENT event, with a category text as the content type and
	 * the caller's string as the item id.
	 */
	@Override
	public void logScreenView(String screen) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screen View");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screen);
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	@Override
	public void logLanguageChange(String languageCode) {
		Bundle bundle = new Bundle();
		// The content type is the same fixed text for every code; the code itself goes in ITEM_ID.
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Change Language To English");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, languageCode);
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	@Override
	public void logDialogView(String dialog) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Dialog View");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, dialog);
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	@Override
	public void logClick(String name, String item) {
		Bundle bundle = new Bundle();
		// The content type is built from the caller's name plus " Click", so each name logs as its
		// own category.
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, name + " Click");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	@Override
	public void submitWinLevel(final int levelIndex, final int moves, final int score,
			final int fails, final int mode) {
		// Each call starts a new thread, so the game's caller returns without waiting for
		// gameHelper.
		new Thread(
				new Runnable() {

					@Override
					public void run() {
						gameHelper.submitWinLevel(PikachuActivity.this, levelIndex, moves,
								score, fails, mode);
					}
				}).start();
	}

	@Override
	public void setLayoutSize(int layoutWidth, int layoutHeight) {
	}

	@Override
	public void submitScore(int score, int mode, BoardListener.Selectable selectable) {
		// This method and the three after it only check the network and return; nothing is
		// submitted, requested or rendered either way.
		if (!GameHelper.isHaveNetwork(this))
			return;
	}

	@Override
	public void submitLevelScore(int score, int level, boolean newLevel, int stars, int mode,
			BoardListener.Selectable selectable) {
		if (!GameHelper.isHaveNetwork(this))
			return;
	}

	@Override
	public void requestScores(int mode, int level, BoardListener.Layout l) {
		if (!GameHelper.isHaveNetwork(this))
			return;
	}

	@Override
	public void renderImage(BoardListener.Renderer renderer, int mode) {
		if (!GameHelper.isHaveNetwork(this))
			return;
	}

	@Override
	public boolean logIn(BoardListener.Clickable clickable) {
		return false;
	}

	/*
	 * Ads callback methods.
	 */
	@Override
	public void showInterstitial(final int triggerPoint) {
		// Runs on the UI thread because the ad must be shown from there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!adsEnabled)
					return;

				boolean showAd = true;
				// A fresh Settings instance shadows the field here; it shares keys with onCreate,
				// which set IsFromLoadingScreen.
				Settings preferences = new Settings();
				// Trigger 4 uses a random chance, all others use a play counter.
				if (triggerPoint == 4)
				{
					// The first trigger-4 call after a launch uses up the flag and shows nothing.
					if (preferences.getBooleanOr("IsFromLoadingScreen",
							false)) {
						showAd = false;
						preferences.putBoolean("IsFromLoadingScreen", false);
						preferences.flush();
					} else {
						// Bounds are inclusive, so the chance is 1 in 3*adFrequency: 1 in 3 at
						// frequency 1, 1 in 9 at frequency 3.
						if (MathUtils.random(1, 3 * adFrequency) != 1) {
							showAd = false;
						}
					}
				} else {
					// The count climbs by one per call and resets when it reaches 2*adFrequency;
					// that reset call is the one that shows. At frequency 2, calls one to four
					// store 1 to 4, and call five resets and shows.
					int playAdvCount = preferences.getIntOr("PlayAdvCount", 0);
					// Whenever the play count reaches the frequency, reset the
					// play count to 0.
					if (playAdvCount >= 2 * adFrequency) {
						preferences.putInt("PlayAdvCount", 0);
						preferences.flush();
					} else {
						// If play count is less than frequency, then do not
						// show an Ad.
						// But, increment the play count by 1
						playAdvCount++;
						// Store the new value
						preferences.putInt("PlayAdvCount", playAdvCount);
						preferences.flush();
						showAd = false;
					}
				}

				if (showAd)
				{
					try {
						// If nothing is loaded yet, a load is started instead; this call shows
						// nothing, and the ad serves a later call.
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
						} else {
							loadInterstitialAd();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/*
	 * Firebase event tracking
	 */
	private FirebaseAnalytics analytics;

}
