/*
 * Turns one new-picture broadcast into a one-item batch. The intent's content URI is resolved to a
 * file path through the content resolver. The listener hears of it only when that file's parent is
 * the watched folder.
 */
package com.garretra.cameratimestamp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives the camera's new-picture broadcast and hands a photo of the watched folder to the
 * listener.
 */
public class NewPictureReceiver extends BroadcastReceiver {

	private final NewPicturesListener listener;
	private final File folder;

	public NewPictureReceiver(NewPicturesListener listener, File folder) {
		this.listener = listener;
		this.folder = folder;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without a data URI has nothing to look up, so it is dropped.
		if (intent.getData() == null) {
			return;
		}
		try (Cursor cursor = context.getContentResolver().query(intent.getData(),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			// Only the first row is read, since the URI names a single picture.
			if (cursor != null && cursor.moveToFirst()) {
				File file = new File(cursor.getString(0));
				if (folder.getAbsoluteFile().equals(file.getParentFile())) {
					ArrayList<String> pictures = new ArrayList<String>();
					pictures.add(file.getAbsolutePath());
					listener.onNewPictures(pictures);
				}
			}
		}
	}
}
