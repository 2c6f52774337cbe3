package com.garretra.middletier.encoding;

import java.security.MessageDigest;

/**
 * Turns any text, such as a folder path, into a name that is safe as one folder name: the hex
 * MD5 of its UTF-8 bytes.
 */
public class FileNameEncoder {

	public static String encode(String text) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
