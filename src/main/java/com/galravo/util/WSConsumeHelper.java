/*
 * Builds a query from a promotion id and the running app's package name, fetches it through
 * GameHelper.getHttpContent and returns the response text.
 */
package com.galravo.util;

import android.app.Activity;

import java.net.URLEncoder;

/**
 * Calls the studio's web services.
 */
public class WSConsumeHelper {
	private static final String PR_URL = "http://game.studio.example/InternalPr.aspx";

	/**
	 * Fetches the promotion list with the given id ("35" for the exit dialog, "1000" for the
	 * interstitial) for this app. The server answers one line, "image@__@link@__@image@__@link...",
	 * each link in the "id=<package>" form; on any failure the result is "".
	 */
	public static String callInternalPr(Activity activity, String id) {
		try {
			// Both values are URL-encoded as UTF-8, so reserved characters cannot break the query.
			String url = PR_URL + "?id=" + URLEncoder.encode(id, "UTF-8")
					+ "&app=" + URLEncoder.encode(activity.getPackageName(), "UTF-8");
			return GameHelper.getHttpContent(url);
		} catch (Exception ex) {
			// Encoding errors and network errors both end here.
			ex.printStackTrace();
			return "";
		}
	}
}
