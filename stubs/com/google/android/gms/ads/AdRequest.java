package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: carries nothing, since no ad is ever loaded.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		public Builder addTestDevice(String testDevice) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
