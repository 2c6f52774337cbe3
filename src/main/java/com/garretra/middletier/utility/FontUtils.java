package com.garretra.middletier.utility;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads the fonts that the app ships in its assets' "fonts" folder, each once.
 */
public class FontUtils {

	private static final HashMap<String, Typeface> loaded = new HashMap<String, Typeface>();

	/** The font of that file name, or the fallback for "" or a font that can't be read. */
	public static synchronized Typeface loadTypeface(AssetManager assets, String fileName, Typeface fallback) {
		if (fileName == null || fileName.equals("")) {
			return fallback;
		}
		Typeface typeface = loaded.get(fileName);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(assets, "fonts/" + fileName);
				loaded.put(fileName, typeface);
			} catch (RuntimeException e) {
				return fallback;
			}
		}
		return typeface;
	}
}
