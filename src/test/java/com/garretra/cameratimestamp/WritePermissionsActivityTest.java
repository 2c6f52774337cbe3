/*
 * Tests how WritePermissionsActivity handles a granted folder, using FolderDocuments, a documents
 * provider over real folders, and the media store from TestPhotos. grant registers both providers,
 * grants the tree Uri to the app, calls setStampOn(false), builds the activity for one folder and
 * one photo, and then feeds it the picker's result. A grant for the wrong folder must show an
 * error dialog, keep the activity open and leave the photo's bytes unchanged. A grant for the
 * right folder must store that folder, turn on document-Uri use, show a toast, rewrite the photo
 * and finish the activity.
 */
package com.garretra.cameratimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.MediaStore;

import com.garretra.cameratimestamp.model.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritePermissionsActivityTest {

	/**
	 * The authority that FolderDocuments is registered under and that tree Uris are built on.
	 */
	static final String AUTHORITY = "com.garretra.test.documents";

	/** A document tree over plain folders: a document id is the file's absolute path. */
	public static class FolderDocuments extends ContentProvider {
		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Document ids are absolute paths, so the id taken from the Uri is opened directly as
			// a File.
			File document = new File(DocumentsContract.getDocumentId(uri));
			// A Uri ending in /children lists the folder's entries; any other Uri gives one row
			// for the document itself, or no row if it does not exist.
			File[] files = uri.getPath().endsWith("/children") ? document.listFiles()
					: document.exists() ? new File[] { document } : new File[0];
			Arrays.sort(files);
			for (File file : files) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					switch (projection[i]) {
						case Document.COLUMN_DOCUMENT_ID: row[i] = file.getAbsolutePath(); break;
						case Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
						// Every file is typed image/jpeg whatever its name, and every row claims
						// write and create support; unrequested or unknown columns get 0.
						case Document.COLUMN_MIME_TYPE: row[i] = file.isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg"; break;
						case Document.COLUMN_FLAGS: row[i] = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE; break;
						default: row[i] = 0;
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The mode string, such as "rw", is turned into open flags by parseMode and then
			// applied to the file at the id's path.
			return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		/** Creates, renames and deletes documents as DocumentsContract asks. */
		public Bundle call(String method, String arg, Bundle extras) {
			// DocumentsContract's create, rename and delete helpers send the target Uri under
			// "uri", and they read the resulting document's Uri from the returned Bundle.
			Uri uri = extras.getParcelable("uri");
			File file = new File(DocumentsContract.getDocumentId(uri));
			if (method.equals("android:createDocument")) {
				// For create, the Uri names the parent folder and the display name gives the new
				// file's name; if a file with that name already exists, createNewFile leaves it as
				// it is.
				file = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
				try {
					file.createNewFile();
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			} else if (method.equals("android:renameDocument")) {
				// A rename keeps the file in its parent folder and changes only its name.
				File renamed = new File(file.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
				file.renameTo(renamed);
				file = renamed;
			} else if (method.equals("android:deleteDocument")) {
				file.delete();
			}
			Bundle out = new Bundle();
			// The answer is built on the request's tree with the final path as its id; after a
			// delete it names the removed file.
			out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, file.getAbsolutePath()));
			return out;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private WritePermissionsActivity grant(File granted, File photoFolder, File photo) {
		Application app = RuntimeEnvironment.getApplication();
		// The providers, the permission and the preferences are all put in place before setup()
		// takes the activity through its creation.
		Robolectric.setupContentProvider(FolderDocuments.class, AUTHORITY);
		Robolectric.setupContentProvider(TestPhotos.MediaStoreImages.class, MediaStore.AUTHORITY);
		Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, granted.getAbsolutePath());
		app.grantUriPermission(app.getPackageName(), tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		AppPreferences.init(app);
		AppPreferences.setStampOn(false);

		WritePermissionsActivity activity = Robolectric.buildActivity(WritePermissionsActivity.class,
				new Intent().putExtra(WritePermissionsActivity.EXTRA_SELECTED_DIRECTORY, photoFolder.getAbsolutePath())
						.putExtra(WritePermissionsActivity.EXTRA_IMAGE_PATH, photo.getAbsolutePath())).setup().get();
		// Passes the picker's result straight to the activity: the tree Uri with read and write
		// flags, under the activity's directory request code.
		activity.onActivityResult(WritePermissionsActivity.directoryRequestCode, Activity.RESULT_OK, new Intent().setData(tree)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		return activity;
	}

	@Test
	public void theGrantMustNameThePhotoFolderThenItIsStoredAndThePhotoStamped() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard");
		File other = new File(root, "Music");
		File camera = new File(root, "DCIM");
		// rows is static, so clearing it keeps rows from other tests out of this one.
		TestPhotos.MediaStoreImages.rows.clear();
		// Music holds a media-store photo too, so the wrong grant points at a real folder with
		// images in it.
		TestPhotos.MediaStoreImages.add(TestPhotos.jpeg(other, "song.jpg", "2024:05:01 10:00:00"));
		File photo = TestPhotos.jpeg(camera, "IMG_1.jpg", "2024:05:01 10:00:00");
		TestPhotos.MediaStoreImages.add(photo);
		// The original bytes show later whether the photo was rewritten.
		byte[] original = Files.readAllBytes(photo.toPath());

		// The first grant is for Music, while the chosen folder is DCIM.
		WritePermissionsActivity wrong = grant(other, camera, photo);
		assertEquals("That is not the chosen folder.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(wrong.isFinishing());
		assertTrue(Arrays.equals(original, Files.readAllBytes(photo.toPath())));

		// Listed first and not in the media store yet, so its path is unknown and IMG_1 decides.
		TestPhotos.jpeg(camera, "A_new.jpg", null);
		WritePermissionsActivity right = grant(camera, camera, photo);
		// The stored folder is the path of the granted DCIM tree.
		assertEquals(camera.getAbsolutePath(), AppPreferences.getCameraFolder());
		assertTrue(AppPreferences.isUseDocumentUri());
		assertEquals("Timestamp added.", ShadowToast.getTextOfLatestToast());
		// Changed bytes show that the photo was rewritten through the right grant.
		assertFalse(Arrays.equals(original, Files.readAllBytes(photo.toPath())));
		assertTrue(right.isFinishing());
	}
}
