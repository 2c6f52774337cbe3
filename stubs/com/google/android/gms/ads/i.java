package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.d.b;

/**
 * Stand-in for the ad service's entry point: a(context) hands out the rewarded-video ad.
 */
public class i {

	public static b a(Context context) {
		return new b();
	}
}
