package com.garretra.cameratimestamp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.OnOffSwitch;
import com.garretra.middletier.ui.OnSwitchChangeListener;

/**
 * The automatic side's screen: shows whether automatic stamping runs and switches it (and
 * CameraService) on or off. While it exists, others ask it to reload when it next resumes.
 */
public class CameraAutoTimestampAppDetailActivity extends AppCompatActivity {

	/** From this SDK on, CameraService watches the MediaStore instead of the camera broadcasts. */
	public static int sdkThreshold = 24;

	private static boolean active = false;
	private static boolean reloadOnResume = false;

	private TextView statusText;
	private OnOffSwitch serviceSwitch;

	public static boolean isActive() {
		return active;
	}

	public static void setReloadOnResume(boolean reload) {
		reloadOnResume = reload;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		AppPreferences.init(this);
		setTitle(R.string.app_name_auto_timestamp);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		statusText = new TextView(this);
		serviceSwitch = new OnOffSwitch(this, null);
		layout.addView(statusText);
		layout.addView(serviceSwitch);
		setContentView(layout);
		serviceSwitch.setListener(new OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean on) {
				AppPreferences.setStampOn(on);
				Intent service = new Intent(CameraAutoTimestampAppDetailActivity.this, CameraService.class);
				if (on) {
					startService(service);
				} else {
					stopService(service);
				}
				// The service starts after this returns, so the switch tells the status.
				showStatus(on);
			}
		});
		load();
	}

	private void load() {
		boolean on = AppPreferences.isAutoTimestampEnabled();
		serviceSwitch.setOn(on);
		showStatus(on && CameraService.isRunning());
	}

	private void showStatus(boolean running) {
		statusText.setText(StringResources.get(R.string.automatic) + ": "
				+ StringResources.get(running ? R.string.yes : R.string.no));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reloadOnResume) {
			reloadOnResume = false;
			load();
		}
	}

	@Override
	protected void onDestroy() {
		active = false;
		super.onDestroy();
	}
}
