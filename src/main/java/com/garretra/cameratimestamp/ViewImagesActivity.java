/*
 * Full-screen browser for the photos in one directory. A swipeable pager shows each photo scaled
 * to the screen, and tapping a photo slides in a task bar and a horizontal thumbnail strip. Intent
 * extras give the directory, whether it is also reached through a document tree URI, and the
 * starting index. The list that loadPhotos builds is shared by both adapters and by the delete,
 * share and email actions, which all act on the pager's current item. Bitmaps are decoded on
 * AsyncTasks, thumbnails are cached as files in internal storage, and finish removes cached
 * thumbnails whose photo is no longer listed.
 */
package com.garretra.cameratimestamp;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.encoding.FileNameEncoder;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.ConfirmDialog;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.FileNames;
import com.garretra.middletier.utility.LogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.lucasr.twowayview.TwoWayView;

public class ViewImagesActivity extends AppCompatActivity {

    private ExtendedViewPager viewPager;
    /**
     * Backing list for both adapters: index i in the pager and in the strip is photoFiles.get(i).
     */
    private ArrayList<File> photoFiles;
    private PhotoPagerAdapter pagerAdapter;
    private GalleryAdapter galleryAdapter;
    private LinearLayout taskBar;
    /**
     * Changes only when a slide animation ends, so it keeps its old value while the bars are
     * moving.
     */
    private boolean barsVisible=false;
    private TwoWayView galleryView;
    private int screenWidth;
    private int screenHeight;
    private int thumbWidth;
    /**
     * Per-directory thumbnail cache holding files named TAG plus the photo's file name.
     */
    private File thumbDir;
    /**
     * Also the prefix of every cached thumbnail name, which deleteStaleThumbs relies on.
     */
    private static String TAG="ViewImagesActivity";
    private String directory;
    private String directoryUri;
    private int currentIndex=0;
    /**
     * When true, deletes and shares go through documentFile, looked up by the photo's file name,
     * rather than through java.io.File.
     */
    private boolean useUri=false;
    private DocumentFile documentFile;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_images);
        getSupportActionBar().hide();

        // The plain path is read even in URI mode, because loadPhotos lists photos from it in both
        // modes.
        directory=getIntent().getExtras().getString("directory");
        useUri=getIntent().getBooleanExtra("directoryUseUri", false);
        directoryUri=getIntent().getExtras().getString("directoryUri");
        if (useUri) {
            documentFile=DocumentFile.fromTreeUri(this, Uri.parse(directoryUri));
        }
        // The folder name is the encoded form of the directory plus "ViewImages", so the cache
        // location follows the directory being browsed.
        thumbDir=new File(getFilesDir(), FileNameEncoder.encode(directory+"ViewImages"));
        if(!thumbDir.exists()) {
            thumbDir.mkdir();
        }
        // Thumbnails are decoded to 75 dp expressed in pixels for this screen.
        thumbWidth=(int)BitmapUtils.dpToPx(75,this);
        LogUtil.debug("thumbWidth", ""+thumbWidth);

        // The start index arrives as a string and is parsed; without it the first photo is shown.
        String initialIndex=getIntent().getExtras().getString("currentItem");
        if(initialIndex!=null){
            currentIndex=Integer.parseInt(initialIndex);
        }

        taskBar=(LinearLayout)findViewById(R.id.layoutTaskBar);
        taskBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swallows clicks on the task bar
            }
        });
        // Both bars start hidden; toggleBars shows them on a tap on a decoded photo.
        taskBar.setVisibility(View.GONE);

        // The screen size in pixels bounds the sampled decode of each full photo.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight=metrics.heightPixels;
        screenWidth=metrics.widthPixels;

        galleryView=(TwoWayView)findViewById(R.id.listViewGallery);
        galleryView.setVisibility(View.GONE);

        loadPhotos();

        // Only when StoragePaths.isDebug is set is a banner added to layoutAds, loaded with a
        // request that registers the emulator as a test device.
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

    /**
     * Lists the photo files, then builds the pager and strip adapters over them. When the listing
     * is null, it returns before any adapter or listener is set.
     */
    private void loadPhotos(){

        File dir=new File(directory);
        File[] children= FileNames.listPhotoFiles(dir);

        if(children==null){
            return;
        }
        photoFiles=new ArrayList<>();
        for(int i=0;i<children.length;i++){
            photoFiles.add(children[i]);
        }

        int imageCount=photoFiles!=null?photoFiles.size():0;
        viewPager=(ExtendedViewPager) findViewById(R.id.viewPager);
        pagerAdapter=new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // setCurrentItem is called only when there is at least one photo, so an empty directory
        // leaves the pager at its default.
        if(imageCount>0) {
            viewPager.setCurrentItem(currentIndex);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // While the bars are hidden the strip is not updated; toggleBars re-reads the
                // pager position before showing it.
                if(barsVisible){
                    currentIndex=viewPager.getCurrentItem();
                    galleryView.setSelection(currentIndex);
                }
            }

            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        galleryAdapter=new GalleryAdapter();
        galleryView.setAdapter(galleryAdapter);

    }

    /**
     * After confirmation, removes the current photo's MediaStore row if one matches its path, then
     * the file itself, through the document tree in URI mode. Deleting the last photo closes the
     * activity. Otherwise the entry is dropped and the pager steps back one: deleting index 2 of 4
     * shows the former index 1, while deleting index 0 stays at 0, which now holds the former
     * index 1.
     */
    public void deletePhoto(View view){
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.show(null, StringResources.getString(R.string.delete_photo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                final File current=photoFiles.get(viewPager.getCurrentItem());
                String mediaId=findMediaId(current.getAbsolutePath());
                if(mediaId!=null) {
                    // The id string is parsed to a long and appended to the external images URI to
                    // address that one row.
                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(mediaId));
                    getContentResolver().delete(deleteUri, null, null);
                }

                if(useUri){
                    // The document is matched by file name within the tree.
                    DocumentFile afile=documentFile.findFile(current.getName());
                    if(afile.exists()){
                        afile.delete();
                    }
                }
                else{
                    current.delete();
                }

                // With one photo left there would be nothing to show afterwards, so the activity
                // finishes, which also prunes the thumbnail cache.
                if(photoFiles.size()==1){
                    finish();
                }
                else{
                    // The list is changed before both adapters are notified. The pager's
                    // getItemPosition then makes every page rebuild from the new list.
                    photoFiles.remove(viewPager.getCurrentItem());
                    currentIndex=Math.max(viewPager.getCurrentItem()-1,0);
                    galleryAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex);
                }

                }
        });

    }

    // Looks up the MediaStore id of the image whose data path ends with the given path
    private String findMediaId(String uri){
        String result=null;
        ContentResolver contentResolver=getContentResolver();
        String[] projection= {MediaStore.Images.Media._ID};
        // Matches by path suffix with LIKE; "%" and "_" in the path are escaped so that they match
        // only themselves. Only the first matching row is used, and null is returned when nothing
        // matches.
        String escaped = uri.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                "_data like ? escape '\\'", new String[] { "%"+escaped }, null);
        if(cursor.moveToNext()){
            result=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        }
        cursor.close();

        return result;
    }

    /**
     * Clears the cache directory, then sends the current photo as image/jpeg with ACTION_SEND
     * through a chooser. In URI mode the document is first copied into the cache so it can be
     * served as a file. Any exception while preparing or starting is shown as an error toast.
     */
    public void share(View view){

        File cacheDir=getCacheDir();
        File[] files=cacheDir.listFiles();
        // Every file in the cache is deleted first, so earlier shared copies do not pile up.
        for(int i=0;i<files.length;i++){
            files[i].delete();
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        File current=photoFiles.get(viewPager.getCurrentItem());
        try{
            File streamFile=current;
            if(useUri){
                File tempFile=new File(cacheDir, current.getName());
                FileNames.copyDocumentToFile(documentFile.findFile(current.getName()),tempFile,getContentResolver());
                streamFile=tempFile;
            }

            // From Android N, passing a file URI to another app throws FileUriExposedException, so
            // a FileProvider content URI is used. StoragePaths.isTrial picks the authority string.
            // getUriForFile throws IllegalArgumentException when the authority or file path is not
            // configured, and the catch below reports it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(StoragePaths.isTrial) {
                    Uri contentUri = FileProvider.getUriForFile(this,
                            "com.garretra.cameratimestamp.pro.fileprovider",
                            streamFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                }
                else{
                    Uri contentUri = FileProvider.getUriForFile(this,
                            "com.garretra.cameratimestamp.trial.fileprovider",
                            streamFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                }
            }
            else{
                // Before N, the photo's own file URI is attached.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(current));
            }
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, StringResources.getString(R.string.share_photo)));
        }
        catch(Exception ex){
            Toast.makeText(this,StringResources.getString(R.string.error)+": "+ex.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same preparation as share, but with empty address, subject and text extras and the
     * message/rfc822 type, which steers the chooser toward mail apps. A preparation error ends the
     * method with an error toast, and a missing mail handler gives a separate short toast.
     */
    public void email(View view){

        File cacheDir=getCacheDir();
        File[] files=cacheDir.listFiles();
        for(int i=0;i<files.length;i++){
            files[i].delete();
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        File current=photoFiles.get(viewPager.getCurrentItem());
        shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"");
        shareIntent.putExtra(Intent.EXTRA_TEXT,"");

        try{
            File streamFile=current;
            if(useUri){
                File tempFile=new File(cacheDir, current.getName());
                FileNames.copyDocumentToFile(documentFile.findFile(current.getName()),tempFile,getContentResolver());
                streamFile=tempFile;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                if(StoragePaths.isTrial) {
                    Uri contentUri = FileProvider.getUriForFile(this,
                            "com.garretra.cameratimestamp.pro.fileprovider",
                            streamFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                }
                else{
                    Uri contentUri = FileProvider.getUriForFile(this,
                            "com.garretra.cameratimestamp.trial.fileprovider",
                            streamFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                }
            }
            else{
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(current));
            }
            shareIntent.setType("message/rfc822");
        }
        catch(Exception ex){
            Toast.makeText(this,StringResources.getString(R.string.error)+": "+ex.getMessage(),Toast.LENGTH_LONG).show();
            return;
        }

        try {
            startActivity(Intent.createChooser(shareIntent, StringResources.getString(R.string.email)+"..."));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(this, StringResources.getString(R.string.email_not_available), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Slides the task bar out the top and the strip out the bottom, or both back in, depending on
     * barsVisible. On hide, the flag flips when the top animation ends, and each view goes GONE
     * when its own animation ends. On show, both views are made visible first so the animation can
     * play and the strip is scrolled to the current photo; the flag flips when the bottom
     * animation ends.
     */
    private void toggleBars(){
        if(barsVisible){
            Animation top2Out= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_out_top);
            top2Out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    barsVisible=false;
                    taskBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            taskBar.startAnimation(top2Out);

            Animation bottom2Out=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_out_bottom);
            bottom2Out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    galleryView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            galleryView.startAnimation(bottom2Out);
        }
        else{
            currentIndex=viewPager.getCurrentItem();
            galleryView.setSelection(currentIndex);

            taskBar.setVisibility(View.VISIBLE);
            galleryView.setVisibility(View.VISIBLE);

            Animation top2In= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in_top);
            taskBar.startAnimation(top2In);

            Animation bottom2In=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in_bottom);
            bottom2In.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    barsVisible=true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            galleryView.startAnimation(bottom2In);
        }

    }

    /**
     * Carries a page's image view and its list position to the background decode.
     */
    class PhotoHolder{
        int position;
        TouchImageView image;
    }

    /**
     * View holder stored as a strip item's tag, so recycled rows skip the findViewById calls;
     * position and itemView are refreshed on each bind.
     */
    class ThumbHolder{
        int position;
        CheckBox checkBox;
        ImageView thumb;
        View itemView;
    }

    /**
     * Creates one TouchImageView per page and removes it when the pager discards the page. The
     * page object is the view itself, which isViewFromObject checks by identity.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public PhotoPagerAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return photoFiles != null ? photoFiles.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Forces pages to be recreated whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Adds an empty zoomable view at once and fills it when the background decode finishes.
         * The tap handler that toggles the bars is attached only after a non-null bitmap arrives,
         * so an undecodable page does not toggle them.
         */
        public View createPage(ViewGroup container, int position) {

            TouchImageView imageView=new TouchImageView(container.getContext());
            container.addView(imageView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            final PhotoHolder photoHolder=new PhotoHolder();
            photoHolder.image=imageView;
            photoHolder.position=position;

            new AsyncTask(){

                private PhotoHolder holder;

                @Override
                protected Object doInBackground(Object[] params) {

                    return decode((PhotoHolder []) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    show((Bitmap) o);
                }

                protected Bitmap decode(PhotoHolder ... params){
                    holder=params[0];

                    // Decoded with sampling bounded by the screen size rather than at full
                    // resolution.
                    Bitmap b= BitmapUtils.decodeSampledBitmap(
                            photoFiles.get(holder.position).getAbsolutePath(),
                            screenWidth,screenHeight);

                    return b;
                }

                protected void show(Bitmap result){
                    super.onPostExecute(result);
                    if(result!=null){
                        holder.image.setImageBitmap(result);
                        holder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toggleBars();
                            }
                        });
                    }
                }
            }.execute(new PhotoHolder[]{photoHolder});

            return imageView;
        }
    }

    /**
     * List adapter for the thumbnail strip; an item and its id are both just its position.
     */
    public class GalleryAdapter extends BaseAdapter{

        private LayoutInflater inflater;

        public GalleryAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return photoFiles!=null?photoFiles.size():0;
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

            ThumbHolder holder;

            View view=convertView;
            if (convertView == null) {
                holder=new ThumbHolder();

                view = inflater.inflate(R.layout.gallery_item2, null);
                holder.thumb=(ImageView)view.findViewById(R.id.imageViewThumb);
                holder.checkBox=(CheckBox)view.findViewById(R.id.checkBoxSelect);

                view.setTag(holder);
            }
            else {
                holder=(ThumbHolder)convertView.getTag();
            }

            // Each view's id is set to its position, so the click listener can read which
            // thumbnail was tapped from view.getId().
            holder.thumb.setId(position);
            holder.checkBox.setId(position);
            holder.position=position;
            // The selection checkbox is hidden on every bind in this strip.
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView=view;
            holder.itemView.setId(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moving the pager to a different page also fires onPageSelected, which keeps
                    // currentIndex and the strip selection in step while the bars are shown.
                    int position=view.getId();
                    currentIndex=position;
                    viewPager.setCurrentItem(currentIndex);


                    galleryView.getFirstVisiblePosition();
                    galleryView.getLastVisiblePosition();

                }

            });

            final ThumbHolder thumbHolder=holder;
            new AsyncTask(){

                private ThumbHolder holder;

                @Override
                protected Object doInBackground(Object[] params) {

                    return decode((ThumbHolder []) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    show((Bitmap) o);
                }

                // Loads the cached thumbnail, creating and caching it if missing
                protected Bitmap decode(ThumbHolder ... params){
                    Bitmap b=null;
                    holder=params[0];

                    // The cache key is TAG plus the photo's file name, the same form
                    // deleteStaleThumbs keeps.
                    File thumbnail=new File(thumbDir, TAG+photoFiles.get(holder.position).getName());
                    if(thumbnail.exists()){
                        b= FileNames.loadBitmap(thumbnail.getAbsolutePath());
                    }
                    else {
                        // A missing thumbnail is decoded at thumbWidth and written to the cache,
                        // so later binds only load the small file.
                        b = BitmapUtils.decodeThumbnail(photoFiles.get(holder.position).getAbsolutePath(), thumbWidth);

                        FileNames.saveBitmap(thumbnail.getAbsolutePath(),b,60);
                    }
                    return b;
                }

                protected void show(Bitmap result){
                    super.onPostExecute(result);
                    if(result!=null){
                        holder.thumb.setImageBitmap(result);
                    }
                }
            }.execute(new ThumbHolder[]{thumbHolder});

            return view;

        }

    }

    // Removes cached thumbnails that no longer belong to a listed photo
    private void deleteStaleThumbs(){
        // Collects one expected name per listed photo; any other file in the cache folder is
        // deleted. With no photo list, every cached thumbnail is removed.
        HashSet<String> set=new HashSet<>();
        for(int i=0;photoFiles!=null&&i<photoFiles.size();i++){
            set.add(TAG+photoFiles.get(i).getName());
        }

        File[] files=thumbDir.listFiles();
        for(int i=0;files!=null&&i<files.length;i++){
            if(!set.contains(files[i].getName())){
                files[i].delete();
                LogUtil.debug(TAG, files[i].getAbsolutePath() + " deleted.");
            }
        }
    }

    @Override
    public void finish(){
        // Prunes the thumbnail cache before closing, including the close that follows deleting the
        // last photo.
        deleteStaleThumbs();

        super.finish();
    }
}
