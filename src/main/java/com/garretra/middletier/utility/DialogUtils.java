/*
 * Builds a support-library AlertDialog from the given parts, shows it and returns it. The shorter
 * showDialog makes it non-cancelable, and tintDialog recolours its buttons after showing.
 */
package com.garretra.middletier.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * Builds the app's dialogs: a title, a message or a view, up to two buttons, and a button colour
 * (Integer.MIN_VALUE keeps the theme's).
 */
public class DialogUtils {

	public static AlertDialog showDialog(Context context, String title, String message, String okText,
			String cancelText, View view, int color, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		return showDialog(context, title, message, okText, cancelText, view, color, okListener, cancelListener, false);
	}

	public static AlertDialog showDialog(Context context, String title, String message, String okText,
			String cancelText, View view, int color, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setView(view);
		builder.setCancelable(cancelable);
		// A null button text leaves that button out, so one call can give zero, one or two
		// buttons.
		if (okText != null) {
			builder.setPositiveButton(okText, okListener);
		}
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		AlertDialog dialog = builder.create();
		// The dialog is shown before tinting, because the dialog's buttons exist only once it has
		// been shown.
		dialog.show();
		if (color != Integer.MIN_VALUE) {
			tintDialog(dialog, color);
		}
		return dialog;
	}

	/** Colours the buttons of a shown dialog. */
	public static void tintDialog(Dialog dialog, int color) {
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			// Works with both the support and the platform AlertDialog; any other Dialog type
			// throws ClassCastException here. A button that was never added, such as one whose
			// text was null, is null and is skipped.
			Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
					: ((android.app.AlertDialog) dialog).getButton(which);
			if (button != null) {
				button.setTextColor(color);
			}
		}
	}
}
