/*
 * Responds to a broadcast by loading the app preferences and starting CameraService, but only when
 * automatic timestamping is enabled and direct mode is off; otherwise it does nothing.
 */
package com.garretra.cameratimestamp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garretra.cameratimestamp.model.AppPreferences;

public class AutostartService extends BroadcastReceiver {
    public AutostartService() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferences.init(context);
        if (AppPreferences.isAutoTimestampEnabled()&&!AppPreferences.isDirectMode()){
            Intent serviceIntent=new Intent(context, CameraService.class);
            context.startService(serviceIntent);
        }
    }
}
