// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the two callbacks
// PikachuActivity overrides, empty by default as in the SDK.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has callbacks such as onAdOpened, onAdClicked and onAdFailedToLoad,
 * which this stub lacks.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
