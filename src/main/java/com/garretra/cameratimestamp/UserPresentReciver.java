package com.garretra.cameratimestamp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garretra.cameratimestamp.model.AppPreferences;

public class UserPresentReciver extends BroadcastReceiver {
	private String tag = "UserPresentReciver";
	/**
	 * On unlock, the service is started only when auto-timestamping is on and not paused.
	 * AppPreferences.init runs before these checks.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppPreferences.init(context);
		if ((AppPreferences.isAutoTimestampEnabled()==true)
				&& (AppPreferences.isPaused() == false)) {
                Intent intent2 = new Intent(context, CameraService.class);
                context.startService(intent2);
		}
	}

}
