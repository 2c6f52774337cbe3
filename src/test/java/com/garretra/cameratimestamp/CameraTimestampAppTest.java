/*
 * Robolectric test that the application's onCreate loads string resources and installs
 * UncaughtHandler in front of the handler already set. A fake crash fed to the new handler must be
 * written to a report naming the error and the package, with its path stored under crashReport,
 * and the same exception must be passed on.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.utility.Preferences;
import com.garretra.middletier.utility.UncaughtHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CameraTimestampAppTest {

	@Test
	public void startReadsStringsAndReportsCrashesBeforeHandingThemOn() throws Exception {
		// A fresh handler, given the one that was there before, as onCreate does.
		AtomicReference<Throwable> handedOn = new AtomicReference<>();
		// The earlier handler only records what reaches it, so passing the crash on can be checked
		// without ending the test process.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CameraTimestampApp);
		// Called again by hand after the handler is set, so onCreate keeps this lambda as the
		// previous handler.
		app.onCreate();

		assertEquals("Camera Timestamp", StringResources.get(R.string.app_name));
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof UncaughtHandler);

		RuntimeException crash = new RuntimeException("boom");
		handler.uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn.get());
		File report = new File(Preferences.get(app, "crashReport", ""));
		String text = new String(Files.readAllBytes(report.toPath()));
		assertTrue(text.contains("boom"));
		assertTrue(text.contains(app.getPackageName()));
	}
}
