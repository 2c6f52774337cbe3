package com.garretra.middletier.geometry;

import android.content.Context;

/**
 * Reads the app's strings without a Context at hand: CameraTimestampApp.init gives it the
 * application context once, at process start.
 */
public class StringResources {

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static String get(int resId) {
		return appContext.getString(resId);
	}

	public static String getString(int resId) {
		return get(resId);
	}
}
