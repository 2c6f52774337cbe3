package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's checker and its licence server, which can't be had here:
 * every check is refused with NOT_LICENSED, on the caller's thread.
 */
public class LicenseChecker {

	public static final int NOT_LICENSED = 561;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
