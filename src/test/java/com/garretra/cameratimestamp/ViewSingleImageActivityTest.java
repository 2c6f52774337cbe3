/*
 * Checks that ViewSingleImageActivity shows a photo given as a plain file path in photoPath, and
 * also one given as a Uri string when photoPathUri is true, both decoded at a reduced size.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewSingleImageActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds the activity and runs it through setup, then returns the bitmap held by imageView;
	 * the cast throws if the drawable is not a BitmapDrawable.
	 */
	private Bitmap shown(Intent intent) {
		ViewSingleImageActivity activity = Robolectric.buildActivity(ViewSingleImageActivity.class, intent).setup().get();
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	@Test
	public void showsThePhotoFromAPathOrADocumentUriSampledToTheScreen() throws Exception {
		File photo = folder.newFile("photo.jpg");
		Bitmap source = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			source.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		Bitmap fromPath = shown(new Intent().putExtra("photoPath", photo.getAbsolutePath()));
		// The 2000x1000 source arrives as 1000x500, which is halved on each side and keeps the 2:1
		// ratio.
		assertEquals(1000, fromPath.getWidth());
		assertEquals(500, fromPath.getHeight());
		// The centre pixel's red channel may be up to 8 away from 255, which allows for JPEG loss.
		assertEquals(255, Color.red(fromPath.getPixel(500, 250)), 8);

		Bitmap fromUri = shown(new Intent().putExtra("photoPathUri", true)
				.putExtra("photoPath", Uri.fromFile(photo).toString()));
		assertEquals(1000, fromUri.getWidth());
	}
}
