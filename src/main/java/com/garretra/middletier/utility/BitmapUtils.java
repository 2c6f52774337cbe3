/*
 * Decodes images at a reduced memory cost. Each decode reads the bounds first, sampleSize picks an
 * inSampleSize, and a second pass decodes at that size. decodeScaled and decodeThumbnail then
 * scale the result to an exact size.
 */
package com.garretra.middletier.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.provider.DocumentFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos no larger than the screen needs: the power-of-two sample size keeps both sides
 * at or above the requested size.
 */
public class BitmapUtils {

	/**
	 * Doubles the sample while one more halving would still keep both sides at or above the
	 * request. For example, 4000x3000 requested at 1000x750 gives 4, because 8 would leave
	 * 500x375.
	 */
	private static int sampleSize(BitmapFactory.Options bounds, int reqWidth, int reqHeight) {
		int sample = 1;
		while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeSampledDocument(DocumentFile document, ContentResolver resolver,
			int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(document.getUri());
		BitmapFactory.decodeStream(in, null, options);
		// The bounds pass has consumed this stream, so the second pass opens a fresh one.
		in.close();
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		in = resolver.openInputStream(document.getUri());
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes the photo scaled to the given width, its height in proportion.
	 */
	public static Bitmap decodeScaled(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0) {
			return null;
		}
		// The height keeps the aspect ratio in integer arithmetic and is never below 1. For
		// example, a 4000x3000 photo at width 800 gives 3000*800/4000 = 600.
		int height = Math.max(1, options.outHeight * width / options.outWidth);
		Bitmap sampled = decodeSampledBitmap(path, width, height);
		// A photo larger than the target is sampled down to at least that size and then shrunk to
		// fit exactly. A smaller photo is enlarged.
		return sampled == null ? null : Bitmap.createScaledBitmap(sampled, width, height, true);
	}

	public static Bitmap rotate(Bitmap bitmap, float degrees, boolean recycleSource) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (recycleSource && rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A square thumbnail of the given side: the photo scaled to cover it, centre cropped.
	 */
	public static Bitmap decodeThumbnail(String path, int size) {
		Bitmap sampled = decodeSampledBitmap(path, size, size);
		if (sampled == null) {
			return null;
		}
		// Scales the shorter side to exactly size, and the longer side is cropped evenly from both
		// ends. For example, a 600x400 sample at size 200 becomes 300x200 and is cut from x=50.
		float scale = (float) size / Math.min(sampled.getWidth(), sampled.getHeight());
		int width = Math.max(size, Math.round(sampled.getWidth() * scale));
		int height = Math.max(size, Math.round(sampled.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
		return Bitmap.createBitmap(scaled, (width - size) / 2, (height - size) / 2, size, size);
	}
}
