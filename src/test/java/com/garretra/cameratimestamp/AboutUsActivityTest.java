/*
 * Robolectric tests of the about screen's menu. The first starts the activity, counts the menu
 * entries, checks the version line, and clicks entries to catch the intents they start. The second
 * stores a rated flag in the default preferences before the screen is built, so the menu comes up
 * one entry short.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.cameratimestamp.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	@Test
	public void menuListsItsEntriesAndTheVersionAndEachEntryActs() {
		AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
		ListView menu = (ListView) activity.findViewById(R.id.listViewMenus);
		// Rate, like, contact, other apps, website, share; no upgrade outside isDebug.
		assertEquals(6, menu.getAdapter().getCount());
		assertEquals("Camera Timestamp 1.0", ((TextView) activity.findViewById(R.id.versionName)).getText().toString());

		// Position 1 is the like entry, which must open its page with a view intent.
		menu.performItemClick(null, 1, 1);
		Intent like = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertEquals("http://www.facebook.com/sampledeveloper", like.getDataString());

		// Position 5 shares through the chooser, so the shared text sits in the wrapped intent
		// under EXTRA_INTENT.
		menu.performItemClick(null, 5, 5);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.google.com/store/apps/details?id=com.garretra.cameratimestamp.trial",
				shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateEntryIsLeftOutOnceRated() {
		// Stored before the activity is built, so the menu sees the flag when the screen is
		// created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("rating_key", true).apply();
		AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
		ListView menu = (ListView) activity.findViewById(R.id.listViewMenus);
		assertEquals(5, menu.getAdapter().getCount());
	}
}
