/*
 * Sets StoragePaths.isDebug and isTrial by comparing the package context string with two decoded
 * values, and may hand off to another installed package. It stops with a finishing dialog when
 * neither flag is set, the signature hash does not match, or the app is debuggable. When isTrial
 * is set, a token pair cached in Preferences admits the user at once; otherwise a progress dialog
 * is shown and a LicenseChecker runs on a worker thread, and LicenseCallback either stores a fresh
 * token and opens CamerasActivity or falls back to the cached token or the failure dialog.
 */
package com.garretra.cameratimestamp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.security.PackageVerifier;
import com.garretra.middletier.security.StringDecoder;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.utility.FileNames;
import com.garretra.middletier.utility.Preferences;
import com.garretra.middletier.utility.TextUtil;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ValidationException;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.UUID;

/**
 * Launch gate. It checks the installer, signature and debuggable flag, then either runs a license
 * check or goes straight to CamerasActivity.
 */
public class EULAActivity extends Activity {

	private static String TAG = "EULAActivity";    
	/**
	 * Static and created in onCreate before the check starts; retryCheck and the callbacks dismiss
	 * or show it and assume it is non-null.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Assigned on the worker thread and reused by retryCheck for repeat checks.
	 */
	private LicenseCheckerCallback licenseCallback;
	// A handler on the UI thread.
	static Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
    private LicenseChecker licenseChecker;
	private AESObfuscator obfuscator;
	
    // show that the service is trying to connect to the licensing server
    private void retryCheck(){
    	// Showing the spinner is posted to uiHandler, and the check is then started again with the
    	// same checker and callback built on the worker thread.
    	uiHandler.post(new Runnable() {
    		public void run() {
    			progressDialog.show();
    		}
    	});
    	licenseChecker.checkAccess(licenseCallback);        
    }

	private static String encryptionKey = "/OrGa96hllxvnMiLcL5D//MhOyk=";
    private boolean hasValidLicense() {    	  
        String token = Preferences.get(this, "EFgtH&ujm", "");    	
        String encryptedToken = Preferences.get(this, "BT%f#$DFojM", "");    	  
	    	  
        if (!TextUtil.isEmpty(token) && !TextUtil.isEmpty(encryptedToken)) {
        	try {
                if(token.equals(obfuscator.unobfuscate(encryptedToken, encryptionKey))){              	
                	return true;
                }
        		
        	} catch(ValidationException ex) {
        		ex.printStackTrace();
        	}  
        }
        
        return false;
    }
    	
