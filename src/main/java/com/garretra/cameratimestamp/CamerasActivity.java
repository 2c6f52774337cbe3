/*
 * Lists the saved stamp configurations, one per photo folder, with thumbnails, and lets the user
 * add, delete, browse or apply them. A tap on a list row opens a menu. The manual stamp choice
 * collects options in a dialog, keeps them in fields and preferences, and starts a photo picker
 * whose result arrives in onActivityResult. That method runs StampRenderer.stampImage on a worker
 * thread for each picked photo and posts progress to the static progressHandler, which updates the
 * views that showProgressDialog stored in static fields. Saved extra-text notes live in a file as
 * entries joined by a marker, and the dialog and NoteAdapter load, edit and save them.
 */
package com.garretra.cameratimestamp;

import android.support.v4.provider.DocumentFile;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.cameratimestamp.model.StampConfig;
import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.database.TextEntry;
import com.garretra.cameratimestamp.database.StampRenderer;
import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.ConfirmDialog;
import com.garretra.middletier.ui.FileSavedListener;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.ui.UpdateDialog;
import com.garretra.middletier.utility.AdUtils;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.DialogUtils;
import com.garretra.middletier.utility.FileNames;
import com.garretra.middletier.utility.FontUtils;
import com.garretra.middletier.utility.LogUtil;
import com.garretra.middletier.utility.Preferences;
import com.garretra.middletier.utility.TextUtil;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for the stamp list. As a FileSavedListener, onFileSaved at the end receives a saved
 * file's path and content Uri and opens it in an image viewer.
 */
public class CamerasActivity extends AAActivity implements FileSavedListener {

    public static String setupFailedKey="FIRST_TIME_SETUP_FAILED";
    /**
     * Key into the helper's name-value store. It is written only once, when the first batch
     * finishes: "true" if that batch had errors, "false" otherwise. Later batches leave it alone
     * because the stored value is no longer null.
     */
    public static String processFailedKey="FIRST_TIME_PROCESS_FAILED";
    private static String logTag="CamerasActivity2";

    private InterstitialAd interstitialAd;
    /**
     * The progress dialog and its views are static so the static progressHandler can reach them;
     * each call to showProgressDialog replaces all of them.
     */
    private static android.support.v7.app.AlertDialog progressDialog2=null;
    /**
     * Set in onCreate to the newest activity. The static handler and the worker thread use it to
     * read selectedApp, the interstitial ad and a context.
     */
    static public CamerasActivity instance;
    /**
     * Thumbnail edge in pixels passed to BitmapUtils.decodeThumbnail. onCreate replaces the
     * starting value with 50 dp converted to pixels before the first refreshCameraApps.
     */
    public static int thumbnailSize=96;
    private static Context appContext;
    private static LinearLayout okLayout;
    private static Button okButton;
    private static Button viewPhotoButton;
    private static Button cancelButton;
    private static Button compareButton;
    private static Button reportErrorButton;
    /**
     * Filled by the worker thread. errorMessages gets one line per failed photo and distinctErrors
     * one entry per different TextEntry text, so three failures with the same text give three
     * messages but one distinct error. Both feed the final progress text and the error report
     * email.
     */
    private static ArrayList<String> errorMessages;
    private static ArrayList<String> distinctErrors;
    /**
     * selectedPhotos holds the picked paths. outputPaths and sourcePaths grow together, one entry
     * each per successful photo, so index k pairs a source with its stamped copy for the compare
     * screen.
     */
    private ArrayList<String> selectedPhotos;
    private ArrayList<String> outputPaths;
    private ArrayList<String> sourcePaths;
    /**
     * Static flag shared by the cancel button and the worker thread. The thread checks it before
     * each photo, and the handler drops every message while it is set. It is cleared only when a
     * new batch starts.
     */
    private static boolean cancelRequested;
    /**
     * Stamp chosen from the list. It can be null when the picker result arrives after the activity
     * was recreated; onActivityResult then reloads it from the "appId" preference.
     */
    private StampConfig selectedApp;
    /**
     * Options from the manual stamp dialog for the next batch. customDate stays null until the
     * dialog's OK handler runs, and that is how onActivityResult knows it must read both values
     * back from preferences.
     */
    private boolean overwriteDate=false;
    private String customDate=null;

    private ArrayList<StampConfig> cameraApps;
    private TextView introText;
    private ListView cameraAppList;

    /**
     * Posts work to the thread that created the activity. The worker uses it to show the
     * rewards-ended message on the main thread instead of the worker thread.
     */
    final Handler uiHandler = new Handler();

    /**
     * notesChanged records whether the dialog edited the stamp's extra text or its include flag,
     * so OK saves the stamp only when needed. notesExpanded tracks whether the saved-notes list is
     * open and picks the toggle's icon.
     */
    private boolean notesChanged=false;
    private boolean notesExpanded=false;

