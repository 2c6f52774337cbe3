package com.garretra.cameratimestamp.utility;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * The licence client of the automatic side: asks the licence server once and tells the listener
 * the licensed product only when the server allows it.
 */
public class LicenseChecker {

	public interface LicenseListener {
		void onResult(String productId);
	}

	private static final byte[] SALT = { -46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113,
			-11, 32, -64, 89 };

	private final Context context;
	private final String publicKey;

	public LicenseChecker(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	public void check(final LicenseListener listener) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		ServerManagedPolicy policy = new ServerManagedPolicy(context,
				new AESObfuscator(SALT, context.getPackageName(), deviceId));
		new com.google.android.vending.licensing.LicenseChecker(context, policy, publicKey)
				.checkAccess(new LicenseCheckerCallback() {
					@Override
					public void allow(int reason) {
						// The product id handed on is always this app's own package name.
						listener.onResult(context.getPackageName());
					}

					@Override
					public void dontAllow(int reason) {
					}

					@Override
					public void applicationError(int errorCode) {
					}
				});
	}
}
