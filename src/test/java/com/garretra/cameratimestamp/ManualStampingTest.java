/*
 * Two tests: one drives manual stamping from the stamp list through its menu, a confirmation, the
 * photo selection result and the progress dialog, then checks the copy folder and the stamped
 * pixels; the other checks StampRenderer.formatDate for a built-in index and for custom formats
 * kept in the static cachedFormats list. The stamping test changes the stored stamp to use the
 * photo's own date and location, then reopens the list so the activity reads that update.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.cameratimestamp.database.StampRenderer;
import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.cameratimestamp.model.NamedIndex;
import com.garretra.cameratimestamp.model.StampConfig;
import com.garretra.cameratimestamp.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualStampingTest {

	@Test
	public void stampsTheDatedPhotoIntoTheCopyFolderAndReportsTheUndatedOne() throws Exception {
		File album = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Trip");
		File dated = TestPhotos.jpeg(album, "dated.jpg", "2024:05:01 10:00:00");
		File undated = TestPhotos.jpeg(album, "undated.jpg", null);
		// Writes GPS tags as EXIF rationals of degrees, minutes and seconds, so "48/1,51/1,0/1" is
		// 48 degrees 51 minutes.
		android.media.ExifInterface gps = new android.media.ExifInterface(dated.getAbsolutePath());
		gps.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, "48/1,51/1,0/1");
		gps.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		gps.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, "2/1,21/1,0/1");
		gps.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		gps.saveAttributes();
		CamerasActivity activity = CamerasActivityTest.addAlbum(album);
		TimestampDatabaseHelper helper = new TimestampDatabaseHelper(activity);
		StampConfig stamp = helper.getAllStamps().get(0);
		stamp.setUseFileTime(false); // the photo's own date, not the file time
		stamp.setIncludeLocation(true); // its city name, which no address lookup gives here
		stamp.setLocationOptions("2");
		helper.updateStamp(stamp);
		// A new activity reads the updated stamp; the one from addAlbum still holds the old
		// settings.
		activity = Robolectric.buildActivity(CamerasActivity.class).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.listViewCameraApps);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(0), 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent select = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectPhotosActivity.class.getName(), select.getComponent().getClassName());

		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(dated.getAbsolutePath());
		chosen.add(undated.getAbsolutePath());
		// Hands back the two chosen paths as that screen's result under request code 1001 and the
		// "selectedImages" extra.
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedImages", chosen));
		TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progressTextView);
		android.view.View okRow = ShadowDialog.getLatestDialog().findViewById(R.id.layoutOK);
		// Polls up to 200 times 50 ms, about ten seconds, until the OK row shows, idling the
		// looper each time so the progress updates posted from the work reach the dialog.
		for (int i = 0; i < 200 && okRow.getVisibility() != android.view.View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Only the undated photo is an error: the dated one is done without its place name.
		assertEquals("undated.jpg could not be processed.The photo has no date.\n", progress.getText().toString());

		// The copy folder is read from the stamp saved before the reopen; the stamped copy keeps
		// the photo's name.
		File copyFolder = new File(stamp.getCopyDirectory());
		File copy = new File(copyFolder, "dated.jpg");
		assertTrue(copy.exists());
		assertFalse(new File(copyFolder, "undated.jpg").exists());
		Bitmap stamped = BitmapFactory.decodeFile(copy.getAbsolutePath());
		// The copy keeps the 200 by 150 size of the test photo.
		assertEquals(200, stamped.getWidth());
		assertEquals(150, stamped.getHeight());
		assertTrue(changedPixels(stamped, 0, 100) > 0); // lower left, where the stamp goes
		// The upper right block, 100 to 199 across and 0 to 49 down, must be untouched.
		assertEquals(0, changedPixels(stamped, 100, 0));
	}

	/**
	 * Counts, in the 100 by 50 block from left and top, pixels whose red or blue differs from 0x88
	 * by more than 40; Color.GRAY is 0x88 in each channel, so a white stamp pixel with red 255
	 * differs by 119 and counts.
	 */
	private static int changedPixels(Bitmap bitmap, int left, int top) {
		int changed = 0;
		for (int x = left; x < left + 100; x++) {
			for (int y = top; y < top + 50; y++) {
				int c = bitmap.getPixel(x, y);
				changed += Math.abs(Color.red(c) - 0x88) > 40 || Math.abs(Color.blue(c) - 0x88) > 40 ? 1 : 0;
			}
		}
		return changed;
	}

	@Test
	public void builtInAndCustomFormats() {
		// GregorianCalendar months count from 0, so 4 is May.
		Date date = new GregorianCalendar(2024, 4, 1, 10, 5, 9).getTime();
		// Built-in index 6 gives the year-month-day hour:minute:second form.
		assertEquals("2024-05-01 10:05:09", StampRenderer.formatDate(date, 6, RuntimeEnvironment.getApplication()));
		NamedIndex custom = new NamedIndex();
		custom.setIndex(1000);
		custom.setLabel("dd.MM.yy");
		// Replaces the static list so index 1000 resolves to the custom "dd.MM.yy" pattern.
		StampRenderer.cachedFormats = new ArrayList<>();
		StampRenderer.cachedFormats.add(custom);
		assertEquals("01.05.24", StampRenderer.formatDate(date, 1000, RuntimeEnvironment.getApplication()));
		// Index 1001 is not in the list and is expected to give the year/month/day hour:minute
		// form.
		assertEquals("2024/05/01 10:05", StampRenderer.formatDate(date, 1001, RuntimeEnvironment.getApplication()));
	}
}
