// Stand-in for com.galravo.util.MyGamePlayServices, the project's wrapper of Google Play Games
// services (sign-in, achievements, leaderboards), which is not rebuilt here. It signs in to
// nothing and keeps what it was sent in public fields a test can read.
package com.galravo.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MyGamePlayServices {
	private static MyGamePlayServices instance;

	public Activity activity;
	public int resumeCount;
	public int lastRequestCode = -1;
	public int lastResultCode;
	// achievement id -> sum of the increments sent
	public final LinkedHashMap<String, Integer> increments = new LinkedHashMap<String, Integer>();
	public final ArrayList<String> unlocked = new ArrayList<String>();
	public int achievementsShown;
	public int leaderboardsShown;
	// leaderboard id -> last score sent
	public final LinkedHashMap<String, Integer> scores = new LinkedHashMap<String, Integer>();

	public static synchronized MyGamePlayServices getInstance() {
		if (instance == null)
			instance = new MyGamePlayServices();
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		lastRequestCode = requestCode;
		lastResultCode = resultCode;
	}

	public void onResume(Activity activity) {
		resumeCount++;
	}

	public void incrementAchivement(ArrayList<String> achievementIds, int count) {
		for (String id : achievementIds) {
			Integer sum = increments.get(id);
			increments.put(id, (sum == null ? 0 : sum) + count);
		}
	}

	public void unlockAchivement(Activity activity, ArrayList<String> achievementIds) {
		unlocked.addAll(achievementIds);
	}

	public void onShowAchievementsRequested(Activity activity) {
		achievementsShown++;
	}

	public void onShowLeaderboardsRequested(Activity activity) {
		leaderboardsShown++;
	}

	public void submitScore(String leaderboardId, int score) {
		scores.put(leaderboardId, score);
	}
}
