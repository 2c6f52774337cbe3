/*
 * Reacts to a new camera picture by stamping it with a timestamp or by handing it to
 * CameraService. onReceive returns early on newer SDKs, when auto timestamp is off, or when
 * storage permission is missing. It then resolves the image path from the intent's content URI or
 * from the newest image in the media store, skips non-JPEG files, and checks that the image folder
 * matches the remembered writable camera folder. In direct mode it stamps at once. Otherwise it
 * starts CameraService with the path, or stamps the picture and restarts the service when the
 * folder changed.
 */
package com.garretra.cameratimestamp;

import android.support.v4.provider.DocumentFile;
import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.cameratimestamp.utility.TimestampProcessor;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.utility.FileNames;
import com.garretra.middletier.utility.FontUtils;
import com.garretra.middletier.utility.Preferences;
import com.garretra.middletier.utility.ToastUtils;

import java.io.File;

public class CameraReciver extends BroadcastReceiver {
	private String logTag="CameraReciver";

	/**
	 * Scans every running service for CameraService by class name; the answer decides below
	 * whether the service is started with the photo path.
	 */
	private boolean isServiceRunning(Context context){
		ActivityManager manager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service:manager.getRunningServices(Integer.MAX_VALUE)){
			if (CameraService.class.getName().equals(service.service.getClassName())){
				return true;
			}
		}
		return false;
	}


	/**
	 * Write permission is always required, and read permission is also required from Jelly Bean
	 * on.
	 */
	private boolean hasStoragePermission(Context context){
		boolean hasStoragePermission= ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
				hasStoragePermission=false;
			}
		}
		return hasStoragePermission;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// At or above the detail activity's sdkThreshold, this receiver does nothing.
		if (Build.VERSION.SDK_INT >= CameraAutoTimestampAppDetailActivity.sdkThreshold) {
			return;
		}

		AppPreferences.init(context);
		boolean is_active=AppPreferences.isAutoTimestampEnabled();
		if (!is_active){
			return;
		}

		if (!hasStoragePermission(context)){
			// Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK. This
			// picture is dropped, not queued.
			Intent permissionsIntent=new Intent(context, CameraAutoTimestampPermissionsActivity2.class);
			permissionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(permissionsIntent);
			return;
		}

		// Stamp settings are loaded from the database once and kept in the shared static cache,
		// and only when the stored settings version is 1000 or higher.
		if (TimestampProcessor.cachedSettings==null){
			if (AppPreferences.getSettingsVersion()>=1000){
				TimestampProcessor.cachedSettings=new TimestampDatabaseHelper(context).getAllStamps();
			}
		}

		String imagePath= null;
		Cursor cursor=null;
		try{
			String[] projection = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(intent.getData(), projection, null, null, null);
		} catch (Exception ex){
			// A failed query is only shown as a toast; the cursor stays null, so the media store
			// fallback below runs.
			Toast.makeText(context, StringResources.get(R.string.error)+": "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}


		// The first row's DATA column gives the file path; an empty cursor leaves imagePath null.
		if (cursor!=null){
			if(cursor.moveToFirst()){
				int column_index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				imagePath=cursor.getString(column_index_data);
			}
			cursor.close();
		} else {
			// With no cursor from the intent URI, the newest image is used. Sorting by DATE_ADDED
			// descending with LIMIT 1 appended to the sort order returns one row.
			String[] projection = { MediaStore.Images.Media.DATE_ADDED,
					MediaStore.Images.Media.DATA};
			cursor= context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media.DATE_ADDED +" DESC LIMIT 1");
			if (cursor==null){
				Toast.makeText(context, StringResources.get(R.string.error)+": Cursor is null", Toast.LENGTH_LONG).show();
				return;
			}
			int column_index_folder_name = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);

			if (cursor.moveToFirst()) {
				imagePath = cursor.getString(column_index_folder_name);
			}

			cursor.close();
		}
		if (imagePath==null){
			Toast.makeText(context, StringResources.get(R.string.error)+": "+ StringResources.get(R.string.no_image_path), Toast.LENGTH_LONG).show();
			return;
		}

		File imageFile=new File(imagePath);
		String ext=FileNames.getExtension(imageFile.getName());
		String lowercaseExt=ext.toLowerCase();
		// Only names ending in jpg or jpeg, in any letter case, go on; every other file is ignored
		// silently.
		boolean isJpeg=lowercaseExt.equalsIgnoreCase("jpg")||lowercaseExt.equalsIgnoreCase("jpeg");
		if (!isJpeg){
			return;
		}

		//retrieve saved folder

		boolean need_to_change_folder=true;
		boolean write_permission = false;
		// When a document tree URI is in use, the saved folder counts as writable only if that
		// tree exists and can be written.
		if (AppPreferences.isUseDocumentUri()){
			DocumentFile df = DocumentFile.fromTreeUri(context, Uri.parse(AppPreferences.getDocumentUri()));

			if (df.exists()&&df.canWrite())
				write_permission=true;
		} else {
			write_permission=true;
		}
		String kitkatRoot=AppPreferences.getCameraFolder();
		File flaggedFile = new File(kitkatRoot);
		File imgDir=imageFile.getParentFile();
		// The folder is kept only if it is writable, non-empty and exactly equal to the image's
		// parent. For example, a camera folder of /a/DCIM with an image in /a/DCIM/Camera still
		// counts as a change.
		if (write_permission&&!AppPreferences.getCameraFolder().isEmpty()){
			if (flaggedFile.getAbsolutePath().equals(imgDir.getAbsolutePath())){
				need_to_change_folder=false;
			}
		}
		if (need_to_change_folder){
			// On KitKat a folder outside primary external storage leads to a message dialog, and
			// the picture is skipped.
			if ((Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT)&&isOutsideExternalStorage(
					imgDir)){
				Intent msgIntent=new Intent(context, DialogActivity.class);
				msgIntent.putExtra(DialogActivity.EXTRA_TITLE, StringResources.get(R.string.app_name_auto_timestamp));
				msgIntent.putExtra(DialogActivity.EXTRA_MESSAGE, StringResources.get(R.string.kitkat_sdcard_message));
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(msgIntent);
				return;
			} else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
				// From Lollipop on, such a folder is sent to WritePermissionsActivity along with
				// the folder and the image path, and this picture is not stamped here.
				if (isOutsideExternalStorage(
						imgDir)){
					String directoryPath=imgDir.getAbsolutePath();
					Intent permIntent=new Intent(context, WritePermissionsActivity.class);
					permIntent.putExtra(WritePermissionsActivity.EXTRA_SELECTED_DIRECTORY, directoryPath);
					permIntent.putExtra(WritePermissionsActivity.EXTRA_IMAGE_PATH, imagePath);
					permIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(permIntent);
					return;
				}
			}

			// The new folder is stored as a plain path, and the document URI flag is cleared.
			AppPreferences.setDirectory(imgDir.getAbsolutePath());
			AppPreferences.setUseDirectoryUri(false);
		}

		if (AppPreferences.isDirectMode()){
			String lastProcessed= Preferences.get(context, "lastProcessed","");
			// A missing time defaults to 0, so the first picture never falls inside the repeat
			// window.
			long time=Long.parseLong(Preferences.get(context,"lastProcessedTime","0"));

			// The same path within 5000 ms of the last stamp is skipped. For example, a repeat
			// after 3000 ms returns here, while one after 6000 ms is stamped again.
			if (lastProcessed.equals(imagePath)&&(System.currentTimeMillis()-time)<5000){
				return;
			}

			Typeface typeface;
			// The configured font is loaded and stored before stamping, falling back to the
			// default typeface.
			typeface= FontUtils.loadTypeface(context.getAssets(), AppPreferences.getFontName(), Typeface.DEFAULT);
			AppPreferences.setTypeface(typeface);

			int result=TimestampProcessor.stamp(imagePath, false, false, context, AppPreferences.getTimestampSettings()).getIndex();
			// Result indexes 4 and 8 both count as success; 8 also brings the warning that the
			// city name is unavailable.
			if (result==4||result==8){
				try{
					/*ask the media scanner to rescan the stamped file*/
					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					File file = new File(imagePath);
					Uri contentUri = Uri.fromFile(file);
					scanIntent.setData(contentUri);
					context.sendBroadcast(scanIntent);
				}catch (Exception ex){

				}

				if (result==8){
					ToastUtils.showColored(context, StringResources.get(R.string.city_name_unavailable), Color.RED, Toast.LENGTH_LONG);
				} else {
					Toast.makeText(context, StringResources.get(R.string.timestamp_added),
							Toast.LENGTH_SHORT).show();
				}
				// Path and time are recorded only on success, and they feed the repeat check
				// above.
				Preferences.put(context, "lastProcessed", imagePath);
				Preferences.put(context, "lastProcessedTime", ""+System.currentTimeMillis());
				CameraService.incrementPicturesCount(context);
				if (AppPreferences.isTrial()&&AppPreferences.isTrialLimited()){
					int trialPicturesProcessed = CameraService.incrementTrialPicturesCount(context);
					// A limited trial ends once five stamped pictures are counted. The typeface
					// then resets, and an open detail screen is flagged to reload.
					if (trialPicturesProcessed>=5){
						//trial ended
						AppPreferences.endTrial();
						AppPreferences.setTypeface(Typeface.DEFAULT);

						if (CameraAutoTimestampAppDetailActivity.isActive()){
							CameraAutoTimestampAppDetailActivity.setReloadOnResume(true);
						}

						Intent msgIntent=new Intent(context, DialogActivity.class);
						msgIntent.putExtra(DialogActivity.EXTRA_TITLE, StringResources.get(R.string.app_name_auto_timestamp));
						msgIntent.putExtra(DialogActivity.EXTRA_MESSAGE, StringResources.get(R.string.try_ends_message));
						msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(msgIntent);
					}
				}
			} else {
				Toast.makeText(context, StringResources.get(R.string.fail_add_timestamp), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// When the service is not running, it is started with the photo path in the intent.
		if (!isServiceRunning(context)){
			Intent serviceIntent=new Intent(context, CameraService.class);
			serviceIntent.putExtra("photoPath", imagePath);
			context.startService(serviceIntent);
		} else {
			// With the service running, this receiver stamps only when the folder changed; a
			// matching folder does nothing here.
			if (need_to_change_folder){
				Typeface typeface;
				typeface= FontUtils.loadTypeface(context.getAssets(), AppPreferences.getFontName(), Typeface.DEFAULT);
				AppPreferences.setTypeface(typeface);
				int result=TimestampProcessor.stamp(imagePath, false, false, context, AppPreferences.getTimestampSettings()).getIndex();
				if (result==4||result==8){
					try{
						/*ask the media scanner to rescan the stamped file*/
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						File file = new File(imagePath);
						Uri contentUri = Uri.fromFile(file);
						scanIntent.setData(contentUri);
						context.sendBroadcast(scanIntent);
					}catch (Exception ex){

					}

					if (result==8){
						ToastUtils.showColored(context, StringResources.get(R.string.city_name_unavailable), Color.RED, Toast.LENGTH_LONG);
					} else {
						Toast.makeText(context, StringResources.get(R.string.timestamp_added),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, StringResources.get(R.string.fail_add_timestamp), Toast.LENGTH_SHORT).show();
				}
				Intent serviceIntent=new Intent(context, CameraService.class);
				// The service is started again only if stopService reports that it was running.
				if (context.stopService(serviceIntent))
					context.startService(serviceIntent);
			}

		}
	}

	private boolean isOutsideExternalStorage(File dir){
		File exd=Environment.getExternalStorageDirectory();
		String exPath=exd.getAbsolutePath();
		String sdkPath=dir.getAbsolutePath();
		// Containment is a substring test on absolute paths, so any path that contains the
		// external storage path counts as inside.
		return !sdkPath.contains(exPath);
	}
}
