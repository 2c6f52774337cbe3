/*
 * Shows a message dialog whose OK button finishes the activity. onCreate makes two show calls on
 * the same MessageDialog: the first uses fixed app-name and rewards-ending strings, and the second
 * uses the TITLE and MESSAGE extras.
 */
package com.garretra.cameratimestamp;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.MessageDialog;

public class DialogActivity extends Activity {
	public static String EXTRA_MESSAGE="MESSAGE";
	public static String EXTRA_TITLE="TITLE";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // getExtras() is dereferenced directly, so the activity must be started with an extras
        // bundle.
        String message = this.getIntent().getExtras().getString(EXTRA_MESSAGE);
        String title = this.getIntent().getExtras().getString(EXTRA_TITLE);
        MessageDialog dlg = new MessageDialog(this);
        dlg.show(StringResources.getString(R.string.app_name_auto_timestamp),
				StringResources.getString(R.string.rewards_ends_message),
				StringResources.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogActivity.this.finish();
					}
				});
		dlg.show(title, message,StringResources.getString(android.R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DialogActivity.this.finish();
			}
		});		
	}
}
