package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen (interstitial) ad: it loads nothing and shows
 * nothing. Members as the app calls them: a() shows the ad.
 */
public class h {

	public h(Context context) {
	}

	public void setAdUnitId(String unitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/** Whether an ad is ready; never, here. */
	public boolean isLoaded() {
		return false;
	}

	public void a() {
	}
}
