package com.garretra.cameratimestamp;

import android.app.Activity;
import android.view.View;

import com.garretra.middletier.ui.RatingHelper;

/**
 * About menu entry: asks for a rating, as AboutUsActivity's rate entry does.
 */
public class RateMenuAction implements View.OnClickListener {
	private final Activity activity;

	public RateMenuAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new RatingHelper(activity, activity.getPackageName(), "rating_key").show();
	}
}
