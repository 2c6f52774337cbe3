package com.garretra.cameratimestamp.utility;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.garretra.cameratimestamp.database.StampRenderer;
import com.garretra.cameratimestamp.database.TextEntry;
import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.model.StampConfig;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Automatic stamping: stamps a photo with the stamp that AppPreferences holds, through the one
 * renderer, StampRenderer (result 4 done, 8 done without the location names, others fail).
 */
public class TimestampProcessor {

	/** The stored stamps, loaded by the service and by the new-picture broadcast. */
	public static ArrayList<StampConfig> settings;
	public static ArrayList<StampConfig> cachedSettings;

	private static TimestampProcessor instance;

	public static synchronized TimestampProcessor getInstance() {
		if (instance == null) {
			instance = new TimestampProcessor();
		}
		return instance;
	}

	/** An EXIF DateTime ("yyyy:MM:dd HH:mm:ss"), or null when it can't be read. */
	public static Date parseDate(String exifDateTime) {
		try {
			return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exifDateTime.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Stamps the photo at imagePath in place, through the stamp's document tree when it uses one.
	 * copy and freeVersion are the callers' flags.
	 */
	public static TextEntry stamp(String imagePath, boolean copy, boolean freeVersion, Context context, StampConfig config) {
		File image = new File(imagePath);
		DocumentFile document = null;
		if (config.isUseDocumentTree()) {
			document = DocumentFile.fromTreeUri(context, Uri.parse(config.getCopyDirectoryUri())).findFile(image.getName());
		}
		return StampRenderer.stampImage(config, image, image, document, context, AppPreferences.getTypeface());
	}

	/** Stamps image into the file target; true when it is done. */
	public boolean addTimestamp(Context context, File directory, File image, File target) {
		return isDone(StampRenderer.stampImage(AppPreferences.getTimestampSettings(), image, target, null, context,
				AppPreferences.getTypeface()));
	}

	/**
	 * Stamps image into the document target, then names target as the image plus ".tmp", the
	 * file that the restamp screen's OK copies back; true when it is done.
	 */
	public boolean addTimestampToDocument(Context context, DocumentFile directory, File image, DocumentFile target) {
		return isDone(StampRenderer.stampImage(AppPreferences.getTimestampSettings(), image, image, target, context,
				AppPreferences.getTypeface())) && target.renameTo(image.getName() + ".tmp");
	}

	private static boolean isDone(TextEntry result) {
		return result.getIndex() == 4 || result.getIndex() == 8;
	}
}
