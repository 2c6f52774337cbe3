package com.garretra.middletier.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.InputStream;
import java.util.Scanner;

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
		try (InputStream in = context.getResources().openRawResource(rawResId);
				Scanner scanner = new Scanner(in, "UTF-8")) {
			text = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		} catch (Exception e) {
			text = "";
		}
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(text)
				.setPositiveButton(okText, okListener).show();
	}

	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
