/*
 * Tests CameraReciver's handling of the camera's NEW_PICTURE broadcast and the permission screens
 * around it. setUp raises the static sdkThreshold, turns stamping on, and registers
 * TestPhotos.MediaStoreImages as the media store provider with its static rows cleared. tearDown
 * puts back the threshold and turns direct mode off, because both are static and would carry into
 * later tests. Direct mode is set by reflection on AppPreferences' static "directMode" field.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.garretra.cameratimestamp.model.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPictureBroadcastTest {

	private Application app;
	private File camera;
	/**
	 * Read when the test object is built, before setUp changes it, so tearDown can restore it.
	 */
	private final int threshold = CameraAutoTimestampAppDetailActivity.sdkThreshold;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The broadcast path is the one of devices below the MediaStore-observer threshold.
		CameraAutoTimestampAppDetailActivity.sdkThreshold = Integer.MAX_VALUE;
		AppPreferences.init(app);
		AppPreferences.setStampOn(true);
		camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// The rows list is static and shared by every test, so it is emptied first.
		TestPhotos.MediaStoreImages.rows.clear();
		Robolectric.setupContentProvider(TestPhotos.MediaStoreImages.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() throws Exception {
		CameraAutoTimestampAppDetailActivity.sdkThreshold = threshold;
		directMode(false);
	}

	private static void directMode(boolean on) throws Exception {
		// setAccessible lets a non-public field be written; null is the target because the field
		// is static.
		Field field = AppPreferences.class.getDeclaredField("directMode");
		field.setAccessible(true);
		field.set(null, on);
	}

	private void broadcast() {
		// onReceive is called directly, and the checks right after it expect its file work to be
		// done when it returns.
		new CameraReciver().onReceive(app, new Intent("android.hardware.action.NEW_PICTURE",
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
	}

	@Test
	public void directModeStampsInPlaceOnceWithinFiveSecondsAndIgnoresOtherTypes() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		directMode(true);
		File photo = TestPhotos.jpeg(camera, "IMG_1.jpg", "2024:05:01 10:00:00");
		TestPhotos.MediaStoreImages.add(photo);
		byte[] original = Files.readAllBytes(photo.toPath());
		broadcast();
		byte[] stamped = Files.readAllBytes(photo.toPath());
		assertFalse(Arrays.equals(original, stamped));
		// The photo's folder is expected to become the stored camera folder.
		assertEquals(camera.getAbsolutePath(), AppPreferences.getCameraFolder());

		broadcast();
		// A second broadcast for the same photo soon after must leave it as the first one stamped
		// it.
		assertArrayEquals(stamped, Files.readAllBytes(photo.toPath()));

		// A three-byte ".png" with direct mode off must start no service.
		File png = new File(camera, "IMG_2.png");
		Files.write(png.toPath(), new byte[] { 1, 2, 3 });
		TestPhotos.MediaStoreImages.add(png);
		directMode(false);
		broadcast();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void withoutStorageAccessThePermissionsScreenOpens() throws Exception {
		// With storage denied, the broadcast is expected to open
		// CameraAutoTimestampPermissionsActivity2.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		TestPhotos.MediaStoreImages.add(TestPhotos.jpeg(camera, "IMG_1.jpg", "2024:05:01 10:00:00"));
		broadcast();
		assertEquals(CameraAutoTimestampPermissionsActivity2.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gateScreenOpensTheDetailScreenOnceStorageIsGrantedWithTheOverlayHeldOrWhenBothAreHeld() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// The overlay permission counts as held, so storage is the only thing the gate asks for.
		ShadowSettings.setCanDrawOverlays(true);
		CameraAutoTimestampPermissionsActivity gate =
				Robolectric.buildActivity(CameraAutoTimestampPermissionsActivity.class).setup().get();
		// The alert's positive button leads to the permission request read below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		// Reports every asked permission as granted under request code 700.
		gate.onRequestPermissionsResult(700, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(CameraAutoTimestampAppDetailActivity.class.getName(),
				shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gate.isFinishing());

		// With storage now granted and the overlay held, a new gate opens the detail screen
		// straight away.
		gate = Robolectric.buildActivity(CameraAutoTimestampPermissionsActivity.class).setup().get();
		assertEquals(CameraAutoTimestampAppDetailActivity.class.getName(),
				shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
	}
}
