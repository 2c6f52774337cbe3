/*
 * Builds a toast around a bare TextView so the text colour can be set, then shows it at once.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose text has its own colour.
 */
public class ToastUtils {

	public static void showColored(Context context, String text, int color, int duration) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		Toast toast = new Toast(context);
		// The custom view replaces the toast's default layout, which is what lets the colour show.
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
	}
}
