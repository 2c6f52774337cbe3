package com.garretra.cameratimestamp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * About menu entry: opens the developer's website, as AboutUsActivity's website entry does.
 */
public class WebsiteMenuAction implements View.OnClickListener {
	private final Activity activity;

	public WebsiteMenuAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.sampledeveloper.example")));
	}
}
