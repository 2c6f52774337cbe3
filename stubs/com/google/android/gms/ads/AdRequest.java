package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: carries nothing, since no ad is ever loaded. a_4 is the
 * emulator's test-device id that Builder.b adds.
 */
public class AdRequest {

	public static final String a_4 = "emulator";

	public static class Builder {

		public Builder b(String testDevice) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
