package com.garretra.cameratimestamp.widget;

import android.content.Context;
import android.widget.ImageView;

import com.garretra.cameratimestamp.trial.R;

/**
 * The small window that CameraService lays over the screen: the stamp icon.
 */
public class StampOverlayView extends ImageView {

	public StampOverlayView(Context context) {
		super(context);
		setImageResource(R.drawable.ic_stamp);
	}
}
