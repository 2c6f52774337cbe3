/*
 * A folder browser built in code. open lists the visible subfolders of a folder, and a tap opens
 * that subfolder or the parent. OK runs select, which checks the optional writable and no-photo
 * conditions before finishWith returns the folder. current is the state shared by the list, the
 * path label and the OK button.
 */
package com.garretra.middletier.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.middletier.utility.FileNames;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder browser: lists the folders below the current one ("..", while above the root, goes up)
 * and returns the current folder as "selectedDirectory". Extras: EXTRA_ROOT_PATH (where it starts
 * and how far up it goes; the external storage by default), "writableOnly" with
 * "notWritableMessage", "showNoPhotoWarning" with "showNoPhotoWarningMessage".
 */
public class SelectFolderActivity extends Activity {

	public static final String EXTRA_ROOT_PATH = "rootPath";

	private File root;
	private File current;
	private TextView pathText;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String rootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);
		root = rootPath != null ? new File(rootPath) : Environment.getExternalStorageDirectory();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathText = new TextView(this);
		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		ListView listView = new ListView(this);
		layout.addView(pathText);
		layout.addView(okButton);
		layout.addView(listView);
		setContentView(layout);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapter.getItem(position);
				// The ".." entry is only offered when the folder has a parent, so getParentFile is
				// not null here.
				open(name.equals("..") ? current.getParentFile() : new File(current, name));
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select();
			}
		});
		open(root);
	}

	private void open(File folder) {
		current = folder;
		pathText.setText(folder.getAbsolutePath());
		ArrayList<String> names = new ArrayList<String>();
		// listFiles returns null for an unreadable folder. The list is then empty, but ".." can
		// still go up.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() && !file.isHidden()) {
					names.add(file.getName());
				}
			}
		}
		// Sorting happens before ".." is inserted at index 0, so ".." stays first.
		Collections.sort(names);
		// There is no ".." at root or at the top of the file system, so this list cannot climb
		// above root.
		if (!folder.equals(root) && folder.getParentFile() != null) {
			names.add(0, "..");
		}
		adapter.clear();
		adapter.addAll(names);
	}

	private void select() {
		Intent intent = getIntent();
		// A folder that can't be written is refused with the caller's message, and the browser
		// stays open.
		if (intent.getBooleanExtra("writableOnly", false) && !current.canWrite()) {
			Toast.makeText(this, intent.getStringExtra("notWritableMessage"), Toast.LENGTH_LONG).show();
			return;
		}
		// When the folder holds no JPEG photo, the user must confirm before it is returned. Cancel
		// leaves the browser open.
		if (intent.getBooleanExtra("showNoPhotoWarning", false) && FileNames.findFirstPhoto(current) == null) {
			new ConfirmDialog(this).show(null, intent.getStringExtra("showNoPhotoWarningMessage"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishWith(current);
				}
			});
			return;
		}
		finishWith(current);
	}

	private void finishWith(File folder) {
		setResult(RESULT_OK, new Intent().putExtra("selectedDirectory", folder.getAbsolutePath()));
		finish();
	}
}
