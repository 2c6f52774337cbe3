/*
 * Tests the comparison screen with two one-color 1600 by 1200 JPEGs passed as "photoPaths". NATIVE
 * graphics mode makes Bitmap encoding and decoding real, so the shown pixel colors can be read
 * back. shownRed reads the shown bitmap to tell which photo is on screen; a tapped thumbnail must
 * switch to its photo, and a tap on the screen must hide the strip.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garretra.cameratimestamp.trial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComparisonActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The file is made in JUnit's temporary folder, which is deleted after each test; quality 95
	 * keeps the color within a few steps of the one given.
	 */
	private String photo(String name, int color) throws Exception {
		File file = folder.newFile(name);
		Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getAbsolutePath();
	}

	/** The red of the shown photo, which a camera-sized photo gives at less than its full size. */
	private static int shownRed(ImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertTrue(shown.getWidth() < 1600);
		// The photo has one color everywhere, so any pixel inside the smaller bitmap tells which
		// photo it is.
		return Color.red(shown.getPixel(32, 24));
	}

	@Test
	public void showsTheFirstPhotoAndSwitchesToTheTappedOneAtScreenSizeAndTapsToggleTheStrip() throws Exception {
		ArrayList<String> paths = new ArrayList<>();
		paths.add(photo("original.jpg", Color.BLUE));
		paths.add(photo("stamped.jpg", Color.RED));
		ComparisonActivity activity = Robolectric.buildActivity(ComparisonActivity.class,
				new Intent().putStringArrayListExtra("photoPaths", paths)).setup().get();
		ImageView photoView = (ImageView) activity.findViewById(R.id.imageViewPhoto);
		Gallery strip = (Gallery) activity.findViewById(R.id.galleryBurstShots);

		assertEquals(2, strip.getAdapter().getCount());
		// The blue photo has red 0; the delta of 8 allows for JPEG rounding.
		assertEquals(0, shownRed(photoView), 8);
		View thumb = strip.getAdapter().getView(1, null, strip);
		// After the click the red photo, red 255, must be the one shown.
		strip.performItemClick(thumb, 1, 1);
		assertEquals(255, shownRed(photoView), 8);

		long now = SystemClock.uptimeMillis();
		// An ACTION_UP given straight to onTouchEvent is taken as a tap that hides the strip.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.GONE, strip.getVisibility());
	}
}
