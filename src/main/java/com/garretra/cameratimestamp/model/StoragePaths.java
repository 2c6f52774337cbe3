/*
 * Fixed external-storage paths for the app's folders and files, plus global flags. Every path is
 * computed once, when the class loads, from the external storage directory at that moment. The
 * static block then sets the logging flag and creates the camera, temp and log folders if they are
 * missing.
 */
package com.garretra.cameratimestamp.model;

import android.os.Environment;

import com.garretra.middletier.utility.LogUtil;

import java.io.File;

public class StoragePaths {
	public static boolean isDebug = false;
	public static boolean isTrial = false;
	public static boolean isLogging = false;
	public static boolean isPremium = false;

	public static final String externalRoot = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * replace("//", "/") collapses the doubled slash that appears when the root ends in a slash;
	 * the paths built without it below keep whatever the root gives.
	 */
	public static final String cameraDir = (externalRoot
			+ "/CameraTimestamp").replace("//", "/");
	public static final String errorDir = (externalRoot
			+ "/examplesoft/error").replace("//", "/");
	public static final String errorFile = errorDir + "/error.txt";

	public static final String tempDir = (externalRoot
			+ "/CameraTimestamp/temp").replace("//", "/");

	public static final String thumbnailsDir = (cameraDir
			+ "/thumbnails");
	public static final String notesFile = cameraDir
			+ "/notes.txt";
	public static final String notes2File = cameraDir
			+ "/notes2.txt";

	public static final String autoDataDir = externalRoot
			+ "/CameraAutoTimestamp/data";
	public static final String dataDir = externalRoot
			+ "/CameraTimestamp/data";
	public static final String logDir = externalRoot
			+ "/CameraTimestamp/log";

	static {
		// Static initialization runs in textual order, so this copies isLogging's value when the
		// class loads; changing isLogging afterwards does not change LogUtil.loggingEnabled.
		LogUtil.loggingEnabled = isLogging;

		// Only cameraDir, tempDir and logDir are created here; tempDir lies inside cameraDir, so
		// its mkdirs call would create both on its own.
		File folder = new File(cameraDir);

		if (!folder.exists()) {
			folder.mkdirs();
		}

		File tempFolder = new File(tempDir);
		if (!tempFolder.exists()) {
			tempFolder.mkdirs();
		}

		File logFolder = new File(logDir);
		if (!logFolder.exists()) {
			logFolder.mkdirs();
		}


	}
}
