/*
 * Reads a raw resource as UTF-8 text and shows it in an AlertDialog. It keeps that dialog so that
 * close can dismiss it later.
 */
package com.garretra.middletier.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garretra.middletier.utility.FileNames;

import java.io.InputStream;

/**
 * Shows the text of a raw resource, such as the notes on what is new.
 */
public class UpdateDialog {

	private final Context context;
	private AlertDialog dialog;

	public UpdateDialog(Context context) {
		this.context = context;
	}

	public void show(String title, String okText, int rawResId, DialogInterface.OnClickListener okListener) {
		String text;
		try (InputStream in = context.getResources().openRawResource(rawResId)) {
			text = FileNames.readText(in);
		} catch (Exception e) {
			text = "";
		}
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(text)
				.setPositiveButton(okText, okListener).show();
	}

	/**
	 * Does nothing before show has run or once the dialog is no longer showing.
	 */
	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
