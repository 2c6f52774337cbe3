/*
 * Starts EULAActivity in the test environment, checks that it shows an alert, and that the alert's
 * positive button finishes the activity without starting another one.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EULAActivityTest {

	@Test
	public void unknownInstallerGetsTheAlertAndOkFinishesWithoutTheStampList() {
		EULAActivity activity = Robolectric.buildActivity(EULAActivity.class).setup().get();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		// Prints the button text to the test output; nothing is asserted about it.
		System.out.println("EULAActivity shows an alert dialog with the button \""
				+ alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "\"");

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		// No started activity is recorded, so the stamp list was not opened.
		assertNull(shadowOf(activity).getNextStartedActivity());
		System.out.println("OK finishes it: " + activity.isFinishing() + "; the stamp list is not opened");
	}
}
