package com.garretra.middletier.ui;

import android.net.Uri;

/**
 * Told where a stamped photo was saved: its path and its content Uri.
 */
public interface FileSavedListener {

	void onFileSaved(String filePath, Uri uri);
}
