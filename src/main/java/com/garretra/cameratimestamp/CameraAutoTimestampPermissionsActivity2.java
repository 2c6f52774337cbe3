/*
 * Asks for storage permissions and then overlay access, with no next screen afterwards.
 * CameraReciver starts it as a new task when storage is missing. onCreate shows a dialog for the
 * first missing permission; when both are held it shows nothing and leaves the screen open.
 * Storage results under code 700 finish the screen on any denial or chain into the overlay
 * request. The overlay result under code 200 reaches an empty onActivityResult, so the screen
 * stays until the user leaves it.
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

public class CameraAutoTimestampPermissionsActivity2 extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_auto_timestamp_permissions);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (!hasStoragePermissions()){
			MessageDialog dlg = new MessageDialog(this);
			dlg.show(null,StringResources.get(R.string.permissions_needed), StringResources.get(android.R.string.ok),
					new OnClickListener(){
						public void onClick(DialogInterface dialog, int arg1) {
							requestStoragePermissions();
						}
					});
		}else if (!hasOverlayPermission(this)){
				MessageDialog dlg = new MessageDialog(this);
				dlg.show(null,StringResources.get(R.string.permissions_needed), StringResources.get(android.R.string.ok),
						new OnClickListener(){
							public void onClick(DialogInterface dialog, int arg1) {
								requestOverlayPermission(200);
							}
						});
		}
	}
	
	private boolean hasStoragePermissions() {
        // Before Jelly Bean only write is checked, and the read flag stays true.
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
        // Only missing permissions go into the request, so when called from the dialog the array
        // holds one or two entries.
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

        // Request code 700 must match the case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, perms.toArray(new String[0]), 700);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 700: {
                // An empty result array finishes the screen the same way a denial does.
                if (grantResults.length > 0) {
                    for (int i=0; i<grantResults.length; i++){
                        // Any single denial closes the screen without asking for overlay.
                        if (grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                            finish();
                            return;
                        }
                    }
                    // After storage is granted, the overlay request follows in the same flow when
                    // that permission is still missing; with it already held, the screen closes.
                    if (!hasOverlayPermission(this)){
                        requestOverlayPermission(200);
                    } else {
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
        // Below M this starts nothing; hasOverlayPermission returns true there, so callers do not
        // reach this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
            startActivityForResult(intent, requestCode);
        }

    }

    @TargetApi(23)
    private boolean hasOverlayPermission(Context context){
        // True below M, where there is no runtime overlay check.
        boolean retval=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retval = Settings.canDrawOverlays(context);
        }
        return retval;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
