/*
 * Creates an interstitial ad for the given unit and starts loading it. It keeps one static flag
 * that other code sets and reads.
 */
package com.garretra.middletier.utility;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the full-screen ad and remembers whether one waits to be shown.
 */
public class AdUtils {

	private static boolean interstitialPending = false;

	public static InterstitialAd loadInterstitial(Activity activity, String unitId) {
		InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(unitId);
		interstitial.loadAd(new AdRequest.Builder().build());
		// loadAd only starts the request, so this check records isLoaded as it is at that moment.
		setInterstitialPending(interstitial.isLoaded());
		return interstitial;
	}

	public static boolean isInterstitialPending() {
		return interstitialPending;
	}

	public static void setInterstitialPending(boolean pending) {
		interstitialPending = pending;
	}
}
