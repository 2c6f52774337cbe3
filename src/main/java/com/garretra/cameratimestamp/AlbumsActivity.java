/*
 * Lets the user pick a photo album from the device's MediaStore images and returns its directory
 * and cover image id to the caller. onCreate reads filter options from the launching intent and
 * starts an AsyncTask. In the background, loadAlbums queries MediaStore, groups rows by bucket,
 * filters them and decodes cover thumbnails; showAlbums then binds AlbumAdapter on the UI thread.
 * Tapping a cell records selectedIndex and redraws the grid with a border on that cell, and OK
 * returns the chosen album. Cover bitmaps are shared by the loader, the adapter and onDestroy,
 * which recycles them when the activity finishes.
 */
package com.garretra.cameratimestamp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretra.cameratimestamp.model.Album;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.ui.BorderImageView;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.FileNames;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class AlbumsActivity extends AAActivity {
    private String photoCopiesDirectory;
    /**
     * Returns true only when the file has an EXIF date-time tag. Any failure while reading counts
     * as no date, so loadAlbums skips that image.
     */
    private static boolean hasExifDate(String filepath) {
        String date = null;
        try {
            android.support.media.ExifInterface exifInterface = new android.support.media.ExifInterface(filepath);
            date = exifInterface.getAttribute(android.support.media.ExifInterface.TAG_DATETIME);
        } catch (Exception ex) {
            // unreadable file: treated as having no date
        }
        return date != null;
    }

    /**
     * Cover decode size in pixels. onCreate replaces it with the pixel value of 100dp, capped at
     * 800.
     */
    private int thumbnailSize = 200;
    /**
     * Filters read from the intent extras. loadAlbums uses them to restrict which image paths are
     * kept.
     */
    private boolean internalStorageOnly = false;
    private boolean dcimOnly = false;
    private String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    private int borderWidth = 3, borderColor = 0xFF59D9A4;
    /**
     * -1 means nothing is selected. The grid click listener sets it, getView reads it to draw the
     * border, and the OK button reads it to pick the album.
     */
    private int selectedIndex = -1;
    private String title;

    /**
     * Grid adapter over the list passed in. showAlbums passes the activity's own albums list, so
     * covers the adapter caches on an Album are the ones onDestroy recycles.
     */
    public class AlbumAdapter extends BaseAdapter {
        Context context;
        ArrayList<Album> albums = new ArrayList<>();

        private LayoutInflater inflater = null;

        public AlbumAdapter(final Context context, ArrayList<Album> cursor) {
            this.context = context;
            this.albums = cursor;

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        class ViewHolder {
            TextView albumText;
            TextView albumDirectory;
            BorderImageView albumImage;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View grid;
            ViewHolder holder;
            // Reuses the cell the grid supplies when there is one. The holder is stored as the
            // view tag, but its fields are looked up again below on every call.
            if (view == null) {
                grid = inflater.inflate(R.layout.album_grid, parent, false);
                holder = new ViewHolder();
                grid.setTag(holder);

            } else {
                grid = view;
                holder = (ViewHolder) view.getTag();
            }

            holder.albumText = (TextView) grid.findViewById(R.id.album_text);
            holder.albumDirectory = (TextView) grid.findViewById(R.id.album_directory);
            holder.albumImage = (BorderImageView) grid.findViewById(R.id.album_image);

            final Album album = albums.get(position);
            holder.albumText.setText(album.getName());
            holder.albumDirectory.setText(album.getDirectory());

            // Uses the cover decoded in the background unless it is missing or recycled. In that
            // case it decodes again on the UI thread and caches the result on the album. If that
            // decode returns null, the cell shows no cover.
            if (album.getCoverBitmap() != null && !album.getCoverBitmap().isRecycled()) {
                // Only the selected cell draws a border, using the pixel border width and the
                // accent colour.
                if (selectedIndex == position) {
                    holder.albumImage.setImageBitmap(album.getCoverBitmap());
                    holder.albumImage.setBorderColor(borderColor);
                    holder.albumImage.setBorderWidth(borderWidth);
                    holder.albumImage.setShowBorder(true);
                } else {
                    holder.albumImage.setImageBitmap(album.getCoverBitmap());
                    holder.albumImage.setShowBorder(false);
                }
            } else {
                Bitmap bitmap = BitmapUtils.decodeThumbnail(album.getThumbPath(), thumbnailSize);
                if (bitmap != null) {
                    album.setCoverBitmap(bitmap);
                    if (selectedIndex == position) {
                        holder.albumImage.setImageBitmap(bitmap);
                        holder.albumImage.setBorderColor(borderColor);
                        holder.albumImage.setBorderWidth(borderWidth);
                        holder.albumImage.setShowBorder(true);
                    } else {
                        holder.albumImage.setImageBitmap(bitmap);
                        holder.albumImage.setShowBorder(false);
                    }
                } else {
                    holder.albumImage.setImageBitmap(null);
                    holder.albumImage.setShowBorder(false);
                }
            }

            return grid;
        }
    }

    private ArrayList<Album> albums;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_albums);

        getSupportActionBar().hide();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(0xFF59D9A4);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Converts the 3dp default to pixels before getView uses it.
        borderWidth = (int) BitmapUtils.dpToPx(borderWidth, this);

        // getExtras() is used without a null check, so the launching intent must carry an extras
        // bundle. photoCopiesDirectory and the two flags feed the filters in loadAlbums.
        photoCopiesDirectory = getIntent().getExtras().getString("photoCopiesDirectory");
        internalStorageOnly = getIntent().getExtras().getBoolean("internalStorageOnly", false);
        dcimOnly = getIntent().getExtras().getBoolean("dcimOnly", false);

        title = getIntent().getExtras().getString("title");
        // Without a title extra, the layout's own title text stays.
        if(title!=null)  {
            TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
            textViewTitle.setText(title);
        }

        // Example: if 100dp converts to 300 px, the size stays 300; a result of 1000 would be
        // capped to 800.
        thumbnailSize = (int) BitmapUtils.dpToPx(100, this);
        thumbnailSize = Math.min(thumbnailSize, 800);

        // Loading runs off the UI thread. onPostExecute runs only after loadAlbums has set the
        // albums field, which showAlbums needs.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Both buttons are disabled while loading, so neither can act on a list that is
                // not there yet.
                ImageButton imgButtonPrevious = (ImageButton) findViewById(R.id.previous_button);
                imgButtonPrevious.setEnabled(false);
                Button btnOK = (Button) findViewById(R.id.buttonOK);
                btnOK.setEnabled(false);
            }

            @Override
            protected Void doInBackground(Void... image) {
                loadAlbums();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                showAlbums();
                ImageButton imgButtonPrevious = (ImageButton) findViewById(R.id.previous_button);
                imgButtonPrevious.setEnabled(true);

                imgButtonPrevious.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlbumsActivity.this.finish();

                    }

                });
                Button btnOK = (Button) findViewById(R.id.buttonOK);
                // OK stays disabled until a cell is tapped, so selectedIndex is a valid position
                // whenever its listener runs.
                btnOK.setEnabled(false);

                btnOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The result carries the album's directory and the MediaStore _ID of its
                        // cover image.
                        Album album = albums.get(selectedIndex);
                        Intent intent = new Intent();
                        intent.putExtra("selectedDirectory", album.getDirectory());
                        intent.putExtra("selectedCoverID", album.getCoverId());
                        setResult(RESULT_OK, intent);
                        AlbumsActivity.this.finish();


                    }

                });
                // Hiding the progress bar is the last step, after the grid and the buttons are
                // ready.
                ProgressBar progressBarWait = (ProgressBar) findViewById(R.id.progressBarWait);
                progressBarWait.setVisibility(View.GONE);


            }

        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a result for CameraAppDetailActivity.REQUEST_ALBUM. The chosen directory is
        // forwarded to this activity's caller with a cover id of -1, and this activity finishes.
        if (requestCode == CameraAppDetailActivity.REQUEST_ALBUM) {

            if (resultCode == RESULT_OK) {
                String selectedDirectory = (String) data.getExtras().get("selectedDirectory");
                Intent intent = new Intent();
                intent.putExtra("selectedDirectory", selectedDirectory);
                intent.putExtra("selectedCoverID", -1);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Builds one Album per MediaStore bucket. Rows are sorted by _ID descending, so in each bucket
     * the first row that passes every filter becomes the cover: its path is the thumbnail source
     * and its _ID is the cover id. A bucket id goes into ht only when its album is created, so an
     * image that fails the later filters does not stop a later image of the same bucket from being
     * used.
     */
    private void loadAlbums() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        String columnOrderBy = MediaStore.Images.Media._ID + " DESC";
        Cursor cursor = getContentResolver().query(uri, projection, null,
                null, columnOrderBy);

        Hashtable<String, Album> ht = new Hashtable<>();
        // Built in a local list and published to the field only once complete, so onDestroy
        // never sees a half-built list.
        ArrayList<Album> albums = new ArrayList<>();
        String dcimName = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getName();


        // A null cursor leaves the list empty, and the grid then shows no albums.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                if (path == null) continue;
                // internalStorageOnly keeps only paths that contain the external storage root
                // path. dcimOnly keeps only paths that contain the DCIM directory name, and it is
                // ignored if that name is empty.
                if (internalStorageOnly && !path.contains(externalStorageRoot)) continue;
                if (dcimOnly && !dcimName.isEmpty() && !path.contains(dcimName)) continue;

                File f = new File(path);
                // Files with no parent directory are skipped.
                if (f.getParentFile() != null) {
                    String dir = f.getParentFile().getAbsolutePath();

                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    if (bucketId == null)
                        continue;

                    // Once a bucket has an album, its later rows are skipped before the costlier
                    // checks, such as reading EXIF.
                    if (ht.containsKey(bucketId)) continue;

                    if (!FileNames.isSupportedImage(path)) continue;

                    // Images in the photo copies directory (compared ignoring case) are left out.
                    // So are paths containing the _CTSAO marker and images without an EXIF date.
                    if (photoCopiesDirectory != null && dir.equalsIgnoreCase(photoCopiesDirectory))
                        continue;
                    if (path.contains("_CTSAO")) continue;
                    if (!hasExifDate(path)) continue;

                    if (!ht.containsKey(bucketId)) {
                        Album album = new Album();
                        album.setId(bucketId);
                        album.setName(cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                        album.setCoverId(cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Images.Media._ID)));
                        album.setThumbPath(path);
                        album.setDirectory(dir);
                        album.count++;

                        albums.add(album);
                        ht.put(bucketId, album);
                    } else {
                        Album a = ht.get(bucketId);
                        if (a != null) {
                            a.count++;
                        }
                    }
                }
            }
            cursor.close();
        }

        // Covers are decoded here, in the background, at thumbnailSize. A failed decode stores
        // null, and getView then tries again on the UI thread.
        for (int i = 0; i < albums.size(); i++) {
            Album album = albums.get(i);

            Bitmap bitmap = BitmapUtils.decodeThumbnail(album.getThumbPath(), thumbnailSize);

            if (bitmap != null) {
                album.setCoverBitmap(bitmap);
            } else {
                album.setCoverBitmap((Bitmap) null);
            }
        }
        this.albums = albums;
    }

    @Override
    public void onDestroy() {
        // Covers are recycled only when finishing. The adapter checks isRecycled before drawing a
        // cover. albums is still null while the albums are loading.
        if (isFinishing() && albums != null) {
            for (int i = 0; i < albums.size(); i++) {
                Album album = albums.get(i);
                if (album.getCoverBitmap() != null)
                    album.getCoverBitmap().recycle();
            }

        }
        super.onDestroy();
    }

    /**
     * Must run on the UI thread after loadAlbums has finished. The adapter receives the albums
     * field directly.
     */
    private void showAlbums() {
        GridView gridview = (GridView) findViewById(R.id.gridViewAlbums);
        final AlbumAdapter albumAdapter = new AlbumAdapter(this, albums);
        gridview.setAdapter(albumAdapter);


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Selecting a cell redraws all cells, so the old border disappears and the new one
                // is drawn; OK is then enabled.
                selectedIndex = position;
                albumAdapter.notifyDataSetChanged();
                Button btnOK = (Button) findViewById(R.id.buttonOK);
                btnOK.setEnabled(true);
            }
        });

    }

}
