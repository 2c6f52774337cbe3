/*
 * Robolectric test of the automatic app's about screen: six entries and a version line, with the
 * first entry showing a dialog and each of the other five starting an activity.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.cameratimestamp.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraAutoTimestampAboutUsActivityTest {

	@Test
	public void listHoldsItsEntriesAndEachEntryFiresItsIntent() {
		CameraAutoTimestampAboutUsActivity activity = Robolectric.setupActivity(CameraAutoTimestampAboutUsActivity.class);
		ListView menu = (ListView) activity.findViewById(R.id.listViewMenus);
		assertEquals(6, menu.getAdapter().getCount());
		assertEquals("Camera Auto Timestamp 1.0", ((TextView) activity.findViewById(R.id.versionName)).getText().toString());

		// Entry 0 opens a dialog instead of starting an activity.
		menu.performItemClick(null, 0, 0);
		assertTrue(((AlertDialog) ShadowAlertDialog.getLatestDialog()).isShowing());

		// Link entries are checked by their data string and share entries only by the chooser
		// action, so the expectations mix both.
		String[] expected = {"http://www.facebook.com/sampledeveloper", Intent.ACTION_CHOOSER,
				"market://search?q=pub:SampleDeveloper", "http://www.sampledeveloper.example", Intent.ACTION_CHOOSER};
		// Positions 1 to 5 map onto expected[0] to expected[4]; each click's intent is taken with
		// getNextStartedActivity.
		for (int position = 1; position <= 5; position++) {
			menu.performItemClick(null, position, position);
			Intent started = shadowOf(activity).getNextStartedActivity();
			String seen = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getAction() : started.getDataString();
			assertEquals(expected[position - 1], seen);
		}
	}
}
