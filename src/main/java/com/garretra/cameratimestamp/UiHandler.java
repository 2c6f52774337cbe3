package com.garretra.cameratimestamp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the main thread what CameraService's folder watcher asks from its own thread: a
 * message whose obj is a Context starts CameraService again, so that it looks at the folder anew.
 */
public class UiHandler extends Handler {

	public UiHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof Context) {
			Context context = (Context) msg.obj;
			context.startService(new Intent(context, CameraService.class));
		}
	}
}
