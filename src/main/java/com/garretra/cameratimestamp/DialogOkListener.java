package com.garretra.cameratimestamp;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

/**
 * OK of the folder-permission instructions: closes them and opens the system folder picker,
 * whose answer comes back to WritePermissionsActivity.
 */
public class DialogOkListener implements View.OnClickListener {

	private final WritePermissionsActivity activity;
	private final AlertDialog dialog;

	public DialogOkListener(WritePermissionsActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
				WritePermissionsActivity.directoryRequestCode);
	}
}
