/*
 * Shows the photos of one folder full screen in a swipeable pager, with a thumbnail strip that
 * slides in and out, and lets the user stamp the current photo by hand. The add button runs
 * AddTimetampTask, which writes a stamped copy to a temp file or a temp document while paging is
 * locked. photoOK then swaps that copy in for the original, or photoCancel discards it, and both
 * unlock paging. The folder, a document-tree flag and URI, and the starting page come in as intent
 * extras. finish deletes leftover temp copies and returns RESULT_OK only when the last photoOK
 * succeeded.
 */
package com.garretra.cameratimestamp;

import android.support.v4.provider.DocumentFile;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.cameratimestamp.utility.TimestampProcessor;
import com.garretra.middletier.encoding.FileNameEncoder;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.ui.OneTimeDialog;
import com.garretra.middletier.utility.FileNames;
import com.garretra.middletier.utility.FileUtils;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.LogUtil;
import com.garretra.middletier.utility.FontUtils;
import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.lucasr.twowayview.TwoWayView;

public class ManualTimestampActivity extends Activity {
    static String TAG = "ManualTimestampActivity";
    private PhotoPagerAdapter photoPagerAdapter;
    ExtendedViewPager viewPager;
    TwoWayView galleryList;
    /**
     * Stays null when the folder has no photos; both adapters treat null as zero items.
     */
    ArrayList<File> photoFiles;
    boolean galleryVisible = false;
    int screenWidth;
    int screenHeight;
    ImageButton addButton, okButton, cancelButton;
    ProgressBar progressBar;
    /**
     * A private subfolder whose name is the encoded folder path plus "ManualTimestamp", so each
     * source folder gets its own temp area.
     */
    File tempDir;
    /**
     * tempFile holds the pending stamped copy in folder mode and tempDocument holds it in document
     * mode; each run of the task replaces the one for its mode.
     */
    File tempFile;
    DocumentFile tempDocument;
    int thumbWidth;
    private String directory;
    private boolean directoryUseUri = false;
    private String directoryUri;
    private DocumentFile directoryDocument;
    /**
     * The page to open on, later updated to the page in view when the gallery opens or a thumbnail
     * is picked.
     */
    int currentItem = 0;
    private ThumbnailAdapter thumbAdapter;
    LinearLayout taskBar;
    /**
     * Set by each photoOK to its own outcome; finish reads it to choose the activity result.
     */
    private boolean timestampAdded = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_manual_timestamp);
        AppPreferences.init(this);
        this.timestampAdded = false;
        addButton = (ImageButton)this.findViewById(R.id.buttonAddTimestamp);
        okButton = (ImageButton)this.findViewById(R.id.buttonOK);
        cancelButton = (ImageButton)this.findViewById(R.id.buttonCancel);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        progressBar = (ProgressBar)this.findViewById(R.id.waitProgressBar);
        progressBar.setVisibility(View.GONE);

        // getExtras() is dereferenced directly, so the launching intent must carry extras;
        // directoryUri is parsed only when directoryUseUri is true.
        directory = this.getIntent().getExtras().getString("directory");
        directoryUseUri = this.getIntent().getBooleanExtra("directoryUseUri", false);
        directoryUri = this.getIntent().getExtras().getString("directoryUri");
        if(directoryUseUri){
            directoryDocument = DocumentFile.fromTreeUri(this, Uri.parse(directoryUri));
        }
        // The folder path is passed through FileNameEncoder, because it contains separators and
        // can't be used as a single name.
        tempDir = new File(this.getFilesDir(), FileNameEncoder.encode( directory + "ManualTimestamp"));
        if(! tempDir.exists())
            tempDir.mkdir();
        // Thumbnails are decoded into a square of 75 dp, for example 150 px at a density of 2.0.
        thumbWidth = (int) BitmapUtils.dpToPx(75, this);
        LogUtil.log("thumbWidth", ""+thumbWidth);
        // The start page arrives as a string extra and is parsed to an int; a non-numeric value
        // throws NumberFormatException.
        String currentPos = this.getIntent().getExtras().getString("currentItem");
        if(currentPos != null){
            currentItem = Integer.parseInt(currentPos);
        }

        taskBar = (LinearLayout)this.findViewById(R.id.layoutTaskBar);
        // Giving the task bar a click listener makes it clickable, so taps on it are consumed
        // there and don't fall through to the pager behind it.
        taskBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen size becomes the decode bound for full pages, so large photos are sampled
        // down to about screen resolution.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        galleryList = (TwoWayView)this.findViewById(R.id.listViewGallery);
        galleryList.setVisibility(View.GONE);
        loadPhotos();
        // The banner is built and loaded only when StoragePaths.isDebug is true.
        if(StoragePaths.isDebug){

            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            LinearLayout layoutAds = (LinearLayout)this.findViewById(R.id.layoutAds);
            layoutAds.addView(adView);
            // Initiate a generic request to load it with an ad
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
        new TimestampDatabaseHelper(this);
        // The typeface chosen in the settings is loaded from assets, falling back to
        // Typeface.DEFAULT, before any stamping can run.
        AppPreferences.setTypeface(FontUtils.loadTypeface(this.getAssets(), AppPreferences.getFontName(), Typeface.DEFAULT));
        OneTimeDialog warning = new OneTimeDialog("RESTAM_WARNING", this, false);
        warning.setTitle(StringResources.get(R.string.warning));
        warning.setMessage(StringResources.get(R.string.restamp_warning));
        warning.show(false);
    }

    /**
     * An empty or unreadable folder hides the task bar and returns before the pager or gallery
     * gets an adapter, leaving photoFiles null.
     */
    private void loadPhotos() {
        File folder = new File(directory);
        File[] list = FileNames.listPhotoFiles(folder);
        if(list == null || list.length == 0){
            this.taskBar.setVisibility(View.GONE);
            return;
        }
        photoFiles = new ArrayList<>();
        for(int i = 0; i < list.length; i++){
            photoFiles.add(list[i]);
        }
        int galleryCount = photoFiles != null? photoFiles.size() : 0;
        viewPager = (ExtendedViewPager)this.findViewById(R.id.viewPager);
        photoPagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(photoPagerAdapter);
        // The pager opens on the page given by the "currentItem" extra, or on page 0.
        if(galleryCount > 0)
            viewPager.setCurrentItem(currentItem);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        thumbAdapter = new ThumbnailAdapter();
        galleryList.setAdapter(thumbAdapter);
    }


    /**
     * One row per photo; getItem and getItemId both return the position itself.
     */
    public class ThumbnailAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ThumbnailAdapter() {
            super();
            inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return photoFiles != null ? photoFiles.size(): 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            ThumbHolder holder;
            if(convertView == null){
                holder = new ThumbHolder();
                convertView = inflater.inflate(R.layout.thumb_image_item, null);
                holder.thumb = (ImageView)convertView.findViewById(R.id.imageViewThumb);
                convertView.setTag(holder);
            }else{
                holder = (ThumbHolder)convertView.getTag();
            }
            // The position is stored as the view ids. The click handler reads it back through
            // v.getId(), and the decode task compares it before it sets the bitmap.
            holder.thumb.setId(position);
            holder.position = position;
            holder.itemView = convertView;
            holder.itemView.setId(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = v.getId();
                    boolean shouldLodAtCurrent = true;
                    // Picking another item installs a fresh adapter. getItemPosition returns
                    // POSITION_NONE, so every page is rebuilt before the jump. Picking the current
                    // item instead has the adapter rebuild its pages after the gallery toggles.
                    if(pos != viewPager.getCurrentItem()) {
                        currentItem = pos;
                        photoPagerAdapter = new PhotoPagerAdapter();
                        viewPager.setAdapter(photoPagerAdapter);
                        viewPager.setCurrentItem(currentItem, true);
                        shouldLodAtCurrent = false;
                    }
                    toggleGallery();
                    if(shouldLodAtCurrent){
                        photoPagerAdapter.notifyDataSetChanged();
                    }
                }
            });

            // The thumbnail of this call's position is decoded off the UI thread. If the row has
            // been recycled to another position by the time decoding finishes, the bitmap is not
            // applied.
            new AsyncTask<ThumbHolder, Void, Bitmap>(){
                ThumbHolder target;

                @Override
                protected Bitmap doInBackground(ThumbHolder... params) {
                    target = params[0];
                    File file = photoFiles.get(position);
                    String path = file.getAbsolutePath();
                    return BitmapUtils.decodeSampledBitmap(path, thumbWidth, thumbWidth);
                }

                @Override
                protected void onPostExecute(Bitmap thumb) {
                    if(target != null && position == target.thumb.getId())
                        target.thumb.setImageBitmap(thumb);
                }
            }.execute(holder);

            return convertView;
        }
    }

    class ThumbHolder{
        ImageView thumb;
        int position;
        View itemView;
    }
    class PhotoHolder{
        TouchImageView image;
        int position;
    }
    /**
     * Each page is a fresh TouchImageView tagged with its position as a string. photoOK and
     * photoCancel find the current page through that tag with findViewWithTag.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public PhotoPagerAdapter(){
            super();
            inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return photoFiles != null? photoFiles.size() : 0;
        }

        public View createPageView(ViewGroup container, int position) {
            Context context = container.getContext();
            TouchImageView layout = new TouchImageView(context);
            // The page view is added to the container here because instantiateItem must attach it,
            // and destroyItem removes it again.
            container.addView(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            PhotoHolder viewHolderParent = new PhotoHolder();

            layout.setTag(""+position);
            // A tap on the photo shows or hides the thumbnail strip.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGallery();
                }
            });
            viewHolderParent.image = layout;
            viewHolderParent.position = position;
                // The bitmap is decoded at screen size off the UI thread and kept in a task field,
                // since the task result carries only the holder.
                new AsyncTask<PhotoHolder, Void, PhotoHolder>() {
                    Bitmap bitmap;

                    @Override
                    protected PhotoHolder doInBackground(PhotoHolder... imageHolder) {
                        PhotoHolder holder = imageHolder[0];
                        File imageFile = photoFiles.get(holder.position);
                        bitmap = BitmapUtils.decodeSampledBitmap(imageFile.getAbsolutePath(), screenWidth, screenHeight);
                        return holder;
                    }
                    @Override
                    protected void onPostExecute(PhotoHolder imageHolder) {
                        if(imageHolder == null || imageHolder.image == null)
                            return;
                        // The bitmap is applied only while the view's tag still matches the
                        // holder's position.
                        if(Integer.parseInt((String)imageHolder.image.getTag()) == imageHolder.position){
                            imageHolder.image.setImageBitmap(bitmap);
                        }
                    }
                }.execute(viewHolderParent);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        /**
         * POSITION_NONE marks every page as stale, so notifyDataSetChanged or a new adapter
         * destroys and recreates all pages, which reloads each photo from disk.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Requires a successful AddTimetampTask first. This method picks tempDocument or tempFile by
     * AppPreferences.isUseDocumentUri(), while the task filled one or the other by directoryUseUri, so
     * the two settings must agree. The page is redrawn from the untouched original.
     */
    public void photoCancel(View view){
        int pos = viewPager.getCurrentItem();
        // The page currently in view is found by its string position tag.
        View parent = viewPager.findViewWithTag(""+pos);
        if(AppPreferences.isUseDocumentUri()){
            tempDocument.delete();
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photoFiles.get(pos).getAbsolutePath(), screenWidth, screenHeight);
           ((TouchImageView)parent).setImageBitmap(bitmap);

        }else{
            tempFile.delete();
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photoFiles.get(pos).getAbsolutePath(), screenWidth, screenHeight);
            ((TouchImageView)parent).setImageBitmap(bitmap);
        }
        // The controls return to their state from before the task, and paging and the gallery are
        // unlocked again.
        addButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        viewPager.setPagingEnabled(true);
        galleryList.setEnabled(true);
    }
    /**
     * Document mode: the backup name inserts ".bak" before the last dot, so "IMG_1.jpg" becomes
     * "IMG_1.bak.jpg". A name whose only dot is its first character, such as ".jpg", is kept
     * unchanged. If originalFile.renameTo(backupName) returns false, nothing is copied. Otherwise a
     * document with the original name is created and filled from the path plus ".tmp".
     */
    public void photoOK(View view) throws FileNotFoundException {
        int pos = viewPager.getCurrentItem();
        View parent = viewPager.findViewWithTag(""+pos);
        String savedPath = photoFiles.get(pos).getAbsolutePath();
        // The media scanner is given the original path so the system media index picks up the
        // rewritten photo.
        String[] filePaths = {savedPath};
        boolean failed = false;
        if(AppPreferences.isUseDocumentUri()){
            // The tree root comes from AppPreferences.getDocumentUri(), not from this activity's
            // directoryUri extra.
            DocumentFile root = DocumentFile.fromTreeUri(this, Uri.parse(AppPreferences.getDocumentUri()));
            String originalFileName = photoFiles.get(pos).getName();
            DocumentFile originalFile = root.findFile(originalFileName);
            int index = originalFileName.lastIndexOf(".");
            String backupName = originalFileName;
            if(index > 0)
                backupName = originalFileName.substring(0, index) + ".bak"+originalFileName.substring(index);
            if(! originalFile.renameTo(backupName))
                failed = true;
            if(!failed){
                String tempPath = photoFiles.get(pos).getAbsolutePath()+".tmp";
                // The new document is given the original name, which the rename has just freed.
                DocumentFile newFile = root.createFile("image/jpg",  photoFiles.get(pos).getName());
                try {
                    FileNames.copyToDocument(new File(tempPath), newFile, getContentResolver());
                    // The renamed backup is deleted only after the copy succeeds; on an
                    // IOException it remains under the backup name.
                    originalFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
            }
            // The temp document is deleted whatever the outcome, and the page is redrawn from the
            // path of the photo.
            tempDocument.delete();
            MediaScannerConnection.scanFile(this, filePaths, null, null);
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photoFiles.get(pos).getAbsolutePath(), screenWidth, screenHeight);
            ((TouchImageView)parent).setImageBitmap(bitmap);
        }else{
            // File mode: the original is moved aside to a backup before the temp is moved into
            // place. If renameTo fails, the temp is copied over instead, but the result still
            // counts as failed; if that copy fails too, the backup is put back. The backup is
            // deleted at the end.
            File originalFile = photoFiles.get(pos);
            File backupFile = new File(originalFile.getAbsolutePath() + ".bak");
            if(!originalFile.renameTo(backupFile))
                failed = true;
            // f keeps the temp path. When the temp was copied rather than moved, f.delete removes
            // it at the end; after a move nothing is left at that path.
            File f = new File(tempFile.getAbsolutePath());
            if(!failed && !tempFile.renameTo(originalFile)){
                try {
                    FileUtils.copyFile(tempFile, originalFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    originalFile.delete();
                    backupFile.renameTo(originalFile);
                }
                failed = true;
            }
            // After a successful move the backup is dropped. After a failed copy it has already
            // been renamed back, so nothing is left to delete.
            backupFile.delete();
            f.delete();
            MediaScannerConnection.scanFile(this,filePaths,null,null);
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(originalFile.getAbsolutePath(), screenWidth, screenHeight);
            ((TouchImageView)parent).setImageBitmap(bitmap);
        }
        // A later failed OK clears an earlier success, so the activity result reflects only the
        // last swap.
        timestampAdded = !failed;
        addButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        viewPager.setPagingEnabled(true);
        galleryList.setEnabled(true);
        if(!failed) {
            Toast.makeText(this, StringResources.get(R.string.timestamp_added), Toast.LENGTH_SHORT).show();
            if(AppPreferences.isTrial() && AppPreferences.isPremiumStyle()) {
                // Same five-photo trial limit as the camera service, sharing the same counter. For
                // example, with 4 already recorded this success makes 5 and ends the premium
                // trial.
                int picNum = CameraService.incrementTrialPicturesCount(this);
                if(picNum >=5) {
                    AppPreferences.resetPremiumSettings();
                    AppPreferences.setTypeface(Typeface.DEFAULT);
                    if(CameraAutoTimestampAppDetailActivity.isActive())
                        CameraAutoTimestampAppDetailActivity.setReloadOnResume(true);
                    new MessageDialog(this).show(null, StringResources.get(R.string.try_ends_message),
                            StringResources.get(android.R.string.ok));
                }
            }
        }else
            Toast.makeText(this, StringResources.get(R.string.fail_add_timestamp), Toast.LENGTH_SHORT).show();

    }
    /**
     * Each tap starts a new task, which replaces tempFile or tempDocument with a new copy for the
     * page in view.
     */
    public void addTimestamp(View view){
        (new AddTimetampTask(this)).execute();
    }

    @Override
    public void onBackPressed() {
     super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * galleryVisible changes only when an animation ends, so a second tap during a slide runs the
     * same branch again. Showing makes the strip visible first and selects the page in view;
     * hiding sets GONE only once the slide-out ends.
     */
    final void toggleGallery(){
        if(galleryVisible) {
            Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    galleryVisible = false;
                    galleryList.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            galleryList.startAnimation(slideOut);
        } else {
            currentItem = viewPager.getCurrentItem();
            galleryList.setSelection(currentItem);
            galleryList.setVisibility(View.VISIBLE);
            Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
            slideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation  animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    galleryVisible = true;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            galleryList.startAnimation(slideIn);
        }
    }

    /**
     * Writes the stamped copy for the current page. In folder mode it goes to the temp folder
     * under the name TAG plus the image name, which cleanTempFiles keeps. In document mode it goes
     * to a "temp.jpg" document created in the target directory. Paging is locked from the start of
     * the task until OK or Cancel, or until the task fails.
     */
    class AddTimetampTask extends AsyncTask<Void, Void, Boolean>{
        Activity context;

         public AddTimetampTask(Activity context) {
            super();
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The page is read in the background while paging is locked, so it matches the page in
            // view when the task started.
            int pos = viewPager.getCurrentItem();
            File imageFile = photoFiles.get(pos);
            boolean status;
            if(directoryUseUri){
                // The temp document is created inside the chosen tree and stamped from the photo
                // file.
                tempDocument = directoryDocument.createFile("image/jpeg", "temp.jpg");
                status = TimestampProcessor.getInstance().addTimestampToDocument(context, directoryDocument, imageFile, tempDocument);
            } else {
                tempFile = new File(tempDir, TAG + imageFile.getName());
                    status = TimestampProcessor.getInstance().addTimestamp(context, new File(directory), imageFile, tempFile);
            }
            return status;
        }
        @Override
        public void onPostExecute(Boolean result){
            progressBar.setVisibility(View.GONE);
            // doInBackground always returns a Boolean, so the unboxing can't see null.
            boolean status = result.booleanValue();
            // Success swaps the add button for OK and Cancel, while failure shows a toast and
            // unlocks paging; the progress bar hides in both cases.
            if(status) {
                addButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }else{
                viewPager.setPagingEnabled(true);
                galleryList.setEnabled(true);
                Toast.makeText(context, "Fail to add timestamp.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            viewPager.setPagingEnabled(false);
            galleryList.setEnabled(false);
        }
    }
    /**
     * Keeps only files named TAG plus the name of a photo still in the folder and deletes the
     * rest. For a folder with IMG_1.jpg, "ManualTimestampActivityIMG_1.jpg" is kept and any other
     * name is removed.
     */
    private void cleanTempFiles() {
        HashSet<String> validPaths = new HashSet<>();
        for(int i=0; photoFiles != null && i < photoFiles.size(); i++){
            validPaths.add(TAG + photoFiles.get(i).getName());
        }
        File[] files = tempDir.listFiles();
        for(int i=0; files != null && i < files.length; i++){
            if(!validPaths.contains(files[i].getName())){
                files[i].delete();
                LogUtil.log(TAG, files[i].getAbsolutePath()+" deleted.");
            }
        }

    }
    @Override
    public void finish() {

        // A stamped copy left pending, with neither OK nor Cancel pressed, is deleted before the
        // temp folder is cleaned.
        if(tempFile != null && tempFile.exists())
            tempFile.delete();
        if(tempDocument != null && tempDocument.exists())
            tempDocument.delete();
        cleanTempFiles();
        // The result intent carries no extras; only the result code tells the caller whether a
        // stamp was saved.
        Intent resultIntent = new Intent();
        if(timestampAdded)
            this.setResult(Activity.RESULT_OK, resultIntent);
        else
            this.setResult(Activity.RESULT_CANCELED, resultIntent);
         super.finish();
    }
}
