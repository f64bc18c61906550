// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (not served by
// the registries here). One instance per process, as in the SDK; it keeps every event it is given
// (name and parameters, in order) in public lists a test can read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public final ArrayList<String> eventNames = new ArrayList<String>();
	public final ArrayList<Bundle> eventParams = new ArrayList<Bundle>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	/**
	 * Records every name as given, without the SDK's checks on name length and characters.
	 */
	public void logEvent(String name, Bundle params) {
		eventNames.add(name);
		eventParams.add(params);
	}

	public static class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String ITEM_ID = "item_id";
	}

	public static class Event {
		public static final String SELECT_CONTENT = "select_content";
	}
}