    private static int pendingRequestCode=1032;
    private static int unusedCounter;


    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent before it is handed to the superclass.
        View fullView = getLayoutInflater().inflate(layoutResID, null);
        super.setContentView(fullView);
    }

    /**
     * Rebuilds the list from the database. Each stamp's sample path is brought in line with the
     * first photo of its source folder and saved where it changed, thumbnails are decoded, and a
     * new adapter and click listener are attached. It runs from onCreate, onRestart, after a
     * delete and after a new stamp is added.
     */
    private void refreshCameraApps(){

        //delete the directory and the files in it
        File tsDirectory=new File(StoragePaths.thumbnailsDir);
        if(tsDirectory.exists()) {
            File files[]=tsDirectory.listFiles();
            if(files!=null)
                for (int i=0;i<files.length;i++){
                    files[i].delete();
                }
            tsDirectory.delete();
        }

        // The stamps are adjusted in place in this list, and the adapter and click handlers read
        // the same list.
        TimestampDatabaseHelper helper=new TimestampDatabaseHelper(this);
        cameraApps=helper.getAllStamps();
        for(int i=0;i<cameraApps.size();i++){
            StampConfig tempApp=cameraApps.get(i);
            // A non-empty note marks a stamp whose thumbnail path must be reset: the note is
            // cleared, the sample is pointed at the first photo of the source folder, and the
            // stamp is saved.
            if(!tempApp.getNote().equals("")){
                tempApp.setNote("");
                File photo=FileNames.findFirstPhoto(new File(tempApp.getPhotoDirectory()));
                if(photo!=null) {
                    tempApp.setSampleFilePath(photo.getAbsolutePath());
                }else{
                    tempApp.setSampleFilePath("");
                }
                new TimestampDatabaseHelper(this).updateStamp( tempApp);
            }
            File tsFile=new File(tempApp.getSampleFilePath());
            // The first photo is looked up again even for stamps reset above, so the sample path
            // follows whatever photo now comes first in the source folder.
            File photo=FileNames.findFirstPhoto(new File(tempApp.getPhotoDirectory()));
            if(photo!=null) {
                // When the first source photo is no longer the sample, the sample points at
                // it and is saved, so the thumbnail comes from the original.
                if(!FileNames.isSameFile(photo, tsFile)){
                    tempApp.setSampleFilePath(photo.getAbsolutePath());
                    new TimestampDatabaseHelper(this).updateStamp( tempApp);
                    tsFile=photo;
                }
                // With a source photo present, the thumbnail is decoded from the sample path at
                // thumbnailSize pixels. With an empty folder the thumbnail is null, and getView
                // falls back to the album icon.
                if(tsFile.exists())
                    tempApp.setThumbnail(BitmapUtils.decodeThumbnail(tempApp.getSampleFilePath(), thumbnailSize));
            }else
                tempApp.setThumbnail(null);
        }

        // A fresh adapter on each refresh makes the list show the reloaded stamps.
        cameraAppList=(ListView)findViewById(R.id.listViewCameraApps);
        CameraAppAdapter cameraAppAdapter=new CameraAppAdapter();
        cameraAppList.setAdapter(cameraAppAdapter);

        // The intro text is visible only when there are no stamps.
        if(cameraApps.size()>0){
            introText=(TextView)findViewById(R.id.textViewIntro);
            introText.setVisibility(View.GONE);
        }else{
            introText=(TextView)findViewById(R.id.textViewIntro);
            introText.setVisibility(View.VISIBLE);
        }

        // A row tap stores the stamp in selectedApp, then shows a dialog holding the action menu.
        // Menu positions match MenuAdapter rows 0 to 4; row 4 exists only when
        // StoragePaths.isDebug is set.
        cameraAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedApp=cameraApps.get(position);

                View dialogView=View.inflate(CamerasActivity.this, R.layout.menu_list, null);
                android.support.v7.app.AlertDialog.Builder dialogBuilder=new android.support.v7.app.AlertDialog.Builder(CamerasActivity.this);
                dialogBuilder.setCancelable(true);
                if (dialogView != null)
                    dialogBuilder.setView(dialogView);

                final android.support.v7.app.AlertDialog dialog=dialogBuilder.create();

                ListView menuList=(ListView)dialogView.findViewById(R.id.listViewMenu);
                MenuAdapter adapter=new MenuAdapter();
                menuList.setAdapter(adapter);
                menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The menu dialog closes before any action, so the next dialog or screen
                        // opens on its own.
                        dialog.dismiss();
                        switch (position){
                            case 0: {
                                // Both the manual stamp and the gallery need a source folder; an
                                // empty getPhotoDirectory means none was set.
                                if(selectedApp.getPhotoDirectory().equals(""))
                                    showPhotoDirectoryError();
                                else
                                    showManualTimestampDialog(selectedApp);
                            }break;
                            case 1:{
                                if(selectedApp.getPhotoDirectory().equals(""))
                                    showPhotoDirectoryError();
                                else {
                                    // The gallery opens only when the copy folder holds a photo;
                                    // otherwise a toast names that folder. The Uri extras are
                                    // added only for stamps that use a document tree.
                                    File file=FileNames.findFirstPhoto(new File(selectedApp.getCopyDirectory()));
                                    if(file!=null){
                                        Intent intent=new Intent(getBaseContext(), ViewImagesActivity.class);
                                        intent.putExtra("directory", selectedApp.getCopyDirectory());
                                        if(selectedApp.isUseDocumentTree()) {
                                            intent.putExtra("directoryUri", selectedApp.getCopyDirectoryUri());
                                            intent.putExtra("directoryUseUri", true);
                                        }
                                        startActivity(intent);
                                    }
                                    else {
                                        Toast.makeText(CamerasActivity.this, StringResources.get(R.string.empty_gallery).replace("xxxxx", selectedApp.getCopyDirectory()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }break;
                            case 2:{
                                // Opens the settings screen for this stamp.
                                Intent intent = new Intent(getBaseContext(), CameraAppDetailActivity.class);
                                // getId is the stamp's database id. The settings screen
                                // and deleteStamp both receive it.
                                intent.putExtra("cameraAppId", selectedApp.getId());
                                startActivity(intent);

                            }break;
                            // Deletion asks first. OK removes the stamp by id and reloads the
                            // list; Cancel does nothing.
                            case 3:{
                                DialogUtils.showDialog(CamerasActivity.this,
                                        StringResources.get(R.string.delete),
                                        StringResources.get(R.string.delete_settings).replace("xxxxx", selectedApp.getName()),
                                        StringResources.get(android.R.string.ok),
                                        StringResources.get(android.R.string.cancel),
                                        null,
                                        Integer.MIN_VALUE,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                new TimestampDatabaseHelper(CamerasActivity.this).deleteStamp(selectedApp.getId());
                                                refreshCameraApps();
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }
                                );

                            }break;
                            // Opens the store page through the market scheme, falling back to the
                            // web page when no app handles that scheme.
                            case 4: {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.cameratimestamp.pro")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.cameratimestamp.pro")));
                                }
                            }
                        }
                    }

                });
                dialog.show();
            }

        });
    }

    /**
     * Error dialog with a single OK button whose handler does nothing; used when a stamp has no
     * source folder.
     */
    private void showPhotoDirectoryError() {
        DialogUtils.showDialog(CamerasActivity.this,
                StringResources.get(R.string.error),
                StringResources.get(R.string.photo_directory_not_set),
                StringResources.get(android.R.string.ok),
                null,
                null,
                Integer.MIN_VALUE,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },null);
    }

    /**
     * Marker written after every note in the notes file, so a note may span several lines. For
     * example, notes "a" and "b" are stored as "a[br/]b[br/]".
     */
    static private String lineSeparator="[br/]";

    /**
     * Converts the older notes file, one note per line, into the marker format. Each line is
     * written followed by the marker, the old file is deleted, and loadSavedNotes then reads the
     * new file.
     */
    private void migrateNotesFile() throws IOException{
        File notesFile=new File(StoragePaths.notesFile);
        BufferedReader r=new BufferedReader(new FileReader(StoragePaths.notesFile));
        BufferedWriter w=new BufferedWriter(new FileWriter(StoragePaths.notes2File));
        String line=null;

        while((line=r.readLine())!=null){
            w.write(line);
            w.write(lineSeparator);
        }

        r.close();
        w.flush();
        w.close();

        notesFile.delete();
    }

    /**
     * Returns the saved notes, sorted, or an empty list when neither file exists. Text after the
     * last marker is dropped and blank entries are skipped, so "x[br/] [br/]y" yields only "x".
     * Any exception shows its message in a toast and returns the notes collected so far.
     */
    private List<String> loadSavedNotes(){
        List<String> items=new ArrayList<String>();

        try{
            if(new File(StoragePaths.notesFile).exists()) {
                migrateNotesFile();
            }else{
                if(!new File(StoragePaths.notes2File).exists())
                    return items;
            }

            String source = FileNames.readFileText(StoragePaths.notes2File);
            int sepLoc=-1;
            // Each pass cuts off the text before the next marker and keeps the rest; the loop ends
            // when no marker is left.
            while((sepLoc=source.indexOf(lineSeparator))>=0){
                String value=source.substring(0,sepLoc);
                source = source.substring(sepLoc + lineSeparator.length());

                if(!TextUtil.isBlank(value))
                    items.add(value);
            }

            // Natural String order is used, so uppercase letters sort before lowercase ones.
            Collections.sort(items);
            return items;

        }catch(Exception e){
            Toast.makeText(CamerasActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return items;
        }

    }

    /**
     * Overwrites the notes file with every item followed by the marker, the format loadSavedNotes
     * reads. Errors only show as a toast.
     */
    private void saveNotes(List<String> items){
        try{
            BufferedWriter w=new BufferedWriter(new FileWriter(StoragePaths.notes2File));
            for(int i=0;i<items.size();i++){
                w.write(items.get(i)+lineSeparator);
            }
            w.flush();
            w.close();
        }catch(Exception e){
            Toast.makeText(CamerasActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the manual stamp options dialog for one stamp. Edits to the extra-text check box and
     * text go straight into cameraApp. OK checks the destination, saves the stamp and the note
     * list, keeps the date options in fields and preferences, and starts SelectPhotosActivity;
     * onActivityResult handles its result.
     */
    private void showManualTimestampDialog(final StampConfig cameraApp){
        View dialogView=View.inflate(CamerasActivity.this, R.layout.manul_timestamp_options, null);

        final RadioButton radioShowAll=(RadioButton)dialogView.findViewById(R.id.radioShowAll);
        final CheckBox checkBoxOverwriteDate=(CheckBox)dialogView.findViewById(R.id.checkBoxOverwriteDate);
        final EditText editTextDateTime=(EditText)dialogView.findViewById(R.id.editTextDateTime);


        final CheckBox checkBoxExtraText=(CheckBox)dialogView.findViewById(R.id.checkBoxExtraText);
        final EditText editTextExtraText=(EditText)dialogView.findViewById(R.id.editTextExtraText);
        final ImageButton imageButtonNotes=(ImageButton)dialogView.findViewById(R.id.imageButtonNotes);
        final ListView notesList=(ListView)dialogView.findViewById(R.id.listViewNotes);
        // Notes are loaded once per dialog. The same list is shared by the adapter, the pick
        // handler and the OK handler, so a deletion or addition shows in all of them.
        final List<String> notes=loadSavedNotes();
        // The dropdown is set up only with two or more notes. With one or none the toggle button
        // is hidden below, so a single stored note cannot be picked from the list.
        if(notes.size()>1){
            NoteAdapter adapter=new NoteAdapter(notes,notesList,imageButtonNotes);
            notesList.setAdapter(adapter);
            notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view,
                                        int position, long id) {
                    // Picking a note puts it in the text box. That also fires the text watcher,
                    // which copies the note into cameraApp.
                    editTextExtraText.setText(notes.get(position));
                    notesList.setVisibility(View.GONE);
                    imageButtonNotes.setImageResource(R.drawable.ic_extend);
                    notesExpanded=false;
                    notesChanged=true;
                }

            });
            notesList.setVisibility(View.GONE);
        }
        // Toggles the notes list and swaps the icon between extend and hide.
        imageButtonNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!notesExpanded){
                    notesList.setVisibility(View.VISIBLE);
                    imageButtonNotes.setImageResource(R.drawable.ic_hide);
                    notesExpanded=true;
                }else{
                    notesList.setVisibility(View.GONE);
                    imageButtonNotes.setImageResource(R.drawable.ic_extend);
                    notesExpanded=false;
                }
            }

        });
        if(notes.size()<=1){
            imageButtonNotes.setVisibility(View.GONE);
        }

        // Reset before the listener is attached. setChecked below fires the listener when the
        // stored value differs from the box's current state, which sets the flag again.
        notesChanged=false;
        checkBoxExtraText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cameraApp.setIncludeExtraText(isChecked);
                notesChanged=true;
            }

        });
        checkBoxExtraText.setChecked(cameraApp.isIncludeExtraText());

        // The text is set before the watcher is attached, so filling in the stored value does not
        // mark the stamp as changed.
        String extraText=cameraApp.getExtraText();
        if(extraText!=null){
            editTextExtraText.setText(extraText);
        }

        // Every edit copies the text into cameraApp and closes the notes list.
        editTextExtraText.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable arg0) {
                String value=editTextExtraText.getText().toString();
                cameraApp.setExtraText( value);
                notesList.setVisibility(View.GONE);
                imageButtonNotes.setImageResource(R.drawable.ic_extend);
                notesExpanded=false;
                notesChanged=true;
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });

        // When StoragePaths.isDebug is set and getRewardCoins returns zero or less, the extra-text
        // controls are disabled.
        if(StoragePaths.isDebug && CameraAppDetailActivity.getRewardCoins(this)<=0) {
            checkBoxExtraText.setEnabled(false);
            editTextExtraText.setEnabled(false);

        }

        final RadioButton showAll=radioShowAll;

        DialogUtils.showDialog(CamerasActivity.this,
                StringResources.get(R.string.manual_timestamp),
                null,
                StringResources.get(android.R.string.ok),
                null,
                dialogView,
                Integer.MIN_VALUE,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The destination must be usable before anything is saved. For a URI
                        // folder (isUseDocumentTree) both checks on the document handle must pass;
                        // otherwise the file folder must exist and be writable. On failure the
                        // settings screen for this stamp opens and the handler stops.
                        File tsFolder=new File(cameraApp.getCopyDirectory());
                        if(cameraApp.isUseDocumentTree()){
                            // The stored tree Uri is wrapped as a DocumentFile, so exists and
                            // canWrite test the folder through that Uri instead of a file path.
                            DocumentFile dir=DocumentFile.fromTreeUri(appContext,Uri.parse(cameraApp.getCopyDirectoryUri()));
                            if(!dir.exists() || !dir.canWrite()){
                                Intent intent = new Intent(getBaseContext(), CameraAppDetailActivity.class);
                                intent.putExtra("cameraAppId", cameraApp.getId());
                                startActivity(intent);
                                return;
                            }
                        }else if(!tsFolder.exists() || !tsFolder.canWrite()){
                            Intent intent = new Intent(getBaseContext(), CameraAppDetailActivity.class);
                            intent.putExtra("cameraAppId", cameraApp.getId());
                            startActivity(intent);
                            return;
                        }

                        // The stamp is written only when the extra text or its flag changed. The
                        // note list is saved every time, after the current text is added if it is
                        // non-blank and not already listed.
                        if(notesChanged)
                            new TimestampDatabaseHelper(CamerasActivity.this).updateStamp(cameraApp);
                        //store note into list
                        if(!TextUtil.isBlank(cameraApp.getExtraText()) && !notes.contains(cameraApp.getExtraText())){
                            notes.add(cameraApp.getExtraText());
                        }
                        saveNotes(notes);

                        overwriteDate=checkBoxOverwriteDate.isChecked();
                        // The empty string is the fallback when reading the date field fails.
                        customDate="";
                        try{
                            customDate=editTextDateTime.getText().toString();
                        }catch(Exception e){
                            customDate="";
                        }

                        // Passing selectDirectoryRequest sends the picker's result to the batch
                        // branch of onActivityResult.
                        Intent intent = new Intent(getBaseContext(), SelectPhotosActivity.class);
                        intent.putExtra("directory", cameraApp.getPhotoDirectory());
                        intent.putExtra("copyDirectory", cameraApp.getCopyDirectory());
                        intent.putExtra("showAllPhotos", showAll.isChecked());
                        startActivityForResult(intent, selectDirectoryRequest);

                        boolean alwaysFinishActivitiesSetting=Preferences.getAlwaysFinishActivities(CamerasActivity.this);

                        // Stored after the picker starts but before its result can arrive.
                        // onActivityResult reads them back if the activity was recreated while the
                        // picker was open. The values are strings: the id as text and the flag as
                        // "true" or "false".
                        Preferences.put(CamerasActivity.this,"appId", ""+cameraApp.getId());
                        Preferences.put(CamerasActivity.this,"overwriteDate", Boolean.toString(overwriteDate));
                        Preferences.put(CamerasActivity.this,"customDate",customDate);

                        LogUtil.log(logTag, "getAlwaysFinishActivitiesSetting = " + alwaysFinishActivitiesSetting);
                        LogUtil.log(logTag, "customDate = " + customDate + " overwriteDate = " + Boolean.toString(overwriteDate));
                    }

                },
                null,
                true);
    }

    /**
     * Sets up the window, builds the list, wires the add button, may show the updates dialog, and
     * loads ads. instance and appContext are set here, before the dialogs or the handler can need
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameras);

        //hide the action bar
        getSupportActionBar().hide();

        // Status bar colouring needs API 21 or higher, so older versions skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(0xFF59D9A4);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        instance=this;

        // Must run before refreshCameraApps, which decodes thumbnails at this size.
        thumbnailSize=(int)BitmapUtils.dpToPx(50, this);

        refreshCameraApps();

        ImageButton imageButtonAdd=(ImageButton)findViewById(R.id.imageButtonAdd);
        // The add button opens AlbumsActivity. The folder it returns arrives in onActivityResult
        // under REQUEST_ALBUM and becomes a new stamp.
        imageButtonAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View buttonView) {
                Intent intent1=new Intent(getBaseContext(), AlbumsActivity.class);
                intent1.putExtra("photoCopiesDirectory", "");
                startActivityForResult(intent1, CameraAppDetailActivity.REQUEST_ALBUM);
            }
        });

        // When StoragePaths.isPremium is set, the updates dialog shows on every create; OK closes
        // it.
        if(StoragePaths.isPremium) {

            final UpdateDialog dialog2 = new UpdateDialog(this);
            dialog2.show(StringResources.get(R.string.updates), StringResources.get(android.R.string.ok), R.raw.whatsnew, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog2.close();
                    arg0.dismiss();
                }

            });

        }

        appContext=this;

        loadAd("YOUR_BANNER_AD_UNIT_ID");
        if(StoragePaths.isDebug)
            interstitialAd=AdUtils.loadInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");

    }

    /**
     * Request code for SelectPhotosActivity, matched in onActivityResult.
     */
    private static int selectDirectoryRequest=1001;

    /**
     * Handles two results. REQUEST_ALBUM creates a stamp for the chosen folder.
     * selectDirectoryRequest stamps the picked photos on a worker thread while the progress dialog
     * shows updates. Any other request code, or any result other than RESULT_OK, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        if(requestCode==CameraAppDetailActivity.REQUEST_ALBUM){
            if (resultCode == RESULT_OK) {
                Object obj=data.getExtras().get("selectedDirectory");
                String directoryStr=(String)obj;
                // A blank folder name gives a toast and creates no stamp.
                if(TextUtil.isBlank(directoryStr)){
                    Toast.makeText(CamerasActivity.this, StringResources.get(R.string.no_directory_selected), Toast.LENGTH_LONG).show();
                }else
                {
                    TimestampDatabaseHelper helper=new TimestampDatabaseHelper(CamerasActivity.this);

                    StampConfig sampleApp=new StampConfig();

                    // For a folder ending in "Trip", the stamp is named "Trip", its sample is the
                    // first photo found there, and its copies go to StoragePaths.cameraDir +
                    // "/Trip_TS", created if missing. It starts with setup completed and disabled.
                    sampleApp.setName(new File(directoryStr).getName());
                    sampleApp.setSampleFilePath("");
                    sampleApp.setNote("");

                    File imageFile=FileNames.findFirstPhoto(new File(directoryStr));
                    if(imageFile!=null) {
                        sampleApp.setSampleFilePath(imageFile.getAbsolutePath());
                    }else{
                        sampleApp.setSampleFilePath("");
                    }
                    sampleApp.setPhotoDirectory(directoryStr);
                    File originalFolder=new File(directoryStr);
                    File tsDirectory=new File(StoragePaths.cameraDir+"/"+originalFolder.getName()+"_TS");
                    if(!tsDirectory.exists())tsDirectory.mkdirs();
                    sampleApp.setCopyDirectory(tsDirectory.getAbsolutePath());
                    sampleApp.setSetupCompleted(true);
                    sampleApp.setEnabled(false);
                    // The next id from the helper is the stamp's key.
                    sampleApp.setId(helper.getNextStampId());

                    helper.insertStamp(sampleApp);

                    refreshCameraApps();
                }
            }
        }else

        if (requestCode == selectDirectoryRequest) {
            if (resultCode == RESULT_OK) {
                // Restores the stamp and options from preferences when the fields were reset.
                // Boolean.parseBoolean gives false for a missing value.
                if(selectedApp==null) {
                    int cameraAppId = Integer.parseInt(Preferences.get(CamerasActivity.this, "appId", null));
                    TimestampDatabaseHelper helper = new TimestampDatabaseHelper(CamerasActivity.this);
                    selectedApp = helper.loadStamp(cameraAppId);
                    LogUtil.log(logTag, "cameraApp == null");
                }
                if(customDate==null) {
                    customDate = Preferences.get(CamerasActivity.this, "customDate", null);
                    String overwriteDateStr = Preferences.get(CamerasActivity.this, "overwriteDate", null);
                    overwriteDate = Boolean.parseBoolean(overwriteDateStr);
                    LogUtil.log(logTag, "customDate = " + customDate + " overwriteDate = " + overwriteDateStr +" overwriteDate2 = "+overwriteDate);
                }
                // The overwrite flag and custom date reach the renderer through setOverwriteDate
                // and setCustomDate on the stamp passed to stampImage.
                selectedApp.setOverwriteDate(overwriteDate);
                selectedApp.setCustomDate(customDate);
                // Selected paths come from the result extras when present, otherwise from
                // SelectPhotosActivity's static selectedImages.
                if(data.getExtras()!=null)
                    selectedPhotos=(ArrayList<String>)data.getExtras().get("selectedImages");
                else
                    selectedPhotos=SelectPhotosActivity.selectedImages;

                // An empty selection only shows a "0" files toast. Otherwise cancelRequested is
                // cleared and the dialog is shown before the thread starts, because the handler
                // writes to the views that showProgressDialog stores.
                if(selectedPhotos!=null && selectedPhotos.size()>0) {
                    Toast.makeText(CamerasActivity.this, StringResources.get(R.string.files_selected).replace("xxxxx", "" + selectedPhotos.size()), Toast.LENGTH_SHORT).show();
                    cancelRequested=false;
                    showProgressDialog();

                    // Worker that stamps each photo. The typeface is loaded once per batch. The
                    // result lists are created fresh for every batch, so the report and compare
                    // buttons see only this batch.
                    Thread thread=new Thread("Add Timestamp Thread") {
                        @Override
                        public void run() {
                            Typeface tf=FontUtils.loadTypeface(getAssets(), CamerasActivity.this.selectedApp.getFont(), Typeface.DEFAULT);
                            int fileCount=selectedPhotos.size();

                            errorMessages=new ArrayList<String>();
                            distinctErrors=new ArrayList<String>();
                            outputPaths=new ArrayList<String>();
                            sourcePaths=new ArrayList<String>();
                            File lastProcessedFile=null;
                            // Photos run from the last selected to the first; with three paths the
                            // order is index 2, 1, 0.
                            for(int i=0;i<fileCount;i++){
                                // On cancel, outputs saved so far go to the media scanner, and the
                                // thread returns without the finish message.
                                if(cancelRequested) {
                                    if(lastProcessedFile!=null){
                                        String[] paths=new String[outputPaths.size()];
                                        outputPaths.toArray(paths);
                                        MediaScannerConnection.scanFile(CamerasActivity.this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                            }
                                        });

                                    }
                                    return;
                                }
                                String photoPath=selectedPhotos.get(fileCount-1-i);
                                // Null or blank paths are skipped and send no progress message, so
                                // the bar may stop short of 100 before the finish message.
                                if(photoPath!=null && !photoPath.trim().equals("")) {

                                    File photoFile=new File(photoPath);

                                    System.gc();
                                    // Only the file name is passed; the stamp's folders supply the
                                    // rest. The returned TextEntry carries the result code in
                                    // getIndex, the output path in getTitle, and extra detail in
                                    // getHeader.
                                    TextEntry out=StampRenderer.stampImage(CamerasActivity.this.selectedApp, photoFile.getName(),false, StoragePaths.isDebug,CamerasActivity.this, tf);
                                    int code=out.getIndex();

                                    //retry up to twice while the result code is not 4
                                    int failCount=0;
                                    // With code 4 the loop never runs. Any other code gets two
                                    // more tries, three calls in all, and the last result is kept.
                                    // Code 0 after the retries still counts as success below.
                                    while(code!=4 && failCount<2){
                                        System.gc();
                                        out=StampRenderer.stampImage(CamerasActivity.this.selectedApp, photoFile.getName(),false, StoragePaths.isDebug,CamerasActivity.this, tf);
                                        code=out.getIndex();
                                        failCount++;
                                    }

                                    String infoText;
                                    // Success records the output and source paths for scanning and
                                    // comparison.
                                    if(code==4 ||code==0){
                                        infoText=StringResources.get(R.string.file_processed).replace("xxxxx", photoFile.getName());
                                        outputPaths.add(out.getTitle());
                                        sourcePaths.add(photoPath);

                                        // When StoragePaths.isDebug is set and coins remain, each
                                        // stamped photo spends one coin. When the balance reaches
                                        // zero the stamp reverts to defaults with the default
                                        // typeface and is saved, and the message is shown through
                                        // uiHandler. Later photos in the same batch use the reset
                                        // stamp.
                                        if(StoragePaths.isDebug) {
                                            int rewardCoins = CameraAppDetailActivity.getRewardCoins(CamerasActivity.this);
                                            if (rewardCoins > 0) {
                                                rewardCoins = CameraAppDetailActivity.spendRewardCoins(CamerasActivity.this, 1);
                                                if (rewardCoins <= 0) {
                                                    selectedApp.resetDefaults();
                                                    selectedApp.setTypeface(Typeface.DEFAULT);
                                                    new TimestampDatabaseHelper(CamerasActivity.instance).updateStamp(selectedApp);

                                                    uiHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            MessageDialog messageDialog = new MessageDialog(CamerasActivity.instance);
                                                            messageDialog.show(null,
                                                                StringResources.get(R.string.rewards_ends_message),
                                                                StringResources.get(android.R.string.ok));
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }else {
                                        infoText=StringResources.get(R.string.file_processed_error).replace("xxxxx", photoFile.getName());
                                        // Codes 1, 2 and 6 append a fixed text and code 5 appends
                                        // the renderer's header. Any other failure code appends
                                        // nothing.
                                        switch(code){
                                            case 1:
                                                infoText+=StringResources.get(R.string.date_not_available); break;
                                            case 2:
                                                infoText+=StringResources.get(R.string.fail_to_decode); break;
                                            case 5:
                                                infoText+=" "+out.getHeader(); break;
                                            case 6:
                                                infoText+=StringResources.get(R.string.out_of_memory); break;
                                        }

                                        errorMessages.add(infoText);
                                        // Distinct errors are compared by the TextEntry's toString
                                        // text.
                                        String errorText=out.toString();
                                        if(!distinctErrors.contains(errorText)){
                                            distinctErrors.add(errorText);
                                        }
                                        // On failure lastProcessedFile keeps its previous value.
                                        // After the loop it is therefore non-null only when at
                                        // least one photo succeeded, and the scan is skipped
                                        // otherwise.
                                        photoFile=lastProcessedFile;
                                    }

                                    Message msg=Message.obtain(progressHandler,progressMessageWhat);
                                    Bundle b = new Bundle();
                                    // Percent of photos handled so far, truncated; with four
                                    // photos the values are 25, 50, 75 and 100.
                                    b.putInt("progress", (int)(100.0f/fileCount*(i+1)));
                                    b.putString("progressFile", infoText+"\n");

                                    msg.what=progressMessageWhat;
                                    msg.setData(b);
                                    progressHandler.sendMessage(msg);
                                    lastProcessedFile=photoFile;
                                }

                            }

                            // All saved outputs are scanned so other apps can find them, then the
                            // finish message lets the handler show the summary.
                            if(lastProcessedFile!=null){
                                String[] paths=new String[outputPaths.size()];
                                outputPaths.toArray(paths);
                                MediaScannerConnection.scanFile(CamerasActivity.this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                            }
                            Message msg=Message.obtain(progressHandler,finishMessageWhat);
                            msg.what=finishMessageWhat;
                            progressHandler.sendMessage(msg);
                        }
                    };
                    thread.start();

                }else{
                    Toast.makeText(CamerasActivity.this, StringResources.get(R.string.files_selected).replace("xxxxx", "0"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Inflates the progress layout, stores its views in static fields for progressHandler, wires
     * the buttons, and shows the dialog. okLayout stays hidden and the cancel button visible until
     * the handler gets the finish message.
     */
    public void showProgressDialog() {

        View progressView = View.inflate(this, R.layout.add_timestamp_progress, null);

        progressBar= (ProgressBar)progressView.findViewById(R.id.progressBar);
        progressText=(TextView)progressView.findViewById(R.id.progressTextView);
        okLayout=(LinearLayout)progressView.findViewById(R.id.layoutOK);
        okButton=(Button)progressView.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(progressDialog2!=null && progressDialog2.isShowing()){
                    progressDialog2.dismiss();
                }
            }

        });

        cancelButton=(Button)progressView.findViewById(R.id.buttonCancel);
        // Cancel sets the shared flag before dismissing; the worker stops before its next photo.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(progressDialog2!=null && progressDialog2.isShowing()){
                    cancelRequested=true;
                    progressDialog2.dismiss();
                }
            }
        });

        reportErrorButton=(Button)progressView.findViewById(R.id.buttonReportError);
        // Builds an email whose subject is the package name plus the report title. The body gives
        // the error counts, then each distinct error followed by a blank line. Nothing happens
        // when there are no distinct errors.
        reportErrorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(distinctErrors==null || distinctErrors.size()==0)
                    return;
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@mail.example", null));

                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (pInfo != null) {

                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, pInfo.packageName
                            + " " + StringResources.get(R.string.error_report));
                } else {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, StringResources.get(R.string.error_report));
                }

                StringBuffer sBuffer=new StringBuffer();
                if(errorMessages!=null)
                    sBuffer.append("Total errors: "+errorMessages.size()+"\n");
                sBuffer.append("Total distinct errors: "+distinctErrors.size()+"\n");
                for(int k=0;k<distinctErrors.size();k++){
                    sBuffer.append(distinctErrors.get(k)+"\n\n");
                }

                sendIntent.putExtra(Intent.EXTRA_TEXT, sBuffer.toString());

                startActivity(Intent.createChooser(sendIntent,
                        StringResources.get(R.string.error_report)));

            }

        });

        viewPhotoButton=(Button)progressView.findViewById(R.id.buttonViewPhoto);
        // Closes the dialog and opens the gallery on the copy folder, or shows a toast when that
        // folder has no photo.
        viewPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(progressDialog2!=null && progressDialog2.isShowing()){
                    progressDialog2.dismiss();
                }

                File file=FileNames.findFirstPhoto(new File(selectedApp.getCopyDirectory()));
                if(file==null) {
                    Toast.makeText(CamerasActivity.this, StringResources.get(R.string.empty_gallery).replace("xxxxx", selectedApp.getCopyDirectory()), Toast.LENGTH_LONG).show();
                    return;
                }

                if(file!=null){
                    Intent intent=new Intent(getBaseContext(), ViewImagesActivity.class);
                    intent.putExtra("directory", selectedApp.getCopyDirectory());
                    if(selectedApp.isUseDocumentTree()) {
                        intent.putExtra("directoryUri", selectedApp.getCopyDirectoryUri());
                        intent.putExtra("directoryUseUri", true);
                    }
                    startActivity(intent);
                }
            }

        });

        compareButton=(Button)progressView.findViewById(R.id.buttonComparePhotos);
        // Builds an alternating list of source then output paths, for example [s1, o1, s2, o2],
        // for ComparisonActivity. The button starts hidden.
        compareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(progressDialog2!=null && progressDialog2.isShowing()){
                    progressDialog2.dismiss();
                }
                ArrayList<String> files=new ArrayList<String> ();
                for(int i=0;i<outputPaths.size();i++){
                    files.add(sourcePaths.get(i));
                    files.add(outputPaths.get(i));
                }
                Intent intent=new Intent(getBaseContext(), ComparisonActivity.class);
                intent.putStringArrayListExtra("photoPaths", files);
                startActivity(intent);
            }

        });
        compareButton.setVisibility(View.GONE);

        okLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);

        progressDialog2=DialogUtils.showDialog(this,
                StringResources.get(R.string.adding_timestamp),
                null,
                null,
                null,
                progressView,
                Integer.MIN_VALUE,
                null,
                null);
    }

    /**
     * Values of Message.what: progressMessageWhat for a per-photo update, finishMessageWhat when
     * the loop ends.
     */
    static private int progressMessageWhat=0;
    static private int finishMessageWhat=1;

    static private ProgressBar progressBar;
    static private TextView progressText;

    /**
     * Static handler for the worker's messages. Both branches do nothing while cancelRequested is
     * set. Exceptions thrown while updating the views are printed and ignored.
     */
    private static Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Shows the current file line followed by the percent text.
            if(msg.what==progressMessageWhat){
                if(cancelRequested) return;
                try{
                    Bundle b=msg.getData();
                    int progress=b.getInt("progress");
                    progressBar.setProgress(progress);
                    progressText.setText(b.getString("progressFile"));
                    progressText.append(StringResources.get(R.string.pct_complete) .replace("xxxxx", progress+""));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else if(msg.what==finishMessageWhat) {
                if(cancelRequested) return;
                try {
                    // With no errors, shows 100 percent and the output folder, read through the
                    // static instance. With errors, lists each message. In both cases the first
                    // batch's result is stored under processFailedKey only if no value exists yet.
                    if (errorMessages.size() == 0) {

                        progressText.setText(StringResources.get(R.string.pct_complete) .replace("xxxxx", "100") +"\n\n");
                        progressText.append(StringResources.get(R.string.files_saved_in).replace("xxxxx", instance.selectedApp.getCopyDirectory()));

                        TimestampDatabaseHelper helper=new TimestampDatabaseHelper(appContext);
                        String firstTime=helper.getNameValue(processFailedKey);
                        if(firstTime==null)
                            helper.saveNameValue(processFailedKey, "false");

                    } else {
                        progressText.setText("");
                        for (int i = 0; i < errorMessages.size(); i++) {
                            progressText.append(errorMessages.get(i) + "\n");
                        }
                        TimestampDatabaseHelper helper=new TimestampDatabaseHelper(appContext);
                        String firstTime=helper.getNameValue(processFailedKey);
                        if(firstTime==null)
                            helper.saveNameValue(processFailedKey, "true");
                    }

                    // Shows the OK row and hides Cancel. With errors only the report button is
                    // offered. Without errors the report button is hidden, and a pending
                    // interstitial is shown once when StoragePaths.isDebug is set.
                    okLayout.setVisibility(View.VISIBLE);
                    if(errorMessages.size()>0){
                        viewPhotoButton.setVisibility(View.GONE);
                        compareButton.setVisibility(View.GONE);
                        reportErrorButton.setVisibility(View.VISIBLE);
                    }else {
                        reportErrorButton.setVisibility(View.GONE);
                        if(StoragePaths.isDebug && AdUtils.isInterstitialPending()){
                            instance.interstitialAd.show();
                            AdUtils.setInterstitialPending(false);
                        }
                    }

                    cancelButton.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy(){
        // Thumbnails are recycled only when the activity is finishing; a recycled bitmap must not
        // be drawn again.
        if(isFinishing()){
            for(int i=0; i<cameraApps.size();i++){
                StampConfig tempApp=cameraApps.get(i);
                if(tempApp.getThumbnail()!=null)
                    tempApp.getThumbnail().recycle();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRestart(){
        // Date formats are reloaded into the renderer's static cache before the list refresh, so
        // changes made on the settings screen apply to the next batch.
        StampRenderer.cachedFormats=(new TimestampDatabaseHelper(CamerasActivity.this)).getAllDateFormats();
        refreshCameraApps();
        super.onRestart();
    }

    @Override
    public void onStop(){
        dismissProgressDialog();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Adapter for the stamp list. It reads cameraApps directly, so it reflects that list as
     * refreshCameraApps leaves it. getItem returns the position, not the stamp; the click handlers
     * index cameraApps themselves.
     */
    public class CameraAppAdapter extends BaseAdapter{

        private LayoutInflater inflater;

        public CameraAppAdapter(){
            inflater=(LayoutInflater)CamerasActivity.this.getSystemService(CamerasActivity.this.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return cameraApps.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int positon) {
            return positon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=convertView;

            // A recycled row is reused; inflation happens only for new rows.
            if(view==null){
                view=inflater.inflate(R.layout.camera_app_item, null);
            }

            ImageView imageViewApp=(ImageView)view.findViewById(R.id.imageButtonApp);
            StampConfig cameraApp=cameraApps.get(position);
            if(cameraApp.getThumbnail()!=null)
                imageViewApp.setImageBitmap(cameraApp.getThumbnail());
            else
                imageViewApp.setImageResource(R.drawable.ic_photo_album);

            TextView textView=(TextView)view.findViewById(R.id.textViewAppName);
            if(cameraApp.isSetupCompleted()){
                textView.setText(cameraApp.getName());
            }else{
                // A trailing "*" marks stamps whose isSetupCompleted is false; stamps added in
                // onActivityResult have it set true.
                textView.setText(cameraApp.getName()+"*");
            }

            return view;
        }

    }

    /**
     * Menu rows for a tapped stamp. The row count and labels must stay aligned with the switch in
     * the row click handler.
     */
    private class MenuAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        public MenuAdapter(){
            inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // Five rows when StoragePaths.isDebug is set, the fifth being upgrade; four otherwise.
            if(StoragePaths.isDebug)
                return 5;
            else
                return 4;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // A new view is inflated for every row, ignoring convertView.
            View menuItemView=inflater.inflate(R.layout.menu_item2, null);
            ImageView imgView=(ImageView)menuItemView.findViewById(R.id.imageMenu);
            imgView.setVisibility(View.GONE);

            TextView textView=(TextView)menuItemView.findViewById(R.id.textViewName);
            if(StoragePaths.isDebug){
                switch (position){
                    case 0:textView.setText(StringResources.get(R.string.manual_timestamp)); break;
                    case 1:textView.setText(StringResources.get(R.string.view_pictures));break;
                    case 2:textView.setText(StringResources.get(R.string.settings)); break;
                    case 3:textView.setText(StringResources.get(R.string.delete)); imgView.setImageResource(R.drawable.ic_delete); break;
                    case 4:textView.setText(StringResources.get(R.string.upgrade)); break;
                }
            }else {
                switch (position) {
                    case 0:
                        textView.setText(StringResources.get(R.string.manual_timestamp));
                        break;
                    case 1:
                        textView.setText(StringResources.get(R.string.view_pictures));
                        break;
                    case 2:
                        textView.setText(StringResources.get(R.string.settings));
                        break;
                    case 3:
                        textView.setText(StringResources.get(R.string.delete));
                        break;
                }
            }

            return menuItemView;
        }

    }

    /**
     * Rows for saved notes, each with a delete button. It keeps the shared notes list, the
     * ListView and the toggle button so a deletion can save, redraw and hide them.
     */
    private class NoteAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private List<String> notes;
        private ListView listView;
        private ImageButton actionButton;
        private NoteAdapter selfAdapter;

        public NoteAdapter(List<String> notes,ListView listView,ImageButton actionButton){
            inflater=(LayoutInflater)CamerasActivity.this.getSystemService(CamerasActivity.this.LAYOUT_INFLATER_SERVICE);
            this.notes=notes;
            this.listView=listView;
            this.actionButton=actionButton;
            // Stored so the nested click listener can reattach this adapter.
            this.selfAdapter=this;
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            View itemView=inflater.inflate(R.layout.saved_note_item, null);
            TextView textViewItem=(TextView)itemView.findViewById(R.id.textViewItem);
            textViewItem.setText(notes.get(position));

            ImageButton iButton=(ImageButton)itemView.findViewById(R.id.imageButtonAction);
            iButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConfirmDialog confirmDialog=new ConfirmDialog(CamerasActivity.this);
                    confirmDialog.show(null,
                            StringResources.get(R.string.delete_selected),
                            StringResources.get(android.R.string.ok),
                            StringResources.get(android.R.string.cancel),
                            new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Removes the note, rewrites the file, and reattaches the
                                    // adapter to redraw the list. Once the list is empty, the list
                                    // and the toggle are hidden and notesExpanded is reset.
                                    notes.remove(position);
                                    saveNotes(notes);
                                    listView.setAdapter(selfAdapter);
                                    if(notes.size()==0){
                                        listView.setVisibility(View.GONE);
                                        actionButton.setVisibility(View.GONE);
                                        notesExpanded=false;
                                    }
                                }

                            });
                }

            });

            return itemView;
        }

    }


    @Override
    public void onFileSaved(String filePath, Uri uri) {
        dismissProgressDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }
}
