package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner sizes; the app asks only for the standard banner.
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
