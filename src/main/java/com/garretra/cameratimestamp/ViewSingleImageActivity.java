/*
 * Shows one photo full screen. The photoPath extra is a file path, or a document URI string when
 * photoPathUri is true. The photo is decoded once in onCreate on the main thread, sampled to fit
 * the screen size. Pressing back first deletes temp.tmp from the app's files directory.
 */
package com.garretra.cameratimestamp;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.utility.BitmapUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class ViewSingleImageActivity extends AppCompatActivity {

    private String photoPath;
    private int screenWidth;
    private int screenHeight;
    private File tempFile;
    private boolean useUri=false;
    private DocumentFile documentFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_single_image);

        getSupportActionBar().hide();

        // The boolean extra decides how photoPath is read and defaults to a plain path.
        useUri=getIntent().getBooleanExtra("photoPathUri",false);
        photoPath=getIntent().getStringExtra("photoPath");
        if(useUri){
            documentFile= DocumentFile.fromSingleUri(this, Uri.parse(photoPath));
        }
        tempFile=new File(getFilesDir(),"temp.tmp");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight=metrics.heightPixels;
        screenWidth=metrics.widthPixels;

        ImageView imageView=(ImageView)findViewById(R.id.imageView);
        // A failed document read only prints the stack trace, leaving the image view empty.
        if(useUri){
            try {
                Bitmap b=BitmapUtils.decodeSampledDocument(documentFile, getContentResolver(), screenWidth, screenHeight);
                imageView.setImageBitmap(b);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            Bitmap b = BitmapUtils.decodeSampledBitmap(photoPath, screenWidth, screenHeight);
            imageView.setImageBitmap(b);
        }

        // Only when StoragePaths.isDebug is set is a banner added to layoutAds, loaded with the
        // emulator registered as a test device.
        if(StoragePaths.isDebug){
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            LinearLayout layoutAds=(LinearLayout)findViewById(R.id.layoutAds);
            layoutAds.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onBackPressed() {
        // Removes temp.tmp before the default back handling finishes the activity.
        tempFile.delete();
        super.onBackPressed();
    }
}
