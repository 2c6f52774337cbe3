/*
 * Builds inputs for the tests: jpeg writes a grey 200 by 150 JPEG, with an EXIF DateTime only when
 * one is given, creating its folder first. MediaStoreImages is a ContentProvider that answers
 * queries from a static list of rows; tests register it under MediaStore.AUTHORITY and add one row
 * per photo, and clear the list themselves.
 */
package com.garretra.cameratimestamp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Test photos: plain grey JPEGs, with an EXIF DateTime when one is given, and a media store of them. */
public class TestPhotos {

	public static File jpeg(File dir, String name, String exifDateTime) throws Exception {
		// Creates nested folders such as "DCIM/Camera" so the write cannot fail for a missing
		// parent.
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// A null date leaves the DateTime tag out, which is how tests make undated photos.
		if (exifDateTime != null) {
			// Bitmap.compress writes no EXIF, so the tag is added afterwards and saveAttributes
			// rewrites the file.
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_DATETIME, exifDateTime);
			exif.saveAttributes();
		}
		return file;
	}

	/** The media store's images table: one row per added photo, newest id last. */
	public static class MediaStoreImages extends ContentProvider {
		static final ArrayList<Object[]> rows = new ArrayList<>();

		static void add(File photo) {
			// Ids start at 1 and rise; the values follow the column order in query: id, bucket_id
			// as the parent path, bucket name, path and file name.
			rows.add(new Object[] { rows.size() + 1L, photo.getParent(), photo.getParentFile().getName(),
					photo.getAbsolutePath(), photo.getName() });
		}

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			java.util.List<String> columns = java.util.Arrays.asList("_id", "bucket_id", "bucket_display_name", "_data", "_display_name");
			MatrixCursor cursor = new MatrixCursor(projection);
			// Walks backwards so the newest row comes first.
			for (int i = rows.size() - 1; i >= 0; i--) {
				// The only filter: a selection starting with "_display_name" keeps rows whose name
				// equals args[0]; any other selection returns every row.
				if (selection != null && selection.startsWith("_display_name") && !rows.get(i)[4].equals(args[0])) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// Each requested column is found by name, so the projection may only name the
					// five listed columns.
					row[c] = rows.get(i)[columns.indexOf(projection[c])];
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		/**
		 * The other operations change nothing and return null or 0.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
