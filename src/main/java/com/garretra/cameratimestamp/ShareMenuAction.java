package com.garretra.cameratimestamp;

import android.app.Activity;
import android.view.View;

import com.garretra.middletier.utility.ShareHelper;

/**
 * About menu entry: shares the app's store link, as AboutUsActivity's share entry does.
 */
public class ShareMenuAction implements View.OnClickListener {
	private final Activity activity;

	public ShareMenuAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShareHelper.shareApp(activity, activity.getPackageName());
	}
}
