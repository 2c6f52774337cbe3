package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen (interstitial) ad: it loads nothing and shows
 * nothing.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String unitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/** Whether an ad is ready; never, here. */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
