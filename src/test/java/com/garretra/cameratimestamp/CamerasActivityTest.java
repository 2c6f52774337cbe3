/*
 * Robolectric tests of the stamp list screen, which reads its rows from the stamps stored through
 * TimestampDatabaseHelper. Each test builds a fresh activity with setup, which runs the lifecycle
 * through resume, so any stamp written before that call is what the screen shows. addAlbum
 * delivers a picked folder to onActivityResult the way the folder picker would, and
 * ManualStampingTest reuses it. The list helper lays the ListView out so its rows exist before
 * getChildAt or performItemClick. The database lives in the test application, so later steps of
 * one test see what earlier steps wrote.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.cameratimestamp.model.StampConfig;
import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CamerasActivityTest {

	/**
	 * A new activity on each call, so reopening after a database change shows the new rows.
	 */
	private CamerasActivity open() {
		return Robolectric.buildActivity(CamerasActivity.class).setup().get();
	}

	private static ListView list(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listViewCameraApps);
		// A ListView creates no child rows until it is measured and laid out; without this
		// getChildAt(0) returns null and item clicks have no row view.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	static CamerasActivity addAlbum(File folder) {
		CamerasActivity activity = Robolectric.buildActivity(CamerasActivity.class).setup().get();
		// The path travels under "selectedDirectory"; the tests expect a stamp named after the
		// folder, with a copy folder created for it.
		activity.onActivityResult(CameraAppDetailActivity.REQUEST_ALBUM, Activity.RESULT_OK,
				new Intent().putExtra("selectedDirectory", folder.getAbsolutePath()));
		return activity;
	}

	@Test
	public void introShowsOnlyWithoutStamps() {
		CamerasActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewIntro).getVisibility());
		assertEquals(0, list(activity).getAdapter().getCount());

		// Inserted straight into the database with the next free id, so the list has one row when
		// it is opened again.
		StampConfig stamp = new StampConfig();
		stamp.setName("Garden");
		stamp.setSetupCompleted(true);
		TimestampDatabaseHelper helper = new TimestampDatabaseHelper(RuntimeEnvironment.getApplication());
		stamp.setId(helper.getNextStampId());
		helper.insertStamp(stamp);
		// The first activity read the empty database when it was created, so only a new one shows
		// the inserted stamp.
		activity = open();
		assertEquals(View.GONE, activity.findViewById(R.id.textViewIntro).getVisibility());
		ListView list = list(activity);
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a new row for position 0.
		assertEquals("Garden", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewAppName)).getText().toString());
	}

	@Test
	public void albumResultAddsAStampWithItsCopyFolderAndDeleteRemovesIt() throws Exception {
		File album = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Holiday");
		TestPhotos.jpeg(album, "a.jpg", "2024:05:01 10:00:00");
		CamerasActivity activity = addAlbum(album);

		StampConfig stamp = new TimestampDatabaseHelper(activity).getAllStamps().get(0);
		assertEquals("Holiday", stamp.getName());
		assertEquals(album.getAbsolutePath(), stamp.getPhotoDirectory());
		// The copy folder is the album name plus "_TS" under StoragePaths.cameraDir, so "Holiday"
		// gives "Holiday_TS".
		assertEquals(new File(StoragePaths.cameraDir, "Holiday_TS").getAbsolutePath(), stamp.getCopyDirectory());
		assertTrue(new File(stamp.getCopyDirectory()).isDirectory());
		ListView list = list(activity);
		assertEquals(1, list.getAdapter().getCount());

		// Clicking the row opens a dialog whose menu list also needs layout before its count and
		// clicks work.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewMenu);
		menu.measure(0, 0);
		menu.layout(0, 0, 480, 800);
		assertEquals(4, menu.getAdapter().getCount());
		// Position 3, the last of the four entries, is expected to ask for delete confirmation.
		menu.performItemClick(null, 3, 3);
		Dialog confirm = ShadowDialog.getLatestDialog();
		((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted to the main thread before the database and list
		// are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(0, new TimestampDatabaseHelper(activity).getAllStamps().size());
		// The same activity's list must also drop the deleted row, not only the database.
		assertEquals(0, list(activity).getAdapter().getCount());
	}

	@Test
	public void openingTheListAgainChangesNoPhotoAndTakesTheNewestAsSample() throws Exception {
		File album = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Garden");
		// A ".png" name with no EXIF date; the checks below expect it never to become the sample.
		TestPhotos.jpeg(album, "a.png", null);
		addAlbum(album);
		// Written after the album was added, so only reopening the list can pick it up as the
		// sample.
		File older = TestPhotos.jpeg(album, "a.jpg", "2024:05:01 10:00:00");
		open();
		assertEquals(older.getAbsolutePath(), new TimestampDatabaseHelper(RuntimeEnvironment.getApplication()).getAllStamps().get(0).getSampleFilePath());

		byte[] before = Files.readAllBytes(older.toPath());
		File newer = TestPhotos.jpeg(album, "b.jpg", "2024:05:02 10:00:00");
		// Two files written in one test can share a modification time, so the newer one is moved a
		// minute later to make the order certain.
		newer.setLastModified(older.lastModified() + 60000);
		open();
		// Reopening the list must leave the existing photo byte for byte as it was.
		assertArrayEquals(before, Files.readAllBytes(older.toPath()));
		assertEquals(newer.getAbsolutePath(), new TimestampDatabaseHelper(RuntimeEnvironment.getApplication()).getAllStamps().get(0).getSampleFilePath());
	}

	@Test
	public void scrolledRowsShowTheirOwnStamps() {
		TimestampDatabaseHelper helper = new TimestampDatabaseHelper(RuntimeEnvironment.getApplication());
		// Twelve rows, more than fit in the 250 pixel tall list below.
		for (int i = 0; i < 12; i++) {
			StampConfig stamp = new StampConfig();
			stamp.setName("Stamp" + i);
			stamp.setSetupCompleted(true);
			stamp.setId(helper.getNextStampId());
			helper.insertStamp(stamp);
		}
		ListView list = (ListView) open().findViewById(R.id.listViewCameraApps);
		// Exact specs fix the list at 480 by 250, so only some rows are attached and the rest
		// appear through scrolling and row reuse.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 250);
		for (int i = 0; i < 8; i++) {
			// Eight scrolls of one row height each should bring row 6 or later to the top.
			list.scrollListBy(list.getChildAt(0).getHeight());
		}
		assertTrue(list.getFirstVisiblePosition() >= 6);
		// Each visible row must show "Stamp" plus its own position, which fails if a reused row
		// keeps the text of an earlier one.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals("Stamp" + (list.getFirstVisiblePosition() + i),
					((TextView) list.getChildAt(i).findViewById(R.id.textViewAppName)).getText().toString());
		}
	}
}
