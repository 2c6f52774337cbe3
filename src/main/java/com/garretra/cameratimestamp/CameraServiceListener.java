package com.garretra.cameratimestamp;

/**
 * Told by CameraService when it has started or stopped.
 */
public interface CameraServiceListener {

	void onServiceStarted();

	void onServiceStopped();
}
