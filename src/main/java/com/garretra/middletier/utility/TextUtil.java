/*
 * Null counts as both empty and blank; blank also covers text that is only whitespace.
 */
package com.garretra.middletier.utility;

/**
 * Null-safe checks on strings.
 */
public class TextUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
