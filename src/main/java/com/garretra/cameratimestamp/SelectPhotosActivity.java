/*
 * Builds a photo picker over one folder. onCreate filters the listed files into photos and lays an
 * OK button above a three-column grid. The adapter's checkboxes add and remove paths in the static
 * selectedImages list, which OK returns as the result. The list is replaced on every creation, so
 * each new picker starts with nothing ticked.
 */
package com.garretra.cameratimestamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.FileNames;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user tick photos of the folder in "directory": all of them with "showAllPhotos", else
 * only those without a copy in "copyDirectory". OK returns the ticked paths as "selectedImages"
 * (also kept in the static field).
 */
public class SelectPhotosActivity extends Activity {

	/**
	 * Shared by every cell's checkbox listener and still readable after the activity finishes;
	 * onCreate replaces it with an empty list.
	 */
	public static ArrayList<String> selectedImages = new ArrayList<String>();

	private final ArrayList<File> photos = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedImages = new ArrayList<String>();
		// The copy folder is used only for a same-name existence test. For example, with
		// showAllPhotos false, IMG_1.jpg is left out when copyDirectory/IMG_1.jpg exists.
		File copyDirectory = new File(getIntent().getStringExtra("copyDirectory"));
		boolean showAll = getIntent().getBooleanExtra("showAllPhotos", false);
		File[] files = FileNames.listPhotoFiles(new File(getIntent().getStringExtra("directory")));
		// A null listing leaves photos empty, so the grid shows nothing and OK returns an empty
		// list.
		if (files != null) {
			for (File file : files) {
				if (showAll || !new File(copyDirectory, file.getName()).exists()) {
					photos.add(file);
				}
			}
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		layout.addView(okButton);
		layout.addView(grid);
		setContentView(layout);

		grid.setAdapter(new PhotoAdapter());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedImages", selectedImages));
				finish();
			}
		});
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is inflated anew without reusing convertView, and its thumbnail is decoded
			// at CamerasActivity.thumbnailSize on every call.
			View view = getLayoutInflater().inflate(R.layout.gallery_item2, parent, false);
			final String path = photos.get(position).getAbsolutePath();
			((ImageView) view.findViewById(R.id.imageViewThumb))
					.setImageBitmap(BitmapUtils.decodeThumbnail(path, CamerasActivity.thumbnailSize));
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelect);
			// The tick is restored before the listener is attached, so redrawing a ticked cell
			// does not add its path a second time.
			checkBox.setChecked(selectedImages.contains(path));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selectedImages.add(path);
					} else {
						selectedImages.remove(path);
					}
				}
			});
			return view;
		}
	}
}
