/*
 * Reports whether the device has a connected active network, asking the platform's connectivity
 * service on each call.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection now.
 */
public class NetworkUtils {

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null info means there is no active network, so the result is false.
		return info != null && info.isConnected();
	}
}
