package com.google.android.gms.ads.d;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the ad service's rewarded video: it loads no video and never rewards, so its
 * listener is never called. Members as the app calls them: a(listener) sets the listener,
 * a(unitId, request) loads, b() tells whether a video is ready, a() shows it.
 */
public class b {

	public void a(c listener) {
	}

	public void a(String unitId, AdRequest request) {
	}

	public boolean b() {
		return false;
	}

	public void a() {
	}
}
