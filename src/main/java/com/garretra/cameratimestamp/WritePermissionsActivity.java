/*
 * Gets persistent write access to a photo directory through the storage access framework and
 * checks that the tree the user granted is the expected directory. onCreate reads the expected
 * directory and an optional image path from the intent extras and shows an instruction dialog
 * naming the directory. onActivityResult takes the persistable grant and checks that the tree
 * exists and is readable and writable. It then finds the tree's real location from the parent of a
 * file inside it, or, for an empty tree, of a probe JPEG it writes there. On a match it saves the
 * directory and tree URI, restarts CameraService if it was running, stamps the pending image and
 * finishes; otherwise it offers a retry dialog.
 */
package com.garretra.cameratimestamp;

import android.support.v4.provider.DocumentFile;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.utility.TimestampProcessor;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.ConfirmDialog;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.utility.FontUtils;
import com.garretra.middletier.utility.FileNames;
import com.garretra.middletier.utility.MediaUtils;
import com.garretra.middletier.utility.DialogUtils;
import com.garretra.middletier.utility.ToastUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.UUID;

public class WritePermissionsActivity extends Activity {
	/**
	 * The only request code onActivityResult acts on; results for any other code are ignored.
	 */
	static int directoryRequestCode = 1003;
	public static String EXTRA_SELECTED_DIRECTORY = "SELECTED_DIRECTORY";
    public static String EXTRA_IMAGE_PATH = "IMAGE_PATH";
	/**
	 * Full expected path, compared with the parent of a resolved file; directoryPath is trimmed
	 * afterwards for display only.
	 */
	private File selectedDirectory;
    private String imagePath;
	private String directoryPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_auto_timestamp_permissions);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		AppPreferences.init(this);
		// The launching intent must carry EXTRA_SELECTED_DIRECTORY, since the path is dereferenced
		// immediately.
		directoryPath = getIntent().getExtras().getString(EXTRA_SELECTED_DIRECTORY);
		selectedDirectory = new File(directoryPath);

        // May be null, in which case a matching directory is saved without stamping anything.
        imagePath = getIntent().getExtras().getString(EXTRA_IMAGE_PATH);

		// The search is case-insensitive, but the substring keeps the original case:
		// "/storage/emulated/0/DCIM/Camera" gives index 19, so the dialog shows "DCIM/Camera".
		// Without "/dcim/" the full path is shown.
		int x = directoryPath.toLowerCase().indexOf("/dcim/");
		if (x >= 0) {
			directoryPath = directoryPath.substring(x+1);
		}

		showDirectoryDialog();
	}

	final void showDirectoryDialog(){
		View layout2 = View.inflate(this, R.layout.photo_directory_selection2, null);
		TextView text1 = (TextView)layout2.findViewById(R.id.textViewSelect_directory_step3);
		String tempstr2 = StringResources.get(R.string.select_directory_step3);
		// The "xxxxx" placeholder in the step text is replaced by the trimmed path.
		tempstr2 = tempstr2.replace("xxxxx", directoryPath);
		text1.setText(tempstr2);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(StringResources.get(R.string.app_name_auto_timestamp));

		builder.setCancelable(true);
		builder.setView(layout2);
		final AlertDialog dialog1 = builder.create();
		dialog1.show();
		DialogUtils.tintDialog(dialog1, getResources().getColor(R.color.emerald_color));
		Button buttonOK = (Button)layout2.findViewById(R.id.buttonOK);
		// The OK button's handling is in DialogOkListener, which receives this activity and the
		// dialog.
		buttonOK.setOnClickListener(new DialogOkListener(this, dialog1));
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		if (requestCode == directoryRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Uri directoryUri = null;
				if (resultData != null) {
					directoryUri = resultData.getData();
					// Only the read and write grant bits of the result flags are kept, since those
					// are what takePersistableUriPermission accepts.
					int takeFlags = resultData.getFlags()
		    				& (Intent.FLAG_GRANT_READ_URI_PERMISSION
		    				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		    		try {
		    			// If the grant fails, the method returns after the toast and no preference
		    			// is written.
		    			getContentResolver().takePersistableUriPermission(directoryUri,		    					takeFlags);
		    		} catch (Exception permissionException) {
		    			Toast.makeText(this,
		    					R.string.permission_not_granted,
		                        Toast.LENGTH_LONG).show();
		    			return;
		    		}
		    		try {
		    			DocumentFile selectedDirectoryDF =
		    					 DocumentFile.fromTreeUri(this, directoryUri);
		    			if (!selectedDirectoryDF.exists()) {
		    				Toast.makeText(this,
		        					R.string.directory_not_exist,
		                            Toast.LENGTH_LONG).show();
		    			} else
		    			if (!selectedDirectoryDF.canRead()
		    					|| !selectedDirectoryDF.canWrite()) {
		    				Toast.makeText(this,
		        					R.string.directory_cant_write,
		                            Toast.LENGTH_LONG).show();
		    			} else {
		    				// Each entry that resolves to a path ends the method in either branch;
		    				// entries that throw are printed and skipped.
		    				DocumentFile[] fileArray = selectedDirectoryDF.listFiles();
                            // The first existing file whose path resolves decides whether the right directory was picked
                            for (DocumentFile aFileArray : fileArray) {
                                try {
                                    DocumentFile file = aFileArray;
                                    String path = FileNames.resolvePath(file.getUri(), this);
                                    // Not indexed yet: its path is unknown, so the next entry decides.
                                    if (path.equals(""))
                                        continue;

                                    File f = new File(path);
                                    File selectedDir = f.getParentFile();
                                    // File.equals compares path strings, so the grant counts as
                                    // correct only if the resolved parent is spelled exactly like
                                    // the expected path.
                                    if (selectedDirectory.equals(selectedDir)) {
                                        AppPreferences.setDirectory(selectedDir.getAbsolutePath());
                                        AppPreferences.setDirectoryUri(directoryUri.toString());
                                        AppPreferences.setUseDirectoryUri(true);

                                        if ((AppPreferences.isAutoTimestampEnabled() == true)
                                                && (AppPreferences.isPaused() == false)) {
                                            Intent intent2 = new Intent(
                                                    WritePermissionsActivity.this,
                                                    CameraService.class);
                                            // stopService returns true only when the service was
                                            // running, so it is restarted only in that case and
                                            // then reads the new directory settings.
                                            if (stopService(intent2)) {
                                                startService(intent2);
                                            }
                                        }

                                        if (imagePath != null) {
                                            addTimestamp();
                                        }
                                        // Finishing here also ends the loop, so later entries are
                                        // not checked.
                                        finish();
                                        return;
		    						} else {
			    						// Retry and cancel handling belongs to the two listeners;
			    						// the method returns without saving anything.
			    						ConfirmDialog pd = new ConfirmDialog(this);
		    				            pd.show(null, StringResources.get(R.string.wrong_directory),
		    							StringResources.get(R.string.try_again),
		    							StringResources.get(android.R.string.cancel), new WrongDirectoryRetryListener(this), new WrongDirectoryCancelListener(this));
		    				            return;
		    						}
		    					} catch (Exception e) {
		    						// A failure on one entry falls through to the next, and the
		    						// probe is written only if no entry decided the outcome.
		    						e.printStackTrace();
		    					}
		    				}
                            // No usable file in the directory: write a probe image to find out where the tree points
                            DocumentFile file = selectedDirectoryDF.createFile("image/jpg", UUID.randomUUID().toString()+".jpg");
		    				Uri fileUri = file.getUri();
		    				OutputStream out = getContentResolver().openOutputStream(fileUri);
		    				// A bundled drawable is compressed at JPEG quality 90 just to give the
		    				// probe real content.
		    				Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stamp);
		    				temp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.close();

                            String path = FileNames.resolvePath(file.getUri(), this);
                            int count = 0;
                            // The path can stay empty until the new file is indexed. The lookup is
                            // retried once a second: six lookups in all, about five seconds of
                            // sleeping on this thread, then the probe is deleted and an error
                            // dialog shows.
                            while (path.equals("")) {
                                if (count >= 5) {
                                    file.delete();
                                    MessageDialog dialogs = new MessageDialog(this);
                                    dialogs.show(StringResources.get(R.string.error),
                                            StringResources.get(R.string.select_directory_error),
                                            StringResources.get(android.R.string.ok));
                                    return;
                                }
                                Thread.sleep(1000);
                                path = FileNames.resolvePath(file.getUri(), this);
                                count++;
                            }
                            // From here the probe's parent decides the outcome, the same way an
                            // existing file's parent does in the loop above.
                            File newFile = new File(path);
                                    File selectedDir = newFile.getParentFile();
                                    if (selectedDirectory.equals(selectedDir)) {
                                        AppPreferences.setDirectory(selectedDir.getAbsolutePath());
                                        AppPreferences.setDirectoryUri(directoryUri.toString());
                                        AppPreferences.setUseDirectoryUri(true);

                                        if ((AppPreferences.isAutoTimestampEnabled() == true)
                                                && (AppPreferences.isPaused() == false)) {
                                            Intent intent2 = new Intent(
                                                    WritePermissionsActivity.this,
                                                    CameraService.class);
                                            if (stopService(intent2)) {
                                                startService(intent2);
                                            }
                                        }

                                        // The probe document is deleted, and the media store row
                                        // found by its file name is deleted too, so no entry for
                                        // it remains after the check.
                                        file.delete();
                                        String photoID = null;
                                        photoID = MediaUtils.getImageId(newFile.getName(), this);
                                        if (photoID != null) {
                                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    Long.parseLong(photoID));
                                            // The row is only removed when MediaUtils.getImageId
                                            // returns an id for the probe's name.
                                            getContentResolver().delete(uri, null, null);
                                        }


                                        if (imagePath != null) {
                                            addTimestamp();
                                        }
                                        finish();
                                    } else {
                                        // On a mismatch the probe is cleaned up the same way
                                        // before the retry dialog is shown.
                                        file.delete();
                                        String photoID = null;
                                        photoID = MediaUtils.getImageId(newFile.getName(), this);
                                        if (photoID != null) {
                                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    Long.parseLong(photoID));
                                            getContentResolver().delete(uri, null, null);
                                        }

                                        ConfirmDialog pd = new ConfirmDialog(this);
                                        pd.show(null, StringResources.get(R.string.wrong_directory),
                                                StringResources.get(R.string.try_again),
                                                StringResources.get(android.R.string.cancel), new TestFileRetryListener(this), new TestFileCancelListener(this));
                                        return;
                                    }
		    			        }
		    		} catch (Exception e) {
		    			// Any exception from listing, writing, sleeping or resolving ends in the
		    			// generic directory-selection error dialog.
		    			e.printStackTrace();
		    			new MessageDialog(this).show(StringResources.get(R.string.error),
		    					StringResources.get(R.string.select_directory_error),
		    					StringResources.get(android.R.string.ok));
		    		}
		    	}
			} else {
	            // Reached when the picker returns anything other than RESULT_OK, for example when
	            // it is cancelled.
	            Toast.makeText(this,
	                    R.string.permission_not_granted,
	                    Toast.LENGTH_LONG).show();
	        }
		}
	}

    /**
     * The chosen font is loaded into AppPreferences before stamping, falling back to the default
     * typeface.
     */
    private void addTimestamp() {
        AppPreferences.setTypeface(
                FontUtils.loadTypeface(getAssets(), AppPreferences.getFontName(), Typeface.DEFAULT));

        // Stamps the file at imagePath using the saved timestamp settings; the returned result is
        // reduced to an integer index.
        int successCode = TimestampProcessor.stamp(
                imagePath, false, false, this,
                AppPreferences.getTimestampSettings()).getIndex();
        // 4: stamped, 8: stamped without the city name
        if ((successCode == 4)
                || (successCode
                == 8)) {
            // A media scanner broadcast for the stamped file makes it be scanned again; any
            // failure to send it is ignored.
            try {
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(imagePath));
                intent.setData(uri);
                sendBroadcast(intent);
            } catch (Exception e) {

            }
            if (successCode
                    == 8) {
                // The stamp was written, but the missing city name is reported with a red toast.
                ToastUtils.showColored(this,
                        StringResources.get(R.string.city_name_unavailable),
                        Color.RED, Toast.LENGTH_LONG);
            } else {
                Toast.makeText(this,
                        StringResources.get(R.string.timestamp_added),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Every other result code counts as a failure.
            Toast.makeText(this,
                    StringResources.get(R.string.fail_add_timestamp),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
