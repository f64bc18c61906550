// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView, the banner. A plain empty
// android View, so it can be added to a layout; a load succeeds at once and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdSize adSize;
	public String adUnitId;
	public boolean loaded;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Holds no width or height, unlike the SDK's smart banner size.
	 */
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Skips the SDK's check, which throws if the size or unit id is unset.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public void destroy() {
		loaded = false;
	}
}
