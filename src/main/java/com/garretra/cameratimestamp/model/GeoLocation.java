/*
 * Turns the GPS tags of a photo's EXIF data into signed decimal latitude and longitude. The
 * constructor reads four tags. Only when all four are present does it convert each degrees,
 * minutes and seconds string with parseCoordinate, negating the result for south or west.
 */
package com.garretra.cameratimestamp.model;

import android.media.ExifInterface;

public class GeoLocation {
	private Float latitude;
	private Float longitude;
	private boolean hasLocation = false;

	/**
	 * Expects three comma-separated rationals: "40/1,26/1,4600/100" gives 40 + 26/60 + 46/3600 ≈
	 * 40.4461. Fewer than three parts, or a part without a slash, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Float parseCoordinate(String text) {
		String[] parts = text.split(",", 3);

		String[] p1 = parts[0].split("/", 2);
		Double h1 = Double.valueOf(p1[0]) / Double.valueOf(p1[1]);

		String[] p2 = parts[1].split("/", 2);
		Double m1 = Double.valueOf(p2[0]) / Double.valueOf(p2[1]);

		String[] p3 = parts[2].split("/", 2);
		Double s1 = Double.valueOf(p3[0]) / Double.valueOf(p3[1]);

		Double position = h1 + (m1 / 60) + (s1 / 3600);
		return new Float(position);
	}

	public GeoLocation(ExifInterface exif) {
		// A null ExifInterface leaves hasLocation false and both coordinates null.
		if (exif == null)
			return;

		String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		String latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
		String lon = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		String lonRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

		if (lat != null && latRef != null && lon != null && lonRef != null) {
			hasLocation = true;

			// Any reference other than "N", or "E" below, is treated as south or west and the
			// value is negated.
			if (latRef.equals("N")) {
				latitude = parseCoordinate(lat);
			} else {
				latitude = 0 - parseCoordinate(lat);
			}

			if (lonRef.equals("E")) {
				longitude = parseCoordinate(lon);
			} else {
				longitude = 0 - parseCoordinate(lon);
			}
		}
	}

	@Override
	public String toString() {
		return "" + latitude + ", " + longitude;
	}

	/**
	 * Unboxes the Float, so calling it when no location was parsed throws NullPointerException.
	 */
	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}


}
