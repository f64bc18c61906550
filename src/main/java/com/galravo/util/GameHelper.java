/*
 * Sends encrypted play results to a statistics server and provides a few device helpers. The
 * constructor loads a persistent random player id from Settings, or creates and saves one on first
 * run. It also settles the version number from a string resource and a stored value. submitWin and
 * submitWinLevel join those fields with the play figures into a "||"-separated record, encrypt it
 * with Crypto and send it as a GET query, but only when isHaveNetwork reports a connection.
 * initSizeParam computes a scale relative to a 640x960 reference, and resizeControls applies it to
 * view layout sizes.
 */
package com.galravo.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.level.Settings;

import com.galravo.sweetwonderland.R;
import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

public class GameHelper {
	/**
	 * Filled by initSizeParam as the smaller of the width and height ratios, so scaled content
	 * fits both dimensions.
	 */
	public static float displayScale;
	private static int GAME_ID = 16;
	/**
	 * Alphabet of 62 characters that randomString draws from.
	 */
	private static String character = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Persistent player id sent in every record; it is empty only until the constructor resolves
	 * it.
	 */
	private String userName = "";
	private Crypto crypto = null;
	private static int UPDATE_DAY = 1;
	private int versionCode = 1;

	public GameHelper(Context ct) {
		crypto = new Crypto();
		Settings settings = new Settings();

		// An empty default marks first run, which triggers generating and saving a new id.
		userName = settings.getStringOr("userNameGame", "");

		if (userName.equals("")) {
			userName = randomString();
			settings.putString("userNameGame", userName);
			settings.flush();
		}

		// parseInt throws NumberFormatException if the resource is not a plain integer, and the
		// constructor has no catch for it.
		versionCode = Integer.parseInt(ct.getString(R.string.game_code));
		// The stored value wins only when it is higher: resource 5 with stored 7 gives 7, and
		// resource 5 with stored 3 gives 5.
		if (settings.getIntOr("VersionCode", 1) > versionCode) {
			versionCode = settings.getIntOr("VersionCode", 1);
		}		
	}

	/**
	 * Returns the response body with line breaks dropped, because readLine strips terminators. It
	 * returns "" on a non-200 status, on a timeout (2 s connect, 1.5 s read) or on any exception.
	 */
	public static String getHttpContent(String address) {
		try {
			URL url = new URL(address);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setReadTimeout(1500);
			urlConnection.setConnectTimeout(2000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			String content = "";

			int statusCode = urlConnection.getResponseCode();

			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				StringBuffer stringBuffer = new StringBuffer();

				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}

				bufferedReader.close();

				content = stringBuffer.toString();

				urlConnection.disconnect();
				return content;
			}
			urlConnection.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}

	public void submitWin(Context ct, int level, int time, int step, int score) {
		if (!isHaveNetwork(ct))
			return;

		// For example, level 3, time 45, step 20, score 900 and version 7 give
		// "16||3||<id>||45||20||900||7".
		String info = GAME_ID + "||" + level + "||" + userName + "||" + time
				+ "||" + step + "||" + score + "||"+versionCode;

		String address = "";

		try {
			// URL encoding is needed because Base64 output can contain "+", "/" and "=", which
			// would otherwise be misread in a query string.
			address = "http://game.studio.example/StatisticS.aspx?info="
					+ URLEncoder.encode(
							crypto.encryptAsBase64(info.getBytes("ASCII")),
							"UTF-8");
			URL url = new URL(address);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			// Reading the response code forces the request to be sent; the body is ignored and
			// failures are only printed.
			int res = connection.getResponseCode();
			connection.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same flow as submitWin, but it appends mode as an eighth field and sends to a separate
	 * endpoint.
	 */
	public void submitWinLevel(Context ct, int level, int time, int step, int score, int mode) {
		if (!isHaveNetwork(ct))
			return;

		String info = GAME_ID + "||" + level + "||" + userName + "||" + time
				+ "||" + step + "||" + score + "||"+versionCode+ "||"+ mode;

		String address = "";

		try {
			address = "http://game.studio.example/StatisticMode.aspx?info="
					+ URLEncoder.encode(
							crypto.encryptAsBase64(info.getBytes("ASCII")),
							"UTF-8");
			URL url = new URL(address);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			int res = connection.getResponseCode();
			connection.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private final String GAME_URL = "http://game.studio.example/";

	/**
	 * Uses the libGDX backbuffer size, so Gdx.graphics must already be initialised. For example,
	 * 720x1280 gives 720/640 = 1.125 and 1280/960 ≈ 1.333, so the scale becomes 1.125.
	 */
	public static void initSizeParam(Activity parentActivity) {
		int screenHeight = Gdx.graphics.getHeight();
		int screenWidth = Gdx.graphics.getWidth();
		displayScale = screenWidth / 640f;

		if (displayScale > screenHeight / 960f) {
			displayScale = screenHeight / 960f;
		}
	}

	@SuppressWarnings("unused")
	/**
	 * check network
	 * */
	public static boolean isHaveNetwork(Context ct) {
		// True only when an active network exists and reports connected; with no active network,
		// getActiveNetworkInfo gives null and the result is false.
		boolean available = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) ct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			available = true;
		}

		return available;
	}

	/**
	 * Each call builds a 15-character id from a fresh Random, with 62 choices per position.
	 */
	public static String randomString() {
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 15; i++) {
			sb.append(character.charAt(rnd.nextInt(character.length())));
		}

		return sb.toString();
	}

	/**
	 * Scales each view's current layout size. For example, 200x80 at a scale of 1.125 becomes
	 * 225x90, truncated by the compound assignment's int cast. The new LinearLayout.LayoutParams
	 * discards margins and weight, so parents are expected to be LinearLayouts.
	 */
	public static void resizeControls(List<View> listComponents, Activity act) {
		initSizeParam(act);

		for (View component : listComponents) {
			ViewGroup.LayoutParams layoutParameter = component
					.getLayoutParams();

			int wLayout = layoutParameter.width;
			int hLayout = layoutParameter.height;

			wLayout *= displayScale;
			hLayout *= displayScale;

			component
					.setLayoutParams(new LinearLayout.LayoutParams(wLayout,
							hLayout));
		}
	}
}
