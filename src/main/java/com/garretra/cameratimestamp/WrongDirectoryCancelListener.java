package com.garretra.cameratimestamp;

import android.content.DialogInterface;

/**
 * Cancel after the granted folder was not the photo folder: the screen closes without a grant.
 */
public class WrongDirectoryCancelListener implements DialogInterface.OnClickListener {

	private final WritePermissionsActivity activity;

	public WrongDirectoryCancelListener(WritePermissionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
