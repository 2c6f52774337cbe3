package com.garretra.middletier.utility;

import android.content.Context;
import android.provider.MediaStore;

/**
 * MediaStore lookups by a photo's file name.
 */
public class MediaUtils {

	/** The MediaStore id of the image with this file name, or null. */
	public static String getImageId(String fileName, Context context) {
		return FileNames.queryImage(MediaStore.Images.Media._ID, fileName, context);
	}
}
