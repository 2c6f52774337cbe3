package com.garretra.cameratimestamp;

/**
 * Cancel after the probe file showed another folder: as after a wrong folder, the screen closes without a grant.
 */
public class TestFileCancelListener extends WrongDirectoryCancelListener {

	public TestFileCancelListener(WritePermissionsActivity activity) {
		super(activity);
	}
}
