package com.garretra.cameratimestamp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * About menu entry: opens the developer's social page, as AboutUsActivity's like entry does.
 */
public class LikeMenuAction implements View.OnClickListener {
	private final Activity activity;

	public LikeMenuAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.facebook.com/sampledeveloper")));
	}
}
