// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (play-services-ads is not
// served by the registries here). Only the member PikachuActivity calls; it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationId) {
	}
}
