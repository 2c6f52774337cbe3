package com.garretra.middletier.utility;

import android.util.Log;

/**
 * Logging switched by two flags: isDebug (a debuggable build) for debug lines, loggingEnabled
 * (StoragePaths.isLogging) for log lines.
 */
public class LogUtil {

	public static boolean isDebug = false;
	public static boolean loggingEnabled = false;

	public static void debug(String tag, String message) {
		if (isDebug) {
			Log.d(tag, message);
		}
	}

	public static void log(String tag, String message) {
		if (loggingEnabled || isDebug) {
			Log.i(tag, message);
		}
	}
}
