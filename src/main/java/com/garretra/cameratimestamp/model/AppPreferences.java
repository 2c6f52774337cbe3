/*
 * Keeps the app's automatic-stamp settings as static fields mirrored in the default
 * SharedPreferences. init must run first, because it stores the Context that every getPreferences
 * call uses. On the run where the ignoreDB key is still false, init moves the first stamp row from
 * the database into the preferences. On every later run, it loads each field from its stored key.
 * Each setter commits its key synchronously and then updates the static field, so memory and
 * storage stay in step; getTimestampSettings packs the fields into a new StampConfig.
 */
package com.garretra.cameratimestamp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;

import java.util.ArrayList;

public class AppPreferences {
	/**
	 * Once true, init returns at once; being static, it goes back to false only when the process
	 * starts again.
	 */
	private static boolean initialized = false;
	/**
	 * Set only by init; getPreferences, isIgnoreDb and every setter except setLicensedProduct
	 * depend on init having stored it first.
	 */
	private static Context context;

	/**
	 * Fetched anew on each call from the Context stored by init, not cached in a field.
	 */
	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Holds "" until init runs; loadPreferences also falls back to "" when the key is absent.
	 */
	private static String directory = "";

	public static void init(Context context) {
		// A second call returns here without touching the stored Context, so any Context passed to
		// a later call is not used.
		if (initialized) {
			return;
		}
		// Must be stored before getPreferences and isIgnoreDb below, which read it.
		AppPreferences.context = context;
		SharedPreferences prefs = getPreferences();
// copy the settings of the first stamp stored in the database into the preferences once
		if (!isIgnoreDb()) {
			// This mapping must match whatever wrote the row.
			TimestampDatabaseHelper db = new TimestampDatabaseHelper(context);
			// Only the first row is migrated; once ignoreDB is set, this branch is skipped and any
			// other rows are not read again.
			ArrayList<StampConfig> stamps = db.getAllStamps();
			if (stamps.size() > 0) {
				StampConfig stampConfig = stamps.get(0);
				// Each setter commits its key and sets the static field, so this branch fills
				// storage and memory together without calling loadPreferences. Fields with no
				// setter call here, such as locationOptions, directMode and watchEnabled, keep
				// their initializer values for the rest of this process.
				setDirectory(stampConfig.getPhotoDirectory());
				setDirectoryUri(stampConfig.getCopyDirectoryUri());
				setTextSize(stampConfig.getTextSize());
				setTextMargin(stampConfig.getTextMargin());
				setTextColor(stampConfig.getTextColor());
				setIncludeLocation(stampConfig.isIncludeLocation());
				setStampOn(stampConfig.isEnabled());
				setAutoTextSize(stampConfig.isAutoTextSize());
				setAutoTextMargin(stampConfig.isAutoMargin());
				setUseDirectoryUri(stampConfig.isUseDocumentTree());
				setAddLogo(stampConfig.isIncludeLogo());
				setLogoFilePath(stampConfig.getLogoPath());
				setDateTimeFormat(stampConfig.getDateFormat());
				setTextBorderWidth(stampConfig.getTextBorderWidth());
				setTextBorderColor(stampConfig.getTextBorderColor());
				setUseTextBorder(stampConfig.isUseTextBorder());
				setStampPosition(stampConfig.getTextPosition());
				setIncludeExtraText(stampConfig.isIncludeExtraText());
				setExtraText(stampConfig.getExtraText());
				setFontFile(stampConfig.getFont());
				setTextSizeType(stampConfig.getTextSizeMode());
				setBasicDateTimeFormat(stampConfig.getBuiltInDateFormat());
				// The stamp's useLogo flag is written under the versionTrial key;
				// getTimestampSettings maps it back the same way.
				setTrialVersion(stampConfig.isUseLogo());
				// Removes the migrated row using its id. ignoreDB is then set,
				// so the database is not read again.
				db.deleteStamp(stampConfig.getId());
				// StampConfig has no file-name field, so this flag is written as false instead of
				// copied.
				setAddFileName(false);
				setIgnoreDb(true);
			} else {
				// An empty table has nothing to migrate, so the stored keys are loaded and
				// ignoreDB is still set, so the database is skipped from now on.
				loadPreferences(prefs);
				setIgnoreDb(true);
			}
		} else {
			loadPreferences(prefs);
		}
		// Set only after one of the branches completes; if the database read or a parse throws,
		// this stays false and the next init call runs the whole sequence again.
		initialized = true;
	}

