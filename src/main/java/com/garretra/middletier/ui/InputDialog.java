/*
 * Builds a one-line text prompt inside an AlertDialog. It keeps the EditText so that getText can
 * read what was typed later, for example from the OK listener.
 */
package com.garretra.middletier.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

/**
 * Asks for one line of text; getText() gives what was typed.
 */
public class InputDialog {

	private final Context context;
	private EditText input;

	public InputDialog(Context context) {
		this.context = context;
	}

	public void show(String title, String message, String okText, String cancelText, String text,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
			String hint, int themeResId) {
		// The field and the dialog are both built on the themed context, so themeResId styles the
		// input as well as the dialog.
		Context themed = new ContextThemeWrapper(context, themeResId);
		input = new EditText(themed);
		input.setSingleLine(true);
		input.setText(text);
		input.setHint(hint);
		new AlertDialog.Builder(themed).setTitle(title).setMessage(message).setView(input)
				.setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener).show();
	}

	/**
	 * Call this only after show, because input is null until then. Each show replaces the field,
	 * so this reads the most recently shown dialog.
	 */
	public String getText() {
		return input.getText().toString();
	}
}
