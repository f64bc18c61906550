// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (SDK <= 19). A load
// succeeds at once and calls the listener's onAdLoaded; show() counts the showing and, as if the
// user closed the ad straight away, calls onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public String adUnitId;
	public int showCount;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Makes no check that the unit id is set, where the SDK throws IllegalStateException.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
		if (listener != null)
			listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		showCount++;
		if (listener != null)
			listener.onAdClosed();
	}
}
