package com.garretra.cameratimestamp;

/**
 * Retry after the probe file showed another folder: as after a wrong folder, the instructions show again.
 */
public class TestFileRetryListener extends WrongDirectoryRetryListener {

	public TestFileRetryListener(WritePermissionsActivity activity) {
		super(activity);
	}
}
