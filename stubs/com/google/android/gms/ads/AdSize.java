// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: only SMART_BANNER, the size
// PikachuActivity gives its banner.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
