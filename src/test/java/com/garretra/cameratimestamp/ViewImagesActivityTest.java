/*
 * A Robolectric test of deleting photos from the pager in ViewImagesActivity. It writes two small
 * JPEGs into a temporary folder, opens the activity on that folder with a media store that returns
 * no rows, and then confirms a deletion twice. After the first deletion the pager holds one page
 * and the activity stays open. After the second deletion both files are gone and the activity is
 * finishing.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.garretra.cameratimestamp.trial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImagesActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The media store, holding no photo rows. */
	public static class EmptyMediaStore extends ContentProvider {
		/**
		 * The provider answers every query with an empty cursor that keeps the requested columns,
		 * so a caller can still look up column indexes but finds no rows.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection);
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Makes a 40x30 bitmap whose pixels are all zero and saves it as a JPEG at quality 90, so the
	 * file decodes as a real image.
	 */
	private File photo(String name) throws Exception {
		File file = new File(folder.getRoot(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Calls deletePhoto with a null argument, clicks the positive button of the dialog that call
	 * must open, and then runs the pending main-looper tasks so that the deletion's follow-up work
	 * is done before the test checks anything.
	 */
	private void confirmDelete(ViewImagesActivity activity) {
		activity.deletePhoto(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void deletesTheShownPhotoAndClosesAfterTheLast() throws Exception {
		// Registering under MediaStore.AUTHORITY sends the activity's media-store queries to
		// EmptyMediaStore.
		Robolectric.setupContentProvider(EmptyMediaStore.class, MediaStore.AUTHORITY);
		File first = photo("a.jpg");
		File second = photo("b.jpg");
		ViewImagesActivity activity = Robolectric.buildActivity(ViewImagesActivity.class,
				new Intent().putExtra("directory", folder.getRoot().getAbsolutePath())).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());

		confirmDelete(activity);
		assertEquals(1, pager.getAdapter().getCount());
		// The check only needs one of the two files to be gone, so it does not depend on which
		// photo was shown first.
		assertFalse(first.exists() && second.exists());
		assertFalse(activity.isFinishing());

		confirmDelete(activity);
		assertFalse(first.exists() || second.exists());
		assertTrue(activity.isFinishing());
	}
}
