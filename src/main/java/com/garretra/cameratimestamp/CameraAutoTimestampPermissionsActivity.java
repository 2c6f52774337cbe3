/*
 * Gates entry to the app detail screen on storage and overlay permissions. onCreate goes straight
 * on when both are held; otherwise a dialog asks first for the storage pair and, if storage is
 * already granted, for overlay access. Storage results come back under request code 700 in
 * onRequestPermissionsResult, which closes the screen on any denial and otherwise moves on to the
 * overlay request. The overlay settings screen returns under code 200 to onActivityResult, which
 * opens the detail screen. Below Android M overlay access counts as held, so only storage can stop
 * the flow there.
 */
package com.garretra.cameratimestamp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class CameraAutoTimestampPermissionsActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_auto_timestamp_permissions);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (hasStoragePermissions()&&hasOverlayPermission(this)){
			startActivity(new Intent(this, CameraAutoTimestampAppDetailActivity.class));
			finish();
		} else {
			// Storage is asked for before overlay. Overlay is requested from here only when
			// storage is already granted; otherwise it is requested after the storage result
			// arrives.
			if(!hasStoragePermissions()){
				MessageDialog dlg = new MessageDialog(this);
				dlg.show(null,StringResources.get(R.string.permissions_needed), StringResources.get(android.R.string.ok),
						new OnClickListener(){
							public void onClick(DialogInterface dialog, int arg1) {
								// The system prompt appears only after the user taps OK on this
								// dialog.
								requestStoragePermissions();
							}
						});
			} else {
				MessageDialog dlg = new MessageDialog(this);
				dlg.show(null,StringResources.get(R.string.permissions_needed), StringResources.get(android.R.string.ok),
						new OnClickListener(){
							public void onClick(DialogInterface dialog, int arg1) {
								requestOverlayPermission(200);
							}
						});
			}
				
		}			
	}
	
	private boolean hasStoragePermissions() {
        // Both permissions must be granted. Before Jelly Bean the read permission is not checked
        // and counts as granted.
        boolean writeExternalStoragePerm = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean readExternalStoragePerm = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            readExternalStoragePerm = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
        return (writeExternalStoragePerm && readExternalStoragePerm);
    }

    /**
     * Requests the app's required storage permissions.
     */
    final void requestStoragePermissions() {
        // Only permissions not yet granted are added, so a user who already allowed read is asked
        // for write alone.
        List<String> perms = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Code 700 is the value that onRequestPermissionsResult matches; any other code would
        // leave the result unhandled.
        ActivityCompat.requestPermissions(this, perms.toArray(new String[0]), 700);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 700: {
                // An empty result array, as when the request is interrupted, closes the screen the
                // same way a denial does.
                if (grantResults.length > 0) {
                    for (int i=0; i<grantResults.length; i++){
                        // A single denied entry finishes the screen without opening the detail
                        // view.
                        if (grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                            finish();
                            return;
                        }
                    }
                    // Request code 200 sends the overlay outcome to onActivityResult. With the
                    // overlay permission already held, the detail screen opens at once.
                    if (!hasOverlayPermission(this)){
                        requestOverlayPermission(200);
                    } else {
                        startActivity(new Intent(this, CameraAutoTimestampAppDetailActivity.class));
                        finish();
                    }
                } else {
                    finish();
                    return;
                }
                return;
            }
        }
    }

    @TargetApi(23)
    private void requestOverlayPermission(int requestCode){
        // Below M nothing is started and no result reaches onActivityResult. Callers reach this
        // only when hasOverlayPermission is false, which cannot happen below M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
            startActivityForResult(intent, requestCode);
        }

    }

    @TargetApi(23)
    private boolean hasOverlayPermission(Context context){
        // Defaults to true so that devices below M, which have no runtime overlay permission, pass
        // the check.
        boolean retval=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retval = Settings.canDrawOverlays(context);
        }
        return retval;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch under code 200 opens the detail screen and finishes, whatever the result
        // code and whether overlay was granted.
        if (requestCode==200){
            if (resultCode== Activity.RESULT_OK){
                if (hasOverlayPermission(this)){
                    startActivity(new Intent(this, CameraAutoTimestampAppDetailActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(this, CameraAutoTimestampAppDetailActivity.class));
                    finish();
                }
            } else {
                startActivity(new Intent(this, CameraAutoTimestampAppDetailActivity.class));
                finish();
            }
        }
    }
}
