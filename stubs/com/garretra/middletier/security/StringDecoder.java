package com.garretra.middletier.security;

/**
 * Stand-in for the app's string decoder. The texts it is given stay hidden: it decodes nothing
 * and hands each text back as it is, so every check built on a decoded name fails.
 */
public class StringDecoder {

	public static String decode(String text, int key) {
		return text;
	}
}
