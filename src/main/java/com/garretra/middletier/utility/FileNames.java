package com.garretra.middletier.utility;

import android.content.pm.PackageManager;

/**
 * File, photo and package helpers of the stamping screens.
 */
public class FileNames {

	public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
