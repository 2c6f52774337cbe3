/*
 * Base activity that the app's screens extend to share an optional banner ad and a progress dialog
 * handle. It keeps the ad in step with the activity lifecycle: loadAd creates it, onPause pauses
 * it and destroys it when finishing, and onResume resumes it.
 */
package com.garretra.cameratimestamp;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.trial.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AAActivity extends AppCompatActivity {
    protected AdView adView;
    protected Dialog progressDialog;

    /**
     * Nulls the field after dismissing, so repeated calls do nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds the ad only when StoragePaths.isDebug is true, so adView may stay null and the
     * lifecycle methods check for that. The layout must contain R.id.layoutAds, and the request is
     * marked for the emulator test device.
     */
    protected void loadAd(String unitID) {
        if (StoragePaths.isDebug) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(unitID);

            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutAds);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView!=null) adView.pause();
        if (isFinishing()) {
            if(adView!=null) {
                adView.destroy();
                adView = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView!=null) adView.resume();
    }

}
