/*
 * Robolectric tests of automatic stamping: the camera service that watches the photo folder, the
 * boot and unlock receivers and the widget that start or stop it, the detail screen's switch, and
 * the licence service. Before each test AppPreferences is initialised and CameraService.running is
 * cleared, since that static flag outlives a test. The service test runs the real worker thread,
 * so it waits with sleeps and a latch rather than by idling a looper.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.model.StampConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutomaticStampingTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppPreferences.init(app);
		AppPreferences.setUseDirectoryUri(false);
		CameraService.running = false;
	}

	/**
	 * Formats a time the way EXIF date tags are written, e.g. 2024:05:01 10:00:00, in the default
	 * time zone.
	 */
	private static String exifTime(long millis) {
		return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	@Test
	public void serviceStampsANewPhotoInPlaceOnlyWhenItsTimeIsRecent() throws Exception {
		// Storage permission is granted so the service may read and rewrite photos; a later test
		// denies it.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		File camera = new File(app.getFilesDir(), "DCIM/Camera");
		camera.mkdirs();
		AppPreferences.setDirectory(camera.getAbsolutePath());
		TestPhotos.MediaStoreImages.rows.clear();
		Robolectric.setupContentProvider(TestPhotos.MediaStoreImages.class, MediaStore.AUTHORITY);
		CameraService service = Robolectric.buildService(CameraService.class).create().get();
		assertTrue(CameraService.isRunning());

		File recent = TestPhotos.jpeg(camera, "new.jpg", exifTime(System.currentTimeMillis()));
		// One hour earlier, which the service must treat as not recent and leave untouched.
		File old = TestPhotos.jpeg(camera, "old.jpg", exifTime(System.currentTimeMillis() - 3600000));
		byte[] recentBefore = Files.readAllBytes(recent.toPath());
		byte[] oldBefore = Files.readAllBytes(old.toPath());
		// Waits up to five seconds (500 × 10 ms) for the worker handler to exist before the change
		// notice below is sent.
		for (int i = 0; i < 500 && service.workerHandler == null; i++) {
			Thread.sleep(10);
		}
		// Rows are added only after the files exist, then a change notice on the images uri wakes
		// the service.
		TestPhotos.MediaStoreImages.add(old);
		TestPhotos.MediaStoreImages.add(recent);
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		// Polls up to ten seconds (200 × 50 ms) until the recent photo's bytes change, meaning it
		// was stamped in place.
		for (int i = 0; i < 200 && java.util.Arrays.equals(recentBefore, Files.readAllBytes(recent.toPath())); i++) {
			Thread.sleep(50);
		}
		assertFalse(java.util.Arrays.equals(recentBefore, Files.readAllBytes(recent.toPath())));
		assertArrayEquals(oldBefore, Files.readAllBytes(old.toPath()));

		byte[] stamped = Files.readAllBytes(recent.toPath());
		// A second notice for the same photo must not stamp it again.
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		CountDownLatch drained = new CountDownLatch(1);
		// Once the latch counts down, work posted to the worker before it has run.
		service.workerHandler.post(drained::countDown);
		assertTrue(drained.await(10, TimeUnit.SECONDS));
		assertArrayEquals(stamped, Files.readAllBytes(recent.toPath()));
		service.onDestroy();
		assertFalse(CameraService.isRunning());
	}

	@Test
	public void aPhotoSentToAServiceWithoutStorageAccessIsLeftAlone() throws Exception {
		// With storage denied, a start command carrying photoPath must neither keep the service
		// running nor change the file.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		File photo = TestPhotos.jpeg(new File(app.getFilesDir(), "DCIM/Camera"), "new.jpg", exifTime(System.currentTimeMillis()));
		byte[] before = Files.readAllBytes(photo.toPath());
		Robolectric.buildService(CameraService.class, new Intent().putExtra("photoPath", photo.getAbsolutePath()))
				.create().startCommand(0, 1);
		assertFalse(CameraService.isRunning());
		assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void bootAndUnlockStartTheServiceOnlyWhenStampingIsOn() {
		// With stamping off neither receiver may start anything; with it on, each one starts
		// CameraService.
		AppPreferences.setStampOn(false);
		new AutostartService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		new UserPresentReciver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		assertNull(shadowOf(app).getNextStartedService());

		AppPreferences.setStampOn(true);
		new AutostartService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(CameraService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		new UserPresentReciver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(CameraService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void widgetTapFlipsTheStoredSwitchAndStartsOrStopsTheService() {
		// One stored stamp is enough for the widget, whose tap flips that stamp's enabled state.
		TimestampDatabaseHelper helper = new TimestampDatabaseHelper(app);
		StampConfig stamp = new StampConfig();
		stamp.setId(helper.getNextStampId());
		helper.insertStamp(stamp);

		new MyAppWidgetProvider().onReceive(app, new Intent("Refresh"));
		assertTrue(helper.getAllStamps().get(0).isEnabled());
		assertEquals(CameraService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With the flag set, the second tap is expected to stop the service and disable the stamp.
		CameraService.running = true;
		new MyAppWidgetProvider().onReceive(app, new Intent("Refresh"));
		assertFalse(helper.getAllStamps().get(0).isEnabled());
		assertEquals(CameraService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void detailScreenFollowsItsSwitchAndShowsAChangeMadeWhilePausedOnResume() {
		AppPreferences.setStampOn(false);
		ActivityController<CameraAutoTimestampAppDetailActivity> controller =
				Robolectric.buildActivity(CameraAutoTimestampAppDetailActivity.class).setup();
		// The screen's root layout holds the status text at child 0 and the switch at child 1.
		LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		TextView status = (TextView) layout.getChildAt(0);
		assertEquals("Automatic: No", status.getText().toString());

		layout.getChildAt(1).performClick();
		assertTrue(AppPreferences.isAutoTimestampEnabled());
		assertEquals("Automatic: Yes", status.getText().toString());
		assertEquals(CameraService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		CameraService.running = true;
		// While paused the screen misses the widget's change; onDestroy on a service then clears
		// the running flag, and resume must show Automatic: No.
		controller.pause();
		new MyAppWidgetProvider().onReceive(app, new Intent("Refresh"));
		assertEquals(CameraService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Robolectric.buildService(CameraService.class).get().onDestroy();
		controller.resume();
		assertEquals("Automatic: No", status.getText().toString());
	}

	@Test
	public void licenceServiceStoresNoProduct() {
		// Creating the licence service must leave no licensedProduct in the default preferences.
		Robolectric.buildService(CameraLicenseCheckService.class).create();
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("licensedProduct", null));
	}
}
