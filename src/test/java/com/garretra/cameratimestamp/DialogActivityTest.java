/*
 * Starts DialogActivity with a title and message in its intent, checks that its alert dialog shows
 * and displays the given message, and that the dialog's positive button makes the activity finish.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

	@Test
	public void showsTheGivenMessageAndOkFinishes() {
		Intent intent = new Intent()
				.putExtra(DialogActivity.EXTRA_TITLE, "Camera folder")
				.putExtra(DialogActivity.EXTRA_MESSAGE, "Pick the folder again");
		ActivityController<DialogActivity> controller =
				Robolectric.buildActivity(DialogActivity.class, intent).setup();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Pick the folder again",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted to the main thread before checking that the activity
		// is finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().isFinishing());
	}
}
