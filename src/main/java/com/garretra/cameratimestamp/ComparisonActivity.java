/*
 * Shows a set of photos, passed as the "photoPaths" string-list extra, as one large image above a
 * strip of thumbnails. The gallery adapter builds each thumbnail through loadThumbnail. Tapping a
 * thumbnail decodes that photo at screen size, moves the highlight to it and stores its position
 * in selectedIndex, which getView reads so the highlight survives when views are rebuilt. A tap on
 * the activity shows or hides the strip, but onTouch sets suppressTouch so that a touch on the
 * gallery does not also toggle it. onFileSaved opens a saved file in whatever app views images.
 */
package com.garretra.cameratimestamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.ui.FileSavedListener;
import com.garretra.middletier.utility.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ComparisonActivity extends Activity implements View.OnTouchListener,FileSavedListener {

	private ArrayList<String> photoPaths;
	private int selectedIndex=0;
	private Gallery thumbnailGallery;
	private ImageView photoView;	
	private boolean suppressTouch=false;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this activity, so a
	 * destroyed older instance cannot clear a newer one.
	 */
	private static ComparisonActivity instance = null;
	/**
	 * ARGB value with an opaque alpha byte, used for the selected thumbnail's background.
	 */
	private static int highlightColor = 0xFF17BEF7;
	
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss", Locale.US);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comparison);
		instance = this;
		
		// The extra must be present and hold at least one path, because onCreate reads index 0
		// below and getCount returns its size.
		photoPaths = this.getIntent().getStringArrayListExtra("photoPaths");
		
		thumbnailGallery = (Gallery) findViewById(R.id.galleryBurstShots);
		photoView = (ImageView) findViewById(R.id.imageViewPhoto);
		
		thumbnailGallery.setSpacing(0);
		thumbnailGallery.setAdapter(new GalleryAdapter(this));
		thumbnailGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Decoded to screen size, like the first photo.
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photoPaths.get(position), metrics.widthPixels, metrics.heightPixels);
				
				// Every visible child is reset to white first, so only one thumbnail is
				// highlighted after the tap.
				for(int i=0;i<thumbnailGallery.getCount();i++)
				{
					View view = thumbnailGallery.getChildAt(i);
					if(view!=null)
						view.setBackgroundColor(Color.WHITE);
				}
				
				photoView.setImageBitmap(bitmap);
				selectedIndex = position;
				
				// The highlight is applied after the reset loop, otherwise the loop would paint
				// the tapped view white again.
				v.setBackgroundColor(highlightColor);			
			}
		});
		// The gallery's touch listener only raises suppressTouch and lets the gallery handle the
		// touch itself.
		thumbnailGallery.setOnTouchListener(this);
	
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photoPaths.get(0), metrics.widthPixels, metrics.heightPixels);
		photoView.setImageBitmap(bitmap);
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		// One event that arrives after a gallery touch is dropped here and the flag is cleared, so
		// that touch does not toggle the strip.
		if(suppressTouch)
		{
			suppressTouch=false;
			return false;
		}
		
		switch(ev.getAction())
		{
			// Only a finger lift toggles the strip, e.g. a tap with the strip visible hides it and
			// the next tap shows it again; other actions return false.
			case MotionEvent.ACTION_UP:
				if(thumbnailGallery.getVisibility()==View.VISIBLE)
					thumbnailGallery.setVisibility(View.GONE);				
				else
					thumbnailGallery.setVisibility(View.VISIBLE);
				return true;
		}
		
		return false;
	}
	
	/**
	 * Supplies one view per path, built from the comparison_item layout.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		
		public GalleryAdapter(Context context) {
			this.context = context;
			// The inflater comes from the enclosing activity's getSystemService, not from the
			// context argument.
			this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return photoPaths.size();
		}

		public Object getItem(int position) {
			// Items carry no data of their own: the position serves as both item and id.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ThumbnailHolder holder;
			
			// A bitmap is decoded only when a new view is inflated; a recycled view is reused
			// through the holder stored in its tag.
			if (convertView == null) {
				holder = new ThumbnailHolder();
				convertView = inflater.inflate(R.layout.comparison_item, null);		
				
				holder.thumb = (ImageView) convertView.findViewById(R.id.imageViewThumb);
				holder.position = position;
			
				Bitmap bitmap = loadThumbnail(photoPaths.get(position), 0);

				if (bitmap != null) {
					holder.thumb.setImageBitmap(bitmap);
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ThumbnailHolder) convertView.getTag();
			}
			
			
			// Id and position are refreshed on every call because a recycled view may have served
			// another position before.
			holder.thumb.setId(position);
			holder.position=position;

			// The background follows selectedIndex, which starts at 0, so the first thumbnail is
			// highlighted until another is tapped.
			if(position==selectedIndex)
				convertView.setBackgroundColor(highlightColor);
			else
				convertView.setBackgroundColor(Color.WHITE);
			
			return convertView;
		}
	}
	
	class ThumbnailHolder {
		ImageView thumb;	
		int position;
	}
	
	private Bitmap loadThumbnail(String path, float rotation) {
		// 192 stays the width for any density not listed below, such as densities above XHIGH.
		int thumbWidth = 192;
		DisplayMetrics metrics = getResources().getDisplayMetrics(); 
		
		switch(metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				thumbWidth=48;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				thumbWidth=64;
				break;			
			case DisplayMetrics.DENSITY_TV:
				thumbWidth=94;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				thumbWidth=96;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				thumbWidth=144;
				break;
		}
		
		Bitmap bitmap;
		// A rotation of 0 skips the rotate step; the only caller passes 0.
		if (rotation != 0) {
			Bitmap originalBitmap = BitmapUtils.decodeScaled(path, thumbWidth); 
			bitmap = BitmapUtils.rotate(originalBitmap, rotation, true);
		}
		else
			bitmap = BitmapUtils.decodeScaled(path, thumbWidth);

		return bitmap;
	}	

	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the gallery still scroll and receive clicks after the flag is
		// raised.
		suppressTouch = true;
		return false;
	}

	@Override
	public void onFileSaved(String string, Uri outputUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(outputUri,"image/*");
		startActivity(intent);		
	}
}