	/**
	 * Defaults here match the field initializers except textSizeType, whose field starts at -1 but
	 * loads as 1 when the key is missing.
	 */
	private static void loadPreferences(SharedPreferences prefs) {
// the default shared preferences
		directory = prefs.getString("directory", "");
		directoryUri = prefs.getString("directoryUri", "");
		directoryUriPath = prefs.getString("directoryUriPath", "");
		textSize = prefs.getInt("textSize", 25);
		textMargin = prefs.getInt("textMargin", 25);
		textColor = prefs.getInt("textColor", 0xfff0a015);
		includeLocation = prefs.getBoolean("includeLocation", false);
		stampOn = prefs.getBoolean("on", false);
		autoTextSize = prefs.getBoolean("autoTextSize", true);
		autoTextMargin = prefs.getBoolean("autoTextMargin", true);
		useDirectoryUri = prefs.getBoolean("useDirectoryUri", false);
		addLogo = prefs.getBoolean("addLogo", false);
		logoFilePath = prefs.getString("logoFilePath", "");
		dateTimeFormat = prefs.getInt("dateTimeFormat", 0);
		textBorderWidth = prefs.getInt("textBorderWidth", 1);
		textBorderColor = prefs.getInt("textBorderColor", 0xff322000);
		// The key is spelled usetextBorder, with a lowercase t, here and in setUseTextBorder; the
		// two must stay identical or the value is lost between runs.
		useTextBorder = prefs.getBoolean("usetextBorder", false);
		stampPosition = prefs.getInt("stampPosition", 0);
		includeExtraText = prefs.getBoolean("includeExtraText", false);
		extraText = prefs.getString("extraText", "");
		fontFile = prefs.getString("fontFile", "");
		fontFileCustom = prefs.getBoolean("fontFileCustom", false);
		textSizeType = prefs.getInt("textSizeType", 1);
		locationOption = prefs.getInt("locationOption", 0);
		// Must be loaded before the checks below, which read this field through hasLocationOption.
		locationOptions = prefs.getString("locationOptions", "");
		// Rewrites old option ids: 3 becomes 2 and 5, and 4 becomes 2, 6 and 5. Each
		// setLocationOption call commits, so the rewrite is stored and finds nothing to do on the
		// next load. Example: "0|3" drops 3 to give "0", then adding 2 and 5 gives "0|2|5".
		if (hasLocationOption(3)) {
			setLocationOption(3, false);
			setLocationOption(2, true);
			setLocationOption(5, true);
		}
		// Runs after the first rewrite; if both 3 and 4 were stored, 2 and 5 are not added twice,
		// because setLocationOption skips ids already present.
		if (hasLocationOption(4)) {
			setLocationOption(4, false);
			setLocationOption(2, true);
			setLocationOption(6, true);
			setLocationOption(5, true);
		}
		trialMode = prefs.getBoolean("trialMode", false);
		basicDateTimeFormat = prefs.getInt("dateTimeFormatBasic", 0);
		trialVersion = prefs.getBoolean("versionTrial", false);
		addFileName = prefs.getBoolean("addFileName", false);
		showNotification = prefs.getBoolean("showNotification", false);
		noTimestamp = prefs.getBoolean("noTimestamp", false);
		keepOriginal = prefs.getBoolean("keepOriginal", false);
		directMode = prefs.getBoolean("directMode", false);
		paused = prefs.getBoolean("paused", false);
		watchEnabled = prefs.getBoolean("watchEnabled", true);
		settingsVersion = prefs.getInt("settingsVersion", 0);
		trialLimited = prefs.getBoolean("trialLimited", true);
	}

	/**
	 * Written only by loadPreferences and endTrial.
	 */
	private static boolean trialMode = false;

	private static boolean keepOriginal = false;

	/**
	 * Returns early when the value is unchanged, so no commit happens; the argument must not be
	 * null, because equals is called on it.
	 */
	public static void setDirectory(String directory) {
		if (directory.equals(AppPreferences.directory)) {
			return;
		}
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("directory", directory);
		editor.commit();
		AppPreferences.directory = directory;
	}

	/**
	 * Same unchanged-value shortcut and non-null rule as setDirectory.
	 */
	public static void setDirectoryUri(String directoryUri) {
		if (directoryUri.equals(AppPreferences.directoryUri)) {
			return;
		}
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("directoryUri", directoryUri);
		editor.commit();
		AppPreferences.directoryUri = directoryUri;
	}

