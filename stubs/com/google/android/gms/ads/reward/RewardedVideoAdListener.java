package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ad service's rewarded-video listener.
 */
public interface RewardedVideoAdListener {
	void onRewardedVideoAdLoaded();

	void onRewarded(RewardItem reward);

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewardedVideoAdOpened();

	void onRewardedVideoStarted();

	void onRewardedVideoAdClosed();

	void onRewardedVideoAdLeftApplication();
}
