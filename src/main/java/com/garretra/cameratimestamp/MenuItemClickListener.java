package com.garretra.cameratimestamp;

import android.view.View;
import android.widget.AdapterView;

/**
 * Runs the click action of the about menu entry at the clicked position.
 */
public class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private final CameraAutoTimestampAboutUsActivity activity;

	public MenuItemClickListener(CameraAutoTimestampAboutUsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.menuItems.get(position).getOnClickListener().onClick(view);
	}
}
