package com.garretra.middletier.utility;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File, photo and package helpers of the stamping screens.
 */
public class FileNames {

	public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isSupportedImage(String path) {
		String name = path.toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg");
	}

	/**
	 * The JPEG photos of a folder, newest first; null when the folder can't be listed.
	 */
	public static File[] listPhotoFiles(File dir) {
		File[] photos = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && isSupportedImage(file.getName());
			}
		});
		if (photos != null) {
			Arrays.sort(photos, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
		}
		return photos;
	}

	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static void saveBitmap(String path, Bitmap bitmap, int quality) {
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyDocumentToFile(DocumentFile document, File target, ContentResolver resolver) throws IOException {
		try (InputStream in = resolver.openInputStream(document.getUri());
				OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
	}
}
