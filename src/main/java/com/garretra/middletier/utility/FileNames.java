/*
 * Static helpers for the stamping screens. They list and pick JPEG photos in a folder, copy bytes
 * between files, documents and streams, read text, and map a document Uri to its MediaStore path
 * or id by display name. The listing methods rest on isSupportedImage, and every copy method goes
 * through copy.
 */
package com.garretra.middletier.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Scanner;

/**
 * File, photo and package helpers of the stamping screens.
 */
public class FileNames {

	public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, so that exception
			// is the "not installed" answer.
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isSupportedImage(String path) {
		// Only the extension counts, and case is ignored. "IMG.JPG" and "a.jpeg" pass, while
		// "a.png" and a bare "jpg" do not.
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
					// The arguments are swapped so that the largest lastModified comes first.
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
		// A write failure is only printed, so the caller learns nothing about it.
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyDocumentToFile(DocumentFile document, File target, ContentResolver resolver) throws IOException {
		try (InputStream in = resolver.openInputStream(document.getUri());
				OutputStream out = new FileOutputStream(target)) {
			copy(in, out);
		}
	}

	public static void copyToDocument(File source, DocumentFile document, ContentResolver resolver) throws IOException {
		try (InputStream in = new FileInputStream(source);
				OutputStream out = resolver.openOutputStream(document.getUri())) {
			copy(in, out);
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// Loops until read returns -1 at the end of the stream. With a non-empty buffer, read
		// never returns 0.
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
	}

	/** The newest photo of a folder, or null when it holds none. */
	public static File findFirstPhoto(File dir) {
		File[] photos = listPhotoFiles(dir);
		return photos == null || photos.length == 0 ? null : photos[0];
	}

	public static boolean isSameFile(File a, File b) {
		// Compares absolute paths as text, so paths that reach the same file through a link or a
		// ".." count as different.
		return a.getAbsolutePath().equals(b.getAbsolutePath());
	}

	public static String readFileText(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			return readText(in);
		}
	}

	/** All the UTF-8 text of a stream. */
	public static String readText(InputStream in) {
		Scanner scanner = new Scanner(in, "UTF-8");
		// The \A delimiter matches only at the start of the input, so next returns the whole
		// stream as one token. An empty stream gives "".
		return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
	}

	/** The text after the last dot of a file name, or "" when it has none. */
	public static String getExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// For example, "a.tar.gz" gives "gz" and "a." gives "".
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	public static String getMimeType(String fileName) {
		// This is null when the platform map doesn't know the extension.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName).toLowerCase());
	}

	/** The file path of the image that a document names, from MediaStore; "" while it isn't indexed. */
	public static String resolvePath(Uri document, Context context) {
		String path = queryImage(MediaStore.Images.Media.DATA, documentName(document), context);
		return path == null ? "" : path;
	}

	/** The MediaStore id of the image that a document names, or null. */
	public static String resolveMediaId(Uri document, Context context) {
		return queryImage(MediaStore.Images.Media._ID, documentName(document), context);
	}

	private static String documentName(Uri document) {
		String id = DocumentsContract.getDocumentId(document);
		// Keeps the text after the last "/" or ":" of the document id. For example,
		// "primary:DCIM/Camera/a.jpg" gives "a.jpg". An id with neither character is kept whole.
		return id.substring(Math.max(id.lastIndexOf('/'), id.lastIndexOf(':')) + 1);
	}

	static String queryImage(String column, String displayName, Context context) {
		try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { column }, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { displayName }, null)) {
			// Matches by display name only, so when two images share a name the first row returned
			// wins. No row gives null.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}
}
