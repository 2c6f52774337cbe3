package com.garretra.cameratimestamp;

import android.content.DialogInterface;

/**
 * Cancel after the probe file showed another folder: the screen closes without a grant.
 */
public class TestFileCancelListener implements DialogInterface.OnClickListener {

	private final WritePermissionsActivity activity;

	public TestFileCancelListener(WritePermissionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
