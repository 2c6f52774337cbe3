package com.garretra.middletier.utility;

import android.content.Context;
import android.content.Intent;

/**
 * Shares the store link of an app as plain text through the system chooser.
 */
public class ShareHelper {

	public static void shareApp(Context context, String packageName) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + packageName);
		context.startActivity(Intent.createChooser(share, null));
	}
}
