package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ad service's reward item; the stand-in never hands one out.
 */
public interface RewardItem {
}
