package com.garretra.middletier.utility;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Address lookup through the platform's geocoder, in the device's language.
 */
public class Geocoder {

	public List<Address> getFromLocation(Context context, double latitude, double longitude, int maxResults) throws IOException {
		return new android.location.Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, maxResults);
	}
}