    /**
     * The id is ignored, so every code passed to showDialog gets this same dialog. Buy opens the
     * store page and finishes, Cancel finishes, Recheck restarts the check. Back cannot cancel the
     * dialog, and the key listener finishes the activity on any key and consumes it.
     */
    protected Dialog onCreateDialog(int id) {
    	
      Dialog dialog = new AlertDialog.Builder(this)
          .setTitle(StringResources.getString(R.string.license_check_failed))
          .setMessage(StringResources.getString(R.string.license_check_failed_instruction))
          .setPositiveButton(StringResources.getString(R.string.buy), 
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
                    	Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                      startActivity(marketIntent);  
                      EULAActivity.this.finish();
                  }
              })
          .setNegativeButton(StringResources.getString(android.R.string.cancel), 
              new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					EULAActivity.this.finish();
				}	                        	  
              }
          )
          .setNeutralButton(StringResources.getString(R.string.recheck), 
              new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					EULAActivity.this.retryCheck();
				}	                        	  
              }
          )          
          .setCancelable(false)
          .setOnKeyListener(new DialogInterface.OnKeyListener(){

				public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
					EULAActivity.this.finish();
					return true;
				}
			  
          })
          .create();

        return dialog;
    }
    
    /**
     * Handed to the AES helper together with the two device strings; a different salt would stop
     * stored tokens from decrypting.
     */
    private static final byte[] obfuscatorSalt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; 
       
	@Override
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		
		// Both flags are set from string comparisons on the package context string, and everything
		// below branches on them.
		StoragePaths.isDebug=PackageVerifier.getContextString(this).equals(
					StringDecoder.decode( "pbz.nfpraqnccf.pnzrengvzrfgnzc.gevny", 13));
		
		StoragePaths.isTrial=PackageVerifier.getContextString(this).equals(
				StringDecoder.decode( "pbz.nfpraqnccf.pnzrengvzrfgnzc.ceb", 13));
		
		// When isDebug is set and the pro package is installed, the pro app is launched and this
		// activity ends before any layout is built.
		if(StoragePaths.isDebug && FileNames.isPackageInstalled("com.garretra.cameratimestamp.pro", this.getPackageManager())) {			
			this.startActivity(this.getPackageManager().getLaunchIntentForPackage( "com.garretra.cameratimestamp.pro") );
			this.finish();
			return;
		}
		
		// remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // set our layout
        this.setContentView(R.layout.activity_eula);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
        // With neither flag set the dialog is shown and onCreate returns, so no license check
        // runs.
        if(!StoragePaths.isDebug && !StoragePaths.isTrial)
        {
        	MessageDialog messageDialog= new MessageDialog(this);
        	String title = new String(
        		    android.util.Base64.decode("U2VjdXJpdHkgQWxlcnQ=", Base64.DEFAULT));
        	String message = new String(
        		    android.util.Base64.decode("VGhpcyBhcHAgaGFzIGJlZW4gbW9kaWZpZWQh",Base64.DEFAULT));

        	messageDialog.show(title,message,StringResources.getString(android.R.string.ok),
        				new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								EULAActivity.this.finish();
							}
        					
        		});
        	return;
        } else {        
        	// The hash this returns is not used; the check that decides is hasSignature on the
        	// next line.
        	PackageVerifier.getSignatureHash(this);
        	if (!PackageVerifier.hasSignature(this,"kxCaP/lQIm11e2vT7jcwBZ1kN58=")) {
            	MessageDialog messageDialog= new MessageDialog(this);
            	String title = new String(
            		    android.util.Base64.decode("U2VjdXJpdHkgQWxlcnQ=", Base64.DEFAULT));
            	String message = new String(
            		    android.util.Base64.decode("VGhpcyBhcHAgaGFzIGJlZW4gbW9kaWZpZWQh",Base64.DEFAULT));

            	messageDialog.show(title,message,StringResources.getString(android.R.string.ok),
            				new DialogInterface.OnClickListener() {

    							@Override
    							public void onClick(DialogInterface dialog,int which) {
    								EULAActivity.this.finish();
    							}
            					
            		});
        		return;
        	}
        	// Reached only after the signature matched, so a debuggable build is refused even when
        	// signed correctly.
        	if(PackageVerifier.isDebuggable(this)) {
            	MessageDialog messageDialog= new MessageDialog(this);
            	String title = new String(
            		    android.util.Base64.decode("U2VjdXJpdHkgQWxlcnQ=", Base64.DEFAULT));
            	String message = new String(
            		    android.util.Base64.decode("VGhpcyBhcHAgY2Fubm90IGJlIGRlYnVnZ2FibGUh",Base64.DEFAULT));

            	messageDialog.show(title,message,StringResources.getString(android.R.string.ok),
            				new DialogInterface.OnClickListener() {

    							@Override
    							public void onClick(DialogInterface dialog,int which) {
    								EULAActivity.this.finish();
    							}
            					
            		});

        		return;
        	}
        }
        	
        if(StoragePaths.isTrial)
        {
          // The same context string used for the flags is combined with the ANDROID_ID to build
          // the AES helper.
          String deviceId = PackageVerifier.getContextString(this);
          String androidId =
          Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
          obfuscator = new AESObfuscator(obfuscatorSalt,
        		  	deviceId,androidId);
            /*
             * Check the stored token against its encrypted copy
             */
            if(hasValidLicense())
            {
            	Intent i = new Intent(getBaseContext(), CamerasActivity.class);
    	        startActivity(i);
    	        this.finish();
    	        return;
			}    
	        
	        // versionName is shown in the spinner message only; if the lookup fails, an empty
	        // string is shown in its place.
	        PackageInfo packageInfo=null;
			try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 
									PackageManager.GET_ACTIVITIES);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
            progressDialog=new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(this.getString(R.string.app_name) + " " 
            							+ (packageInfo!=null?packageInfo.versionName:""));
            progressDialog.setTitle(this.getString(R.string.loading));
            progressDialog.show();

            // Construct the LicenseCheckerCallback. The library calls this when done.
            
		    new Thread(new Runnable() {
		         public void run() {
		          // Gives this worker thread a message queue before the callback and checker are
		          // created on it.
		          Looper.prepare();
		            
		          licenseCallback= new LicenseCallback();
		           
		        	licenseChecker = new LicenseChecker(EULAActivity.this, new ServerManagedPolicy(
		        			EULAActivity.this, obfuscator ),
			        			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1ManXH0UyWybk64x2Tt82dTiMJ2gG28mE1+e91nYMcBM3tQPg4lq/F8Z9oVy3aBciO+TVKGIDGZPmhGjpwqvPDWE/e5tFrFBGgcFqj6qXOeabGZjdlhmSVKzPc3aOVViyZOeOI1S7j38wUIHU+aDjK3bBbojK/PW4YoXRQ3H8eWscj6FHjUm1FOZUqR8quD9w1JCFE3/1ZwBOk0sj1RjBEpk/xOqdoCLYeDMUMeX63oYmhpgSAn5rsJ3IW4oxBHIkh9uRdnTKPjxCRBkcVDQyjRen4G94Zd95qHqMsABqU92hyqNQPGceLHxDYTmSOyUAW5Od7LcDo7nZaXn1KVSgwIDAQAB");
		        	licenseChecker.checkAccess(licenseCallback);
		          
		         }
		    }).start();        
        }
        else
        {
        	Intent i = new Intent(getBaseContext(), CamerasActivity.class);
	        startActivity(i);
	        this.finish();
        }        
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1856 is handled; results for other codes are ignored.
		if(requestCode==1856)
		{
			if(resultCode==RESULT_OK) {
				
				Intent intent = new Intent();
				// On RESULT_OK the returned intent is assumed non-null and its data URI is passed
				// back to the caller.
				intent.setData(data.getData());
				setResult(RESULT_OK,intent);			
				
				finish();				
			}
			else
			{			
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		}
	}
	
	public void onPause() {
		// On an ordinary pause the checker is kept, so a check that is still running can report
		// back.
		if (this.isFinishing()) {
			// Destroy the licenseChecker to free up memory.
			if (licenseChecker != null) {
				licenseChecker.onDestroy();
			}
		}
		super.onPause();
	}

	private class LicenseCallback implements LicenseCheckerCallback
	{
	         public void allow(final int policyReason) {
	        	// The dismiss is posted to the UI thread, and any exception it throws is ignored.
	        	uiHandler.post(new Runnable() {
		         	public void run() {
		         		try{
		         			progressDialog.dismiss();
		         		}
		         		catch(Exception ex)
		         		{}
		         	}
		         });
	        	
 				if (isFinishing()) {
 					// Don't update UI if Activity is finishing.
 					return;
 				}

	        	// Persist a new token and its encrypted copy
		        String token = UUID.randomUUID().toString();	        	  	  

    	        Preferences.put(EULAActivity.this, "EFgtH&ujm", token);
    	        Preferences.put(EULAActivity.this, "BT%f#$DFojM",  obfuscator.obfuscate(token, encryptionKey));
	            
    	        Intent i = new Intent(getBaseContext(), CamerasActivity.class);
    	        startActivity(i);
    	        EULAActivity.this.finish();
	         }
	         public void dontAllow(final int errorCode) {
	        	 uiHandler.post(new Runnable() {
	 	         	public void run() {
	 	         		try{
	 	         			progressDialog.dismiss();
	 	         		} catch(Exception ex) {}
	 	         	}
	 	        });
	        	if (isFinishing()) {
 					// Don't update UI if Activity is finishing.
 					return;
 				}
 				// Should allow user access.
 				if (errorCode == 291 && hasValidLicense()) {	        		
   	        		Intent i = new Intent(getBaseContext(), CamerasActivity.class);
   	    	        startActivity(i);
   	    	        EULAActivity.this.finish();
 				}
 				else {
 					showDialog(errorCode);
 				}
	        		        	  
	         }

			@Override
			public void applicationError(final int lrReason) {
				uiHandler.post(new Runnable() {
		         	public void run() {
		         		try{
		         			progressDialog.dismiss();
		         		} catch(Exception ex) {}
		         	}
		        });

				if(hasValidLicense())
				{
   	        		Intent i = new Intent(getBaseContext(), CamerasActivity.class);
   	    	        startActivity(i);
   	    	        EULAActivity.this.finish();
				}
				else
					showDialog(lrReason);				
			}
	 }		
}
