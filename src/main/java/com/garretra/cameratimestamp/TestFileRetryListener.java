package com.garretra.cameratimestamp;

import android.content.DialogInterface;

/**
 * Try again after the probe file showed another folder: the instructions show again.
 */
public class TestFileRetryListener implements DialogInterface.OnClickListener {

	private final WritePermissionsActivity activity;

	public TestFileRetryListener(WritePermissionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showDirectoryDialog();
	}
}
