/*
 * Turns MediaStore change notifications into batches of new photo paths. Each onChange queries the
 * images added since the previous check and keeps those whose parent directory equals the watched
 * folder. A non-empty batch goes to the listener. The resolver, folder and listener must all be
 * set before the observer is registered, since onChange uses them without checks.
 */
package com.garretra.cameratimestamp;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Watches the MediaStore images table and hands the photos added to the watched folder since the
 * last change to the listener.
 */
public class MediaStoreObserver extends ContentObserver {

	private ContentResolver contentResolver;
	private File folder;
	private NewPicturesListener listener;
	/**
	 * Seconds, matching the DATE_ADDED column, and taken at construction, so photos added earlier
	 * are not reported.
	 */
	private long lastCheck = System.currentTimeMillis() / 1000;

	public MediaStoreObserver(Handler handler) {
		super(handler);
	}

	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public void setFolder(File folder) {
		this.folder = folder;
	}

	public void setListener(NewPicturesListener listener) {
		this.listener = listener;
	}

	@Override
	public void onChange(boolean selfChange) {
		ArrayList<String> pictures = new ArrayList<String>();
		long since = lastCheck;
		// The window moves before the query runs and the test is >=, so a photo added in the same
		// second as a check can be reported by two consecutive changes.
		lastCheck = System.currentTimeMillis() / 1000;
		try (Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media.DATE_ADDED + ">=?",
				new String[] { "" + since }, null)) {
			while (cursor != null && cursor.moveToNext()) {
				File file = new File(cursor.getString(0));
				if (folder.equals(file.getParentFile())) {
					pictures.add(file.getAbsolutePath());
				}
			}
		}
		if (pictures.size() > 0) {
			listener.onNewPictures(pictures);
		}
	}
}
