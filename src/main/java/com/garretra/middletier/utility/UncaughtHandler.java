package com.garretra.middletier.utility;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * The process's default exception handler: writes a crash report (device, version, stack trace)
 * into reportDir (the app's files folder when null), keeps its path in the preferences under
 * "crashReport", then hands the exception on to the handler that was installed before.
 */
public class UncaughtHandler implements Thread.UncaughtExceptionHandler {

	public static final String REPORT_FILE = "crash_report.txt";

	private final int deviceDensity;
	private final String reportDir;
	private final String version;
	private final String packageName;
	private final Thread.UncaughtExceptionHandler previousHandler;
	private final Context context;

	public UncaughtHandler(int deviceDensity, String reportDir, String version, String packageName,
			Thread.UncaughtExceptionHandler previousHandler, Preferences preferences, Context context) {
		this.deviceDensity = deviceDensity;
		this.reportDir = reportDir;
		this.version = version;
		this.packageName = packageName;
		this.previousHandler = previousHandler;
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			File file = new File(reportDir != null ? new File(reportDir) : context.getFilesDir(), REPORT_FILE);
			file.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(file);
			writer.write(new Date() + "\n" + packageName + " " + version + "\n"
					+ Build.MANUFACTURER + " " + Build.MODEL + " SDK " + Build.VERSION.SDK_INT
					+ " density " + deviceDensity + "\n" + trace);
			writer.close();
			Preferences.put(context, "crashReport", file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
