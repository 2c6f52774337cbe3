package com.garretra.cameratimestamp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * About menu entry: the developer's other apps in the store app, else on the web, as
 * AboutUsActivity's other-apps entry does.
 */
public class OtherAppsMenuAction implements View.OnClickListener {
	private final Activity activity;

	public OtherAppsMenuAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleDeveloper")));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleDeveloper")));
		}
	}
}
