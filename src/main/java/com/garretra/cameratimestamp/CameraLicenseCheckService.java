/*
 * A background service that runs a license check once on creation when the network is reachable.
 * The licensed product id reported to its listener is stored in AppPreferences.
 */
package com.garretra.cameratimestamp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.utility.LicenseChecker;
import com.garretra.middletier.utility.LogUtil;
import com.garretra.middletier.utility.NetworkUtils;

public class CameraLicenseCheckService extends Service {
	static String productId="camera_auto_timestamp_001";
	LicenseChecker licenseChecker;
	public CameraLicenseCheckService() {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	LicenseChecker.LicenseListener licenseListener=new LicenseChecker.LicenseListener(){
		public void onResult(String productId) {
			
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AppPreferences.init(this);
    	
    	// If the connectivity check throws, the exception is ignored and the license check still
    	// runs. A confirmed offline state stops the service before any check.
    	try{
	    	if (!NetworkUtils.isConnected(this)){
	    		this.stopSelf();
	    		return;
	    	}
    	} catch (Exception ex){
    	}

		licenseChecker=new LicenseChecker(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		
		licenseChecker.check(new LicenseChecker.LicenseListener(){

			public void onResult(String productId) {
				AppPreferences.setLicensedProduct(CameraLicenseCheckService.this, productId);
			}
			
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the check
		// itself runs only from onCreate.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log("CameraLicenseCheckService", "service stopped");
	}
}
