package com.garretra.middletier.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with one button. A null title shows none; the dialog can't be cancelled, so the
 * button's listener always runs.
 */
public class MessageDialog {

	private final Context context;

	public MessageDialog(Context context) {
		this.context = context;
	}

	public void show(String title, String message, String buttonText) {
		show(title, message, buttonText, null);
	}

	public void show(String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(buttonText, listener)
				.show();
	}
}
