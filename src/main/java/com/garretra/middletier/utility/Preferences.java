package com.garretra.middletier.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The app's default SharedPreferences, as string values under plain keys.
 */
public class Preferences {

	private static final String NAME = "preferences";
	private static Preferences instance;
	private final SharedPreferences sharedPreferences;

	private Preferences(Context context) {
		sharedPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized Preferences getInstance(Context context) {
		if (instance == null) {
			instance = new Preferences(context);
		}
		return instance;
	}

	public static String get(Context context, String key, String defaultValue) {
		return getInstance(context).sharedPreferences.getString(key, defaultValue);
	}

	public static void put(Context context, String key, String value) {
		getInstance(context).sharedPreferences.edit().putString(key, value).apply();
	}

	/** The developer option "Don't keep activities", which ends an activity as soon as it is left. */
	public static boolean getAlwaysFinishActivities(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
	}
}
