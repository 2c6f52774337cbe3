/*
 * Watches the configured camera folder for new JPEG photos and queues each one whose EXIF date is
 * within five minutes of now, for TimestampWriter to process on a dedicated looper thread.
 * onCreate stops the service early when storage permission or a camera folder is missing.
 * Otherwise it attaches an invisible overlay window, holds a partial wake lock, starts the folder
 * watchers and starts the worker thread. Photos arrive through onNewPictures, the listener
 * callback handed to MediaStoreObserver, or through onStartCommand with a "photoPath" extra. Both
 * paths fill the shared pendingQueue and post a drain task to workerHandler. The trial and picture
 * counters live in Preferences as decimal strings, and the static instance, running and stopped
 * fields expose the service state to other classes.
 */
package com.garretra.cameratimestamp;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Binder;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.data.PhotoItem;
import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.cameratimestamp.utility.TimestampProcessor;
import com.garretra.cameratimestamp.widget.StampOverlayView;
import com.garretra.middletier.security.PackageVerifier;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.utility.FileNames;
import com.garretra.middletier.utility.LogUtil;
import com.garretra.middletier.utility.Preferences;
import com.garretra.middletier.utility.FontUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CameraService extends Service implements NewPicturesListener{
    private final IBinder binder = new LocalBinder();
    /**
     * Set by the constructor so the FileObserver callback can reach the live service through a
     * static reference.
     */
    static CameraService instance;
    static String TAG = "AACamera";
    /**
     * running becomes true only after onCreate finishes its setup, and stopped becomes true only
     * in onDestroy, so both are false before the first start.
     */
    public static boolean running = false;
    public static boolean stopped = false;
    private static CameraServiceListener listener = null;
    static StampOverlayView overlayView;
    /**
     * Receives what=0 messages carrying the application context from the FileObserver callback.
     */
    static Handler uiHandler = new UiHandler();
    static String pendingPath;
    private PowerManager.WakeLock wakeLock;
    private BroadcastReceiver screenOffReceiver;
    private MediaStoreObserver mediaObserver;
    private BroadcastReceiver pictureReceiver;
    /**
     * Starts true and is cleared when addView throws; onDestroy removes the overlay only while it
     * is true.
     */
    static boolean overlayAttached = true;
    /**
     * Photos waiting to be stamped. onStartCommand and onNewPictures fill it on their calling
     * threads, and TimestampWriter.processQueue drains it on the worker thread.
     */
    BlockingQueue<PhotoItem> pendingQueue;
    /**
     * Stays null until the worker thread has run Looper.prepare, and any drain post made before
     * then is skipped.
     */
    Handler workerHandler;
    /**
     * Holds bare file names, not paths. These are the names present when watching started plus
     * every name queued by onNewPictures, and they are used to skip repeats.
     */
    HashSet<String> processedFiles;
    FileObserver fileObserver;

    public static void setListener(CameraServiceListener listener) {
        CameraService.listener = listener;
    }

    /**
     * Read, add one, write back and return the new value. For example, a stored "4" becomes "5"
     * and the method returns 5, the value at which callers end the premium trial.
     */
    public static int incrementTrialPicturesCount(Context context){
        int num = getTrialPicturesCount(context);
        Preferences.put(context,"trialPicturesCount",""+(num+1));
        return num+1;
    }

    public static int getTrialPicturesCount(Context context){
        // A missing key reads as "0"; a stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(Preferences.get(context,"trialPicturesCount","0"));
    }

    /**
     * Same scheme as the trial counter, but under its own key, so the two counts are independent.
     */
    public static int incrementPicturesCount(Context context){
        int num = getPicturesCount(context);
        Preferences.put(context,"picturesCount",""+(num+1));
        return num+1;
    }

    public static int getPicturesCount(Context context){
        return Integer.parseInt(Preferences.get(context,"picturesCount","0"));
    }

    /**
     * The queue and the name set exist from construction on, before onCreate runs; startWatching
     * later replaces the set.
     */
    public CameraService() {
        super();
        instance = this;
        pendingQueue = new LinkedBlockingQueue<>();
        processedFiles = new HashSet<>();
    }

    /**
     * The typeface is loaded from assets by the saved font name, with Typeface.DEFAULT as the
     * fallback. Stopping before starting unregisters any watchers that are already registered
     * before new ones are added.
     */
    private void loadFontAndStartWatching() {
        AppPreferences.setTypeface(FontUtils.loadTypeface(getAssets(), AppPreferences.getFontName(), Typeface.DEFAULT));
        this.stopWatching();
        this.startWatching();
    }

    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
        // Both early exits return before the wake lock, worker or watchers exist, so onDestroy
        // sees null fields and skips those steps.
        if(!this.hasStoragePermission()){
            this.stopSelf();
            return;
        }
        if(AppPreferences.getCameraFolder().isEmpty()){
            this.stopSelf();
            return;
        }

        LogUtil.isDebug = PackageVerifier.isDebuggable(this);
        // Every saved stamp setting is loaded into TimestampProcessor's static field before any
        // photo can be processed.
        TimestampProcessor.settings = (new TimestampDatabaseHelper(this)).getAllStamps();
        overlayView = new StampOverlayView(this);
        overlayView.setVisibility(View.INVISIBLE);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_stamp);
        // The overlay is 1.5 times the icon in each direction, cut down to an int; a 75-pixel icon
        // gives 112 pixels (112.5 truncated).
        int w = (int)(icon.getWidth() * 1.5D);
        int h = (int)(icon.getHeight() * 1.5D);
        // A system-level window that never takes focus and, being not touch-modal, lets touches
        // outside its bounds reach the windows behind it.
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(w, h,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        localLayoutParams.gravity = Gravity.CENTER;
        localLayoutParams.setTitle("Load Average");
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);

        // If the window manager refuses the view, the service keeps running without an overlay.
        try{
            wm.addView(overlayView, localLayoutParams);
        }catch (Exception e){
            overlayAttached = false;
        }

        PowerManager pm = (PowerManager)this.getSystemService(POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the screen is off, so events can still
        // be handled; it is held until onDestroy releases it.
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        this.wakeLock.acquire();
        // The watchers start before the worker thread exists, so an event that arrives in that gap
        // finds workerHandler null and its photo stays queued until a later drain.
        this.loadFontAndStartWatching();
        this.startWorkerThread();
        running = true;
        stopped = false;
        if(listener != null) {
            listener.onServiceStarted();
        }

        LogUtil.log(TAG, "Camera service started");

        // Devices at or above sdkThreshold get this screen-off receiver; onDestroy unregisters it
        // only when it was created.
        if (Build.VERSION.SDK_INT >= CameraAutoTimestampAppDetailActivity.sdkThreshold) {
            this.screenOffReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                }
            };
            this.registerReceiver(this.screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        // Optional foreground mode. The ongoing notification opens the detail activity, and its
        // PendingIntent is created with FLAG_IMMUTABLE.
        if(AppPreferences.isForegroundNotification()) {
            Intent notificationIntent = new Intent(this, CameraAutoTimestampAppDetailActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new android.support.v4.app.NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_auto_launcher)
                    .setContentTitle(StringResources.get(R.string.app_name_auto_timestamp))
                    .setOngoing(true).setAutoCancel(true)
                    .setContentIntent(pendingIntent).build();
            startForeground(5729, notification);
        }
    }

    /**
     * The thread owns its own Looper, so posted drain tasks run one after another off the main
     * thread. onDestroy quits that looper, which ends the thread.
     */
    private void startWorkerThread(){
        Thread workerThread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                workerHandler = new Handler();
                Looper.loop();
            }
        });
        workerThread.start();
    }

    /**
     * Android calls onStartCommand on the main thread, so the 200 ms pause and any EXIF retry
     * sleeps block it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String photoPath = intent.getStringExtra("photoPath");
            if (photoPath != null) {
                File imageFile = new File(photoPath);
                String filename = imageFile.getName();
                String mimeType = FileNames.getMimeType(filename);
                String ext = FileNames.getExtension(filename).toLowerCase();
                // Only names with a known MIME type and a jpg or jpeg extension in any case pass;
                // "IMG_1.JPG" is accepted, while "IMG_1.png" is skipped.
                if (mimeType == null || (!ext.equalsIgnoreCase("jpg") && !ext.equalsIgnoreCase("jpeg"))) {

                } else {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A photo without a recent EXIF date returns before any drain is posted.
                    boolean timestampFound = this.hasTimestamp(photoPath, 0);
                    if (!timestampFound) {
                        LogUtil.log("", photoPath + " has no timestamp");
                        return Service.START_STICKY;
                    } else {
                        PhotoItem data = new PhotoItem();
                        data.setPath(photoPath);
                        try {
                            pendingQueue.put(data);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A non-JPEG path still reaches this point. The post then drains whatever an
                // earlier call left queued. Without a worker (onCreate stopped early, or its
                // thread has not started yet) the photo stays queued for a later drain.
                if (workerHandler != null) workerHandler.post(new Runnable() {
                    public void run() {
                        // Only a result of 1 counts toward the trial. In premium trial mode the
                        // fifth such result resets the premium settings, falls back to the default
                        // typeface, flags the detail activity to reload if it is active, and shows
                        // the trial-ended message.
                        int res = TimestampWriter.getInstance().processQueue(pendingQueue);
                        if(res == 1)
                            if(AppPreferences.isTrial() && AppPreferences.isPremiumStyle()) {
                                int picNum = incrementTrialPicturesCount(CameraService.this);
                                if(picNum >=5) {
                                    AppPreferences.resetPremiumSettings();
                                    AppPreferences.setTypeface(Typeface.DEFAULT);
                                    if(CameraAutoTimestampAppDetailActivity.isActive())
                                        CameraAutoTimestampAppDetailActivity.setReloadOnResume(true);
                                    new MessageDialog(CameraService.this).show(null, StringResources.get(R.string.try_ends_message),
                                            StringResources.get(android.R.string.ok));
                                }
                            }
                    }
                });
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and such a
        // restart can deliver a null intent, which the check at the top handles.
        return Service.START_STICKY;
    }

    /**
     * The worker goes first: its queued drain tasks are dropped and its looper quits, so no drain
     * runs during teardown, and photos still in pendingQueue are not processed.
     */
    public void onDestroy() {
        if(this.workerHandler != null){
            this.workerHandler.removeCallbacksAndMessages(null);
            this.workerHandler.getLooper().quit();
        }
        if(this.wakeLock != null)
            this.wakeLock.release();
        if(overlayView != null && overlayAttached){
            try {
                WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                wm.removeView(overlayView);
            }catch(Exception e){

            }
            // The static overlay reference is cleared only when the overlay had been attached.
            overlayView= null;
        }

        this.stopWatching();
        running = false;
        stopped = true;
        if(listener != null)
            listener.onServiceStopped();
        if(this.screenOffReceiver != null)
            this.unregisterReceiver(this.screenOffReceiver);
        LogUtil.log(TAG, "Camera service stopped");
        super.onDestroy();
    }

    private void startWatching(){
        // Names already in the folder are recorded so that existing photos are never treated as
        // new. Because the set is replaced, names queued before this call are forgotten.
        processedFiles = new HashSet<>();
        File timestampFolder = new File(AppPreferences.getCameraFolder());
        File[] list = FileNames.listPhotoFiles(timestampFolder);
        if(list != null){
            for(int i=0; i < list.length; i++){
                processedFiles.add(list[i].getName());
            }
            LogUtil.log("", "processedFileSet added "+list.length+" files");
        }
        ArrayList<String> directories = new ArrayList<>();
        if(AppPreferences.isWatchEnabled()) {
            // The folder path gets a trailing "/" before it is handed to the watchers.
            String dir = AppPreferences.getCameraFolder() + "/";
            if (!directories.contains(dir)) {
                if (Build.VERSION.SDK_INT >= CameraAutoTimestampAppDetailActivity.sdkThreshold) {
                    mediaObserver = new MediaStoreObserver(null);
                    mediaObserver.setContentResolver(this.getContentResolver());
                    mediaObserver.setFolder(new File(dir));
                    mediaObserver.setListener(this);
                    this.getContentResolver().registerContentObserver(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
                } else {
                    IntentFilter intentFilter = new IntentFilter("com.android.camera.NEW_PICTURE");
                    intentFilter.addAction("android.hardware.action.NEW_PICTURE");

                    try {
                        intentFilter.addDataType("image/*");
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        e.printStackTrace();
                    }

                    File dirFile = new File(dir);
                    this.pictureReceiver = new NewPictureReceiver(this, dirFile);
                    this.registerReceiver(this.pictureReceiver, intentFilter);
                    directories.add(dir);

                    // Kept in a field so stopWatching can stop it, and so the observer stays
                    // referenced while it is meant to deliver events. Its mask covers DELETE
                    // events only.
                    fileObserver = new FileObserver(dir, FileObserver.DELETE){
                        @Override
                        public void onEvent(int event, String path) {
                            // path is the name relative to the watched folder; events without one
                            // are ignored.
                            if(path == null)
                                return;
                            if(Build.VERSION.SDK_INT >= CameraAutoTimestampAppDetailActivity.sdkThreshold){
                                if(processedFiles != null && processedFiles.contains(new File(path).getName()))
                                    return;
                                if(uiHandler != null && instance.getApplicationContext() != null){
                                    uiHandler.sendMessage(Message.obtain(uiHandler, 0,
                                            instance.getApplicationContext()));
                                }
                            }else{
                                if(instance.getApplicationContext() != null)
                                    instance.startService((new Intent(instance.getApplicationContext(), CameraService.class))
                                            .putExtra("photoPath", path));
                            }
                        }
                    };
                    fileObserver.startWatching();

                    LogUtil.log(TAG,"watching "+dir);
                }
            }
        }
    }

    /**
     * Each step checks for null, so the first call from loadFontAndStartWatching does nothing.
     */
    private void stopWatching() {
        if (mediaObserver != null)
            this.getContentResolver().unregisterContentObserver(mediaObserver);
        if(fileObserver != null){
            fileObserver.stopWatching();
        }
        if (pictureReceiver != null)
            this.unregisterReceiver(pictureReceiver);

    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Up to three EXIF reads (pass 0, 1 and 2) with a 100 ms pause after each IOException, after
     * which pass 3 returns false. A missing DateTime tag returns false without a retry. The result
     * is true when the parsed date lies within 300000 ms (five minutes) of now in either
     * direction: a photo dated 4 min 59 s ago gives a diff of 299000 and passes, while one dated 5
     * min 1 s ago fails.
     */
    final boolean hasTimestamp(String photoPath, int pass){
        Date takenDate = null;
        if(pass <= 2) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(photoPath);
                String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if(date != null) {
                    takenDate = TimestampProcessor.parseDate(date);
                    long diff = Math.abs(takenDate.getTime() - System.currentTimeMillis());
                    if (diff <= 300000L)
                        return true;
                }

            } catch (IOException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                return hasTimestamp(photoPath, pass+1);
            }

        }
        return false;
    }

    public static boolean isRunning(){
        return running;
    }

    /**
     * WRITE_EXTERNAL_STORAGE is always required; READ_EXTERNAL_STORAGE is also required from
     * JELLY_BEAN on.
     */
    final boolean hasStoragePermission(){
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * One 200 ms pause happens before the loop, and another before each JPEG is checked, so a
     * callback with three JPEGs waits at least 800 ms.
     */
    @Override
    public void onNewPictures(ArrayList<String> pictures) {
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The list is walked from the end, so photos enter the queue in reverse list order. Names
        // recorded by startWatching or queued before are skipped.
        for(int i=pictures.size()-1; i>= 0; i--){
            String photoPath = pictures.get(i);
            File imageFile = new File(photoPath);
            String filename = imageFile.getName();
            if(this.processedFiles.contains(filename))
                continue;
            String mimeType = FileNames.getMimeType(filename);
            String ext = FileNames.getExtension(filename).toLowerCase();
            if(mimeType == null || (!ext.equalsIgnoreCase("jpg") && !ext.equalsIgnoreCase("jpeg"))){

            } else{
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean timestampFound = this.hasTimestamp(photoPath, 0);
                if(!timestampFound){
                    LogUtil.log("", photoPath + " has no timestamp");
                } else{
                    PhotoItem data = new PhotoItem();
                    data.setPath(photoPath);
                    // A name is recorded only once its photo is queued, so a photo rejected for a
                    // stale or missing date can be tried again on a later callback.
                    this.processedFiles.add(filename);
                    try {
                        pendingQueue.put(data);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // This is the same drain and trial-limit step as in onStartCommand, run once per callback
        // whether or not anything was queued.
        if (workerHandler != null) workerHandler.post(new Runnable() {
            @Override
            public void run() {
                int res = TimestampWriter.getInstance().processQueue(pendingQueue);
                if(res == 1) {
                    if (AppPreferences.isTrial() && AppPreferences.isPremiumStyle()) {
                        int picNum = incrementTrialPicturesCount(CameraService.this);
                        if (picNum >= 5) {
                            AppPreferences.resetPremiumSettings();
                            AppPreferences.setTypeface(Typeface.DEFAULT);
                            if (CameraAutoTimestampAppDetailActivity.isActive())
                                CameraAutoTimestampAppDetailActivity.setReloadOnResume(true);
                            new MessageDialog(CameraService.this).show(null, StringResources.get(R.string.try_ends_message),
                                    StringResources.get(android.R.string.ok));
                        }
                    }
                }
            }
        });
    }


    public class LocalBinder extends Binder {

    }
}
