package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the ad service's rewarded video: it loads no video and never rewards, so its
 * listener is never called.
 */
public class RewardedVideoAd {

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
	}

	public void loadAd(String unitId, AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
