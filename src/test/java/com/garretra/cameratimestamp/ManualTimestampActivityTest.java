/*
 * Tests the screen that adds a stamp to one photo of a folder: Add shows the stamped result with
 * OK and Cancel, OK writes it over the photo and Cancel leaves the bytes as they were. setUp
 * creates the "Restamp" folder and turns directory-URI mode off before each test; the document
 * test turns it on with a tree URI served by WritePermissionsActivityTest.FolderDocuments.
 * Stamping finishes asynchronously, so awaitStamp polls the wait progress bar while idling the
 * main looper. The result code is read after finish.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowToast;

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
		// AppPreferences must be initialised with a context before its setters are used.
		AppPreferences.init(RuntimeEnvironment.getApplication());
		AppPreferences.setUseDirectoryUri(false);
	}

	private ManualTimestampActivity open() {
		return open(new Intent().putExtra("directory", folder.getAbsolutePath()));
	}

	private static ManualTimestampActivity open(Intent intent) {
		return Robolectric.buildActivity(ManualTimestampActivity.class, intent).setup().get();
	}

	private static void tapAdd(ManualTimestampActivity activity) throws InterruptedException {
		// Cleared so getTextOfLatestToast reports only a toast from this tap.
		ShadowToast.reset();
		activity.findViewById(R.id.buttonAddTimestamp).performClick();
		awaitStamp(activity);
	}

	private static void awaitStamp(ManualTimestampActivity activity) throws InterruptedException {
		// Up to 200 times 20 ms, about four seconds, while the wait bar shows; if it never shows
		// the loop ends at once.
		for (int i = 0; i < 200 && activity.findViewById(R.id.waitProgressBar).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	private static void add(ManualTimestampActivity activity) throws InterruptedException {
		tapAdd(activity);
		// The OK button only counts as shown here once stamping succeeded.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonOK).getVisibility());
	}

	@Test
	public void okReplacesThePhotoWithItsStampedCopyAndCancelKeepsIt() throws Exception {
		File photo = TestPhotos.jpeg(folder, "IMG_1.jpg", "2024:05:01 10:00:00");
		byte[] original = Files.readAllBytes(photo.toPath());

		ManualTimestampActivity activity = open();
		add(activity);
		activity.findViewById(R.id.buttonCancel).performClick();
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
		// finish sets the result read below; Cancel gives RESULT_CANCELED.
		activity.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		activity = open();
		add(activity);
		activity.findViewById(R.id.buttonOK).performClick();
		assertFalse(Arrays.equals(original, Files.readAllBytes(photo.toPath())));
		activity.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void inDocumentModeOkLeavesTheStampedPhotoUnderItsNameAndCancelKeepsIt() throws Exception {
		File photo = TestPhotos.jpeg(folder, "IMG_1.jpg", "2024:05:01 10:00:00");
		byte[] original = Files.readAllBytes(photo.toPath());
		// Registers the document provider under the authority so DocumentsContract calls on the
		// tree URI reach it.
		Robolectric.setupContentProvider(WritePermissionsActivityTest.FolderDocuments.class, WritePermissionsActivityTest.AUTHORITY);
		// The tree's document id is the folder's absolute path.
		String tree = DocumentsContract.buildTreeDocumentUri(WritePermissionsActivityTest.AUTHORITY, folder.getAbsolutePath()).toString();
		AppPreferences.setDirectoryUri(tree);
		AppPreferences.setUseDirectoryUri(true);
		Intent intent = new Intent().putExtra("directory", folder.getAbsolutePath())
				.putExtra("directoryUseUri", true).putExtra("directoryUri", tree);

		ManualTimestampActivity activity = open(intent);
		add(activity);
		activity.findViewById(R.id.buttonCancel).performClick();
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
		// The folder holds only the photo, so Cancel leaves no extra file.
		assertArrayEquals(new String[] { "IMG_1.jpg" }, folder.list());

		activity = open(intent);
		add(activity);
		activity.findViewById(R.id.buttonOK).performClick();
		assertFalse(Arrays.equals(original, Files.readAllBytes(photo.toPath())));
		assertArrayEquals(new String[] { "IMG_1.jpg" }, folder.list());
		activity.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void aSwipeWhileTheStampIsAddedKeepsThePageThatOkReplaces() throws Exception {
		TestPhotos.jpeg(folder, "IMG_1.jpg", "2024:05:01 10:00:00");
		TestPhotos.jpeg(folder, "IMG_2.jpg", "2024:05:02 10:00:00");
		ManualTimestampActivity activity = open();
		// photoFiles gives the file behind each page, so page 0 is "first".
		File first = activity.photoFiles.get(0);
		File second = activity.photoFiles.get(1);
		byte[] firstBefore = Files.readAllBytes(first.toPath());
		byte[] secondBefore = Files.readAllBytes(second.toPath());
		ExtendedViewPager pager = (ExtendedViewPager) activity.findViewById(R.id.viewPager);

		// The swipe starts right after Add and before awaitStamp, so it happens while the stamp is
		// being added.
		activity.findViewById(R.id.buttonAddTimestamp).performClick();
		long t = SystemClock.uptimeMillis();
		int width = pager.getWidth(), y = pager.getHeight() / 2;
		// A drag from 90% to 10% of the width in ten steps of 8%, 20 ms apart, toward the next
		// page; the pager is expected to stay on page 0.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, width * (0.9f - 0.08f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
		assertEquals(0, pager.getCurrentItem());

		awaitStamp(activity);
		activity.findViewById(R.id.buttonOK).performClick();
		assertFalse(Arrays.equals(firstBefore, Files.readAllBytes(first.toPath())));
		// OK must change only the page where Add was tapped.
		assertArrayEquals(secondBefore, Files.readAllBytes(second.toPath()));
	}

	@Test
	public void anUndatedPhotoIsNotStampedWithItsFileTime() throws Exception {
		File photo = TestPhotos.jpeg(folder, "IMG_1.jpg", null);
		byte[] original = Files.readAllBytes(photo.toPath());
		ManualTimestampActivity activity = open();
		tapAdd(activity);
		// A photo without an EXIF date must give this toast and no OK button, with the file
		// unchanged.
		assertEquals("Fail to add timestamp.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.buttonOK).getVisibility());
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void tappingThePhotoShowsTheThumbnailStripWhoseThumbnailMovesThePager() throws Exception {
		TestPhotos.jpeg(folder, "IMG_1.jpg", "2024:05:01 10:00:00");
		TestPhotos.jpeg(folder, "IMG_2.jpg", "2024:05:02 10:00:00");
		ManualTimestampActivity activity = open();
		ExtendedViewPager pager = (ExtendedViewPager) activity.findViewById(R.id.viewPager);
		View strip = activity.findViewById(R.id.listViewGallery);
		assertEquals(View.GONE, strip.getVisibility());

		// Pages are tagged with their position as text, so "0" is the first page.
		pager.findViewWithTag("0").performClick();
		// Advances the looper clock by a second so delayed posts, such as the strip showing, run.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, strip.getVisibility());
		((android.view.ViewGroup) strip).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, strip.getVisibility());
	}

	@Test
	public void anEmptyFolderHidesTheTaskBar() {
		// No photo is written, so the folder is empty.
		assertEquals(View.GONE, open().findViewById(R.id.layoutTaskBar).getVisibility());
	}
}
