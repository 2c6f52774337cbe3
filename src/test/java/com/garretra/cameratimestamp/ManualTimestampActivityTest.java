package com.garretra.cameratimestamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualTimestampActivityTest {

	private File folder;

	@Before
	public void setUp() {
		folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Restamp");
		folder.mkdirs();
		AppPreferences.init(RuntimeEnvironment.getApplication());
		AppPreferences.setUseDirectoryUri(false);
	}

	private ManualTimestampActivity open() {
		return Robolectric.buildActivity(ManualTimestampActivity.class,
				new Intent().putExtra("directory", folder.getAbsolutePath())).setup().get();
	}

	private static void add(ManualTimestampActivity activity) throws InterruptedException {
		activity.addTimestamp(null);
		for (int i = 0; i < 200 && activity.findViewById(R.id.buttonOK).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonOK).getVisibility());
	}

	@Test
	public void okReplacesThePhotoWithItsStampedCopyAndCancelKeepsIt() throws Exception {
		File photo = TestPhotos.jpeg(folder, "IMG_1.jpg", "2024:05:01 10:00:00");
		byte[] original = Files.readAllBytes(photo.toPath());

		ManualTimestampActivity activity = open();
		add(activity);
		activity.photoCancel(null);
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
		activity.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		activity = open();
		add(activity);
		activity.photoOK(null);
		assertFalse(Arrays.equals(original, Files.readAllBytes(photo.toPath())));
		activity.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void anEmptyFolderHidesTheTaskBar() {
		assertEquals(View.GONE, open().findViewById(R.id.layoutTaskBar).getVisibility());
	}
}
