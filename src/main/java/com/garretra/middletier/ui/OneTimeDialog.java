package com.garretra.middletier.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.garretra.middletier.utility.Preferences;

/**
 * A notice that the user can turn off: once "Don't show again" is ticked, show() does nothing for
 * that key.
 */
public class OneTimeDialog {

	private final String key;
	private final Context context;
	private final boolean cancelable;
	private String title;
	private String message;

	public OneTimeDialog(String key, Context context, boolean cancelable) {
		this.key = key;
		this.context = context;
		this.cancelable = cancelable;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** Shows the notice unless it was turned off, or always when force is set. */
	public void show(boolean force) {
		if (!force && Boolean.parseBoolean(Preferences.get(context, key, "false"))) {
			return;
		}
		final CheckBox dontShow = new CheckBox(context);
		dontShow.setText("Don't show again");
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(dontShow).setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Preferences.put(context, key, Boolean.toString(dontShow.isChecked()));
					}
				}).show();
	}
}