	private static String directoryUri = "";

	private static String directoryUriPath = "";

	private static int textSize = 25;

	/**
	 * Like the other setters without a shortcut, this commits even when the value is unchanged;
	 * commit writes to storage on the calling thread before it returns.
	 */
	public static void setTextSize(int textSize) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("textSize", textSize);
		editor.commit();
		AppPreferences.textSize = textSize;
	}

	private static int textMargin = 25;

	public static void setTextMargin(int textMargin) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("textMargin", textMargin);
		editor.commit();
		AppPreferences.textMargin = textMargin;
	}

	private static int textColor = 0xfff0a015;

	public static void setTextColor(int textColor) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("textColor", textColor);
		editor.commit();
		AppPreferences.textColor = textColor;
	}

	private static boolean includeLocation = false;

	public static void setIncludeLocation(boolean includeLocation) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("includeLocation", includeLocation);
		editor.commit();
		AppPreferences.includeLocation = includeLocation;
	}

	private static boolean stampOn = false;

	public static void setStampOn(boolean stampOn) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("on", stampOn);
		editor.commit();
		AppPreferences.stampOn = stampOn;
	}

	private static boolean autoTextSize = true;

	public static void setAutoTextSize(boolean autoTextSize) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("autoTextSize", autoTextSize);
		editor.commit();
		AppPreferences.autoTextSize = autoTextSize;
	}

	private static boolean autoTextMargin = true;

	public static void setAutoTextMargin(boolean autoTextMargin) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("autoTextMargin", autoTextMargin);
		editor.commit();
		AppPreferences.autoTextMargin = autoTextMargin;
	}

	private static boolean useDirectoryUri = false;

	/**
	 * Compares primitives, so it returns early only when the value is unchanged and has no null
	 * case.
	 */
	public static void setUseDirectoryUri(boolean useDirectoryUri) {
		if (AppPreferences.useDirectoryUri == useDirectoryUri) {
			return;
		}
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("useDirectoryUri", useDirectoryUri);
		editor.commit();
		AppPreferences.useDirectoryUri = useDirectoryUri;
	}

	private static boolean addLogo = false;

	public static void setAddLogo(boolean addLogo) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("addLogo", addLogo);
		editor.commit();
		AppPreferences.addLogo = addLogo;
	}

	private static String logoFilePath = "";

	public static void setLogoFilePath(String logoFilePath) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("logoFilePath", logoFilePath);
		editor.commit();
		AppPreferences.logoFilePath = logoFilePath;
	}

	private static int dateTimeFormat = 0;

	public static void setDateTimeFormat(int dateTimeFormat) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("dateTimeFormat", dateTimeFormat);
		editor.commit();
		AppPreferences.dateTimeFormat = dateTimeFormat;
	}

	private static int textBorderWidth = 1;

	public static int getTextBorderWidth() {
		return textBorderWidth;
	}

	public static void setTextBorderWidth(int textBorderWidth) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("textBorderWidth", textBorderWidth);
		editor.commit();
		AppPreferences.textBorderWidth = textBorderWidth;
	}

	private static int textBorderColor = 0xff322000;

	public static int getTextBorderColor() {
		return textBorderColor;
	}

	public static void setTextBorderColor(int textBorderColor) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("textBorderColor", textBorderColor);
		editor.commit();
		AppPreferences.textBorderColor = textBorderColor;
	}

	private static boolean useTextBorder = false;

	public static boolean isUseTextBorder() {
		return useTextBorder;
	}

	public static void setUseTextBorder(boolean useTextBorder) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("usetextBorder", useTextBorder);
		editor.commit();
		AppPreferences.useTextBorder = useTextBorder;
	}

	private static int stampPosition = 0;

	public static void setStampPosition(int stampPosition) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("stampPosition", stampPosition);
		editor.commit();
		AppPreferences.stampPosition = stampPosition;
	}

	private static boolean includeExtraText = false;

	public static void setIncludeExtraText(boolean includeExtraText) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("includeExtraText", includeExtraText);
		editor.commit();
		AppPreferences.includeExtraText = includeExtraText;
	}

	private static String extraText = "";

	public static void setExtraText(String extraText) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("extraText", extraText);
		editor.commit();
		AppPreferences.extraText = extraText;
	}

	private static String fontFile = "";

	public static void setFontFile(String fontFile) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("fontFile", fontFile);
		editor.commit();
		AppPreferences.fontFile = fontFile;
	}

	private static boolean fontFileCustom = false;

	/**
	 * -1 only until init; loadPreferences replaces it with the stored value or 1. The migration
	 * replaces it with the stamp's getTextSizeMode, which never returns -1.
	 */
	private static int textSizeType = -1;

	public static void setTextSizeType(int textSizeType) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("textSizeType", textSizeType);
		editor.commit();
		AppPreferences.textSizeType = textSizeType;
	}

	private static int locationOption = 0;

	private static int basicDateTimeFormat = 0;

	/**
	 * Stored under dateTimeFormatBasic, not under the field's name.
	 */
	public static void setBasicDateTimeFormat(int basicDateTimeFormat) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("dateTimeFormatBasic", basicDateTimeFormat);
		editor.commit();
		AppPreferences.basicDateTimeFormat = basicDateTimeFormat;
	}

	private static boolean trialVersion = false;

	/**
	 * Stored under versionTrial; isTrial returns this field.
	 */
	public static void setTrialVersion(boolean trialVersion) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("versionTrial", trialVersion);
		editor.commit();
		AppPreferences.trialVersion = trialVersion;
	}

	private static boolean ignoreDb = false;

	/**
	 * Reads the key from storage on each call instead of returning the cached field, so it sees a
	 * value committed on an earlier run; it needs the Context stored by init.
	 */
	public static boolean isIgnoreDb() {
		SharedPreferences sp = getPreferences();
		ignoreDb = sp.getBoolean("ignoreDB", false);
		return ignoreDb;
	}

	public static void setIgnoreDb(boolean ignoreDb) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("ignoreDB", ignoreDb);
		editor.commit();
		AppPreferences.ignoreDb = ignoreDb;
	}

	private static boolean addFileName = false;

	public static void setAddFileName(boolean addFileName) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("addFileName", addFileName);
		editor.commit();
		AppPreferences.addFileName = addFileName;
	}

	private static String locationOptions = "";

	/**
	 * Commits the whole pipe-separated list at once; setLocationOption builds the new string and
	 * calls this to store it.
	 */
	public static void setLocationOptions(String locationOptions) {

		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("locationOptions", locationOptions);
		editor.commit();
		AppPreferences.locationOptions = locationOptions;
	}

	/**
	 * split takes a regular expression, so the pipe is escaped; unescaped, it would match the
	 * empty string and split "2|5" into "2", "|", "5". Each part goes through parseInt, so a
	 * non-numeric part throws NumberFormatException. Whole ids are compared: "2|5" holds 5 but not
	 * 50.
	 */
	public static boolean hasLocationOption(int option) {
		if (locationOptions.equals("")) {
			return false;
		} else {
			String[] parts = locationOptions.split("\\|");
			for (int i = 0; i < parts.length; i++) {
				if (Integer.parseInt(parts[i]) == option) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Selecting appends the id only if it is absent, so no duplicates appear, and it commits even
	 * when nothing changed. Deselecting rebuilds the list without the id, keeps the others in
	 * order, and writes only when the id was present. Example: "2|5|6" with 5 deselected becomes
	 * "2|6", and removing the only id leaves "".
	 */
	public static void setLocationOption(int option, boolean selected) {

		if (selected) {
			if (locationOptions.equals("")) {
				// The first id is written without a leading pipe.
				locationOptions = "" + option;
			} else {
				if (!hasLocationOption(option)) {
					locationOptions = locationOptions + "|" + option;
				}
			}
			setLocationOptions(locationOptions);
		} else {
			if (hasLocationOption(option)) {
				String[] parts = locationOptions.split("\\|");
				String tempOptions = "";
				for (int i = 0; i < parts.length; i++) {
					if (Integer.parseInt(parts[i]) != option) {
						if (tempOptions.equals("")) {
							tempOptions = parts[i];
						} else {
							tempOptions = tempOptions + "|" + parts[i];
						}
					}
				}

				setLocationOptions(tempOptions);
			}
		}
	}

	private static boolean showNotification = false;

	private static boolean noTimestamp = false;

	private static boolean directMode = false;
	private static boolean paused = false;
	private static boolean watchEnabled = true;
	private static int settingsVersion = 0;
	private static boolean trialLimited = true;
	/**
	 * Starts as the platform default typeface; only setTypeface changes it, and it is never
	 * written to storage.
	 */
	private static Typeface typeface = Typeface.DEFAULT;

	public static boolean isAutoTimestampEnabled() {
		return stampOn;
	}

	public static String getCameraFolder() {
		return directory;
	}

	public static String getDocumentUri() {
		return directoryUri;
	}

	public static boolean isUseDocumentUri() {
		return useDirectoryUri;
	}

	public static String getFontName() {
		return fontFile;
	}

	public static boolean isForegroundNotification() {
		return showNotification;
	}

	public static boolean isTrial() {
		return trialVersion;
	}

	/** Stamping happens in the new-picture broadcast itself instead of in CameraService. */
	public static boolean isDirectMode() {
		return directMode;
	}

	public static boolean isPaused() {
		return paused;
	}

	public static boolean isWatchEnabled() {
		return watchEnabled;
	}

	public static int getSettingsVersion() {
		return settingsVersion;
	}

	public static boolean isTrialLimited() {
		return trialLimited;
	}

	/** The font, logo, location, border or extra text that the full version adds. */
	public static boolean isPremiumStyle() {
		// Example: with fontFile "" and only useTextBorder true, this still returns true.
		// resetPremiumSettings clears exactly these five inputs, so afterwards this returns false.
		return !fontFile.equals("") || addLogo || includeLocation || useTextBorder || includeExtraText;
	}

	public static void resetPremiumSettings() {
		setFontFile("");
		setAddLogo(false);
		setIncludeLocation(false);
		setUseTextBorder(false);
		setIncludeExtraText(false);
	}

	/** The trial's pictures are used up: the premium style goes and the trial mode is stored. */
	public static void endTrial() {
		// resetPremiumSettings commits the five premium settings one at a time before the
		// trialMode key is written. trialMode has no setter, so its key is committed here
		// directly.
		resetPremiumSettings();
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("trialMode", true);
		editor.commit();
		trialMode = true;
	}

	/**
	 * Uses the Context passed to it instead of the one stored by init, so it works whether or not
	 * init has run.
	 */
	public static void setLicensedProduct(Context context, String productId) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("licensedProduct", productId);
		editor.commit();
	}

	/** The loaded font, held in memory only. */
	public static void setTypeface(Typeface typeface) {
		AppPreferences.typeface = typeface;
	}

	public static Typeface getTypeface() {
		return typeface;
	}

	/**
	 * The stored values as a stamp, by the same field mapping that init uses the other way.
	 */
	public static StampConfig getTimestampSettings() {
		// Each call builds a new StampConfig; changes made to it do not flow back into these
		// fields or into storage.
		StampConfig stampConfig = new StampConfig();
		stampConfig.setPhotoDirectory(directory);
		stampConfig.setCopyDirectoryUri(directoryUri);
		stampConfig.setTextSize(textSize);
		stampConfig.setTextMargin(textMargin);
		stampConfig.setTextColor(textColor);
		stampConfig.setIncludeLocation(includeLocation);
		stampConfig.setEnabled(stampOn);
		stampConfig.setAutoTextSize(autoTextSize);
		stampConfig.setAutoMargin(autoTextMargin);
		stampConfig.setUseDocumentTree(useDirectoryUri);
		stampConfig.setIncludeLogo(addLogo);
		stampConfig.setLogoPath(logoFilePath);
		stampConfig.setDateFormat(dateTimeFormat);
		stampConfig.setTextBorderWidth(textBorderWidth);
		stampConfig.setTextBorderColor(textBorderColor);
		stampConfig.setUseTextBorder(useTextBorder);
		stampConfig.setTextPosition(stampPosition);
		stampConfig.setIncludeExtraText(includeExtraText);
		stampConfig.setExtraText(extraText);
		stampConfig.setFont(fontFile);
		stampConfig.setTextSizeMode(textSizeType);
		stampConfig.setBuiltInDateFormat(basicDateTimeFormat);
		// trialVersion goes out as useLogo, the reverse of init's setTrialVersion(isUseLogo()).
		stampConfig.setUseLogo(trialVersion);
		// init's migration never writes this field, so right after a migration it holds its
		// initializer value "", not anything from the stamp.
		stampConfig.setLocationOptions(locationOptions);
		// Holds Typeface.DEFAULT unless setTypeface was called in this process.
		stampConfig.setTypeface(typeface);
		// The automatic side has no file-time setting: it goes by the photo's EXIF time.
		stampConfig.setUseFileTime(false);
		return stampConfig;
	}
}
