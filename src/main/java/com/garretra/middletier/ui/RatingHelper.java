package com.garretra.middletier.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Asks the user to rate the app. Rating opens the app's store page and stores ratedKey as true
 * in the default preferences, so that the caller stops offering it.
 */
public class RatingHelper {

	private final Activity activity;
	private final String packageName;
	private final String ratedKey;

	public RatingHelper(Activity activity, String packageName, String ratedKey) {
		this.activity = activity;
		this.packageName = packageName;
		this.ratedKey = ratedKey;
	}

	public void show() {
		int rate = activity.getResources().getIdentifier("rate", "string", activity.getPackageName());
		new AlertDialog.Builder(activity)
				.setMessage(rate)
				.setPositiveButton(rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(ratedKey, true).apply();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						} catch (ActivityNotFoundException e) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
