package com.garretra.cameratimestamp;

import android.content.DialogInterface;

/**
 * Try again after the granted folder was not the photo folder: the instructions show again.
 */
public class WrongDirectoryRetryListener implements DialogInterface.OnClickListener {

	private final WritePermissionsActivity activity;

	public WrongDirectoryRetryListener(WritePermissionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showDirectoryDialog();
	}
}
