/*
 * Opens an email to support from the about menu through a chooser. The subject is the build
 * flavour picked by StoragePaths.isDebug, a space, then the installed version name.
 */
package com.garretra.cameratimestamp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.geometry.StringResources;

/**
 * About menu entry: writes to support with the package and version as subject, as
 * AboutUsActivity's contact entry does.
 */
public class ContactMenuAction implements View.OnClickListener {
	private final Activity activity;

	public ContactMenuAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The rfc822 type keeps the chooser to apps that handle mail.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		try {
			// If the package lookup fails, only the stack trace is printed and the mail goes out
			// with no subject.
			i.putExtra(Intent.EXTRA_SUBJECT, (StoragePaths.isDebug ? "com.garretra.cameratimestamp.trial" : "com.garretra.cameratimestamp.pro")
					+ " " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// When no activity can take the intent, a short toast is shown instead of letting the
			// exception end the app.
			activity.startActivity(Intent.createChooser(i, StringResources.get(R.string.email) + "..."));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, StringResources.get(R.string.email_not_available), Toast.LENGTH_SHORT).show();
		}
	}
}
