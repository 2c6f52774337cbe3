/*
 * Shows a two-button confirmation through the platform AlertDialog. The shorter show overloads
 * fill in the platform's OK and Cancel labels and a null cancel listener, then pass everything on
 * to the six-argument show, which builds the dialog and shows it at once.
 */
package com.garretra.middletier.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the user to confirm: the OK listener runs on OK, the cancel listener (if any) on Cancel.
 */
public class ConfirmDialog {

	private final Context context;

	public ConfirmDialog(Context context) {
		this.context = context;
	}

	public void show(String title, String message, DialogInterface.OnClickListener okListener) {
		show(title, message, context.getString(android.R.string.ok), context.getString(android.R.string.cancel), okListener);
	}

	public void show(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener okListener) {
		show(title, message, okText, cancelText, okListener, null);
	}

	/**
	 * Either button closes the dialog. With a null cancelListener, Cancel only closes it and runs
	 * nothing.
	 */
	public void show(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.show();
	}
}
