/*
 * Carries every option for rendering one stamp: folders, text style, size and margin modes,
 * border, logo, font, extra text, location choices and output settings. Most String setters and
 * getters turn null into "", so callers can call equals on the result without a check; font,
 * logoPath and locationOptions keep whatever they are given. getTextSizeMode derives a mode when
 * none was set. The location-option methods keep a list of ids in one pipe-separated string.
 * AppPreferences builds an instance from its stored values and, during migration, reads one back
 * and passes getId to deleteStamp.
 */
package com.garretra.cameratimestamp.model;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/*
 * Holds all the options needed to render a stamp in one object.
 */
public class StampConfig {
	/* The stamp's name, sample photo and folders */
	private String name = "";
	private String sampleFilePath = "";
	private String note = "";
	private String photoDirectory = "";
	private String copyDirectoryUri = "";
	private String copyDirectory = "";

	/**
	 * Held only in memory; AppPreferences.getTimestampSettings sets it from its own typeface.
	 */
	private Typeface typeface;

	private String logoPath = "";

	private Bitmap thumbnail;

	/* Various settings for the stamp: color, text size, options etc... */
	private int textSize = 25;
	private int textMargin = 25;
	private int textColor = 0xfff0a015;
	/**
	 * Has no initializer, so a new instance has id 0 until setId is called; AppPreferences.init
	 * passes this value to deleteStamp when it migrates a row.
	 */
	private int id;
	private boolean includeLocation = false;
	private boolean deleteOriginal = false;
	private boolean enabled = false;
	private boolean autoTextSize = true;
	private boolean autoMargin = true;

	private boolean useDocumentTree = false;

	/**
	 * Starts as true, and resetDefaults sets it back to true, while
	 * AppPreferences.getTimestampSettings sets it to false.
	 */
	private boolean useFileTime = true;
	private boolean includeLogo = false;

	public String getName() {
		// Never returns null: the field starts as "" and the setter maps null to "". The same
		// pattern holds for the other String fields whose getters check for null.
		return (name == null) ? "" : name;
	}

	public void setName(String name) {
		this.name = (name == null) ? "" : name;
	}

	public String getSampleFilePath() {
		return (sampleFilePath == null) ? "" : sampleFilePath;
	}

	public void setSampleFilePath(String sampleFilePath) {
		this.sampleFilePath = (sampleFilePath == null) ? "" : sampleFilePath;
	}

	public String getPhotoDirectory() {
		return (photoDirectory == null) ? "" : photoDirectory;
	}

	public void setPhotoDirectory(String photoDirectory) {
		this.photoDirectory = (photoDirectory == null) ? "" : photoDirectory;
	}

	public String getNote() {
		return (note == null) ? "" : note;
	}

	public void setNote(String note) {
		this.note = (note == null) ? "" : note;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getCopyDirectory() {
		return (copyDirectory == null) ? "" : copyDirectory;
	}

	public void setCopyDirectory(String copyDirectory) {
		this.copyDirectory = (copyDirectory == null) ? "" : copyDirectory;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public boolean isIncludeLocation() {
		return includeLocation;
	}

	public void setIncludeLocation(boolean includeLocation) {
		this.includeLocation = includeLocation;
	}

	public boolean isDeleteOriginal() {
		return deleteOriginal;
	}

	public void setDeleteOriginal(boolean deleteOriginal) {
		this.deleteOriginal = deleteOriginal;
	}

	public boolean isAutoTextSize() {
		return autoTextSize;
	}

	public void setAutoTextSize(boolean autoTextSize) {
		this.autoTextSize = autoTextSize;
	}

	private int dateFormat = 0;

	public int getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(int dateFormat) {
		this.dateFormat = dateFormat;
	}

	private int textStyle = 0;

	public int getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
	}

	/**
	 * resetDefaults restores this same starting value of 95.
	 */
	private int photoQuality = 95;

	public int getPhotoQuality() {
		return photoQuality;
	}

	public void setPhotoQuality(int photoQuality) {
		this.photoQuality = photoQuality;
	}

	public boolean isUseFileTime() {
		return useFileTime;
	}

	public void setUseFileTime(boolean useFileTime) {
		this.useFileTime = useFileTime;
	}

	private boolean setupCompleted = false;

	public boolean isSetupCompleted() {
		return setupCompleted;
	}

	public void setSetupCompleted(boolean setupCompleted) {
		this.setupCompleted = setupCompleted;
	}

	private int width = 0;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	private int height = 0;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private float sizeRatio = 1;

	public float getSizeRatio() {
		return sizeRatio;
	}

	public void setSizeRatio(float sizeRatio) {
		this.sizeRatio = sizeRatio;
	}

	private int addressFormat;

	public int getAddressFormat() {
		return addressFormat;
	}

	public void setAddressFormat(int addressFormat) {
		this.addressFormat = addressFormat;
	}

	private boolean useWidthHeight = false;

	public boolean isUseWidthHeight() {
		return useWidthHeight;
	}

	public void setUseWidthHeight(boolean useWidthHeight) {
		this.useWidthHeight = useWidthHeight;
	}

	private boolean useSizeRatio = false;

	public boolean isUseSizeRatio() {
		return useSizeRatio;
	}

	public void setUseSizeRatio(boolean useSizeRatio) {
		this.useSizeRatio = useSizeRatio;
	}

	private boolean includeAddress = false;

	public boolean isIncludeAddress() {
		return includeAddress;
	}

	public void setIncludeAddress(boolean includeAddress) {
		this.includeAddress = includeAddress;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private boolean autoRotate = false;

	public boolean isAutoRotate() {
		return autoRotate;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	private int textPosition = 0;

	public int getTextPosition() {
		return textPosition;
	}

	public void setTextPosition(int textPosition) {
		this.textPosition = textPosition;
	}

	private int textBorderWidth = 1;

	public int getTextBorderWidth() {
		return textBorderWidth;
	}

	public void setTextBorderWidth(int textBorderWidth) {
		this.textBorderWidth = textBorderWidth;
	}

	private int textBorderColor = 0xff322000;

	public int getTextBorderColor() {
		return textBorderColor;
	}

	public void setTextBorderColor(int textBorderColor) {
		this.textBorderColor = textBorderColor;
	}

	private boolean useTextBorder = false;

	public boolean isUseTextBorder() {
		return useTextBorder;
	}

	public void setUseTextBorder(boolean useTextBorder) {
		this.useTextBorder = useTextBorder;
	}

	private boolean overwriteDate = false;
	private int textFont = 0;
	private int fileFormat = 0;
	private boolean includeExtraText = false;
	private String extraText = "";
	private String customDate = "";
	private String font = "";
	/**
	 * -1 marks the format as not set, and getTextSizeMode then maps it from autoTextSize: true
	 * gives 1, false gives 3. Calling setTextSizeMode(-1) brings that derived value back.
	 */
	private int textSizeMode = -1;
	/**
	 * A single int kept apart from the locationOptions list below; the list methods never read or
	 * change it.
	 */
	private int locationOption = 0;

	/**
	 * Holds pipe-separated integer ids such as "0|3|7", and "" means none is selected. It must not
	 * be null, because isLocationOptionEnabled calls equals on it.
	 */
	private String locationOptions = "";



	public int getTextFont() {
		return textFont;
	}

	public void setTextFont(int textFont) {
		this.textFont = textFont;
	}

	public int getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(int fileFormat) {
		this.fileFormat = fileFormat;
	}

	public boolean isIncludeExtraText() {
		return includeExtraText;
	}

	public void setIncludeExtraText(boolean includeExtraText) {
		this.includeExtraText = includeExtraText;
	}

	public String getExtraText() {
		return (extraText == null) ? "" : extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = (extraText == null) ? "" : extraText;
	}

	public boolean isOverwriteDate() {
		return overwriteDate;
	}

	public void setOverwriteDate(boolean overwriteDate) {
		this.overwriteDate = overwriteDate;
	}

	public String getCustomDate() {
		return (customDate == null) ? "" : customDate;
	}

	public void setCustomDate(String customDate) {
		this.customDate = (customDate == null) ? "" : customDate;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getTextMargin() {
		return textMargin;
	}

	public void setTextMargin(int textMargin) {
		this.textMargin = textMargin;
	}

	public boolean isAutoMargin() {
		return autoMargin;
	}

	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
	}

	/**
	 * Unlike the text fields above, font and logoPath keep a null as given, so these
	 * getters can return null.
	 */
	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	// when no format was set, derive one from the basic format flag
	public int getTextSizeMode() {
		// Example: a stored -1 with autoTextSize false returns 3, and any other stored value,
		// including 0, is returned as it is.
		if (textSizeMode == -1) {
			if (autoTextSize) {
				return 1;
			} else {
				return 3;
			}
		}
		return textSizeMode;
	}

	public void setTextSizeMode(int textSizeMode) {
		this.textSizeMode = textSizeMode;
	}

	public int getLocationOption() {
		return locationOption;
	}

	public void setLocationOption(int locationOption) {
		this.locationOption = locationOption;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public String getCopyDirectoryUri() {
		return (copyDirectoryUri == null) ? "" : copyDirectoryUri;
	}

	public void setCopyDirectoryUri(String copyDirectoryUri) {
		this.copyDirectoryUri = (copyDirectoryUri == null) ? "" : copyDirectoryUri;
	}

	public boolean isUseDocumentTree() {
		return useDocumentTree;
	}

	public void setUseDocumentTree(boolean useDocumentTree) {
		this.useDocumentTree = useDocumentTree;
	}

	private int builtInDateFormat = 0;

	public int getBuiltInDateFormat() {
		return builtInDateFormat;
	}

	public void setBuiltInDateFormat(int builtInDateFormat) {
		this.builtInDateFormat = builtInDateFormat;
	}

	public boolean isIncludeLogo() {
		return includeLogo;
	}

	public void setIncludeLogo(boolean includeLogo) {
		this.includeLogo = includeLogo;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	/**
	 * Restores only the listed fields and keeps the others.
	 * Some values differ from the field initializers: useTextBorder becomes true and locationOptions
	 * becomes "0".
	 */
	public void resetDefaults() {
		// Fields outside this list, such as textSize, textSizeMode, dateFormat, the folders and
		// id, keep their current values.
		setAutoMargin(true);
		setAutoTextSize(true);
		setExtraText("");
		setFont("");
		setIncludeExtraText(false);
		setIncludeLocation(false);
		// Replaces the whole list with the single id 0 rather than adding 0 to it.
		setLocationOptions("0");
		setTextPosition(0);
		setUseTextBorder(true);
		setTextBorderColor(0xff322000);
		setTextBorderWidth(1);
		setTextColor(0xfff0a015);
		setTextMargin(25);
		setUseFileTime(true);
		setPhotoQuality(95);
		setIncludeLogo(false);
	}

	/**
	 * AppPreferences maps this flag to and from its versionTrial key.
	 */
	private boolean useLogo = false;

	public boolean isUseLogo() {
		return useLogo;
	}

	public void setUseLogo(boolean useLogo) {
		this.useLogo = useLogo;
	}

	private boolean lowPowerMode = false;

	public boolean isLowPowerMode() {
		return lowPowerMode;
	}

	public void setLowPowerMode(boolean lowPowerMode) {
		this.lowPowerMode = lowPowerMode;
	}

	/**
	 * Stores the string as given, without the null-to-"" mapping of the other String setters;
	 * setLocationOptionEnabled also goes through this setter.
	 */
	public void setLocationOptions(String locationOptions) {
		this.locationOptions = locationOptions;
	}

	public String getLocationOptions() {
		return locationOptions;
	}

	/**
	 * The pipe is escaped because split takes a regular expression. Each part goes through
	 * parseInt, so a non-numeric part throws NumberFormatException. Example: "0|3|7" holds id 3
	 * but not id 30, because whole ids are compared, not substrings.
	 */
	public boolean isLocationOptionEnabled(int id) {
		if (locationOptions.equals("")) {
			return false;
		} else {
			String[] parts = locationOptions.split("\\|");
			for (int i = 0; i < parts.length; i++) {
				if (Integer.parseInt(parts[i]) == id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Changes only this object; unlike AppPreferences.setLocationOption, nothing is written to
	 * storage. Enabling appends the id only when it is absent: "0" with 3 enabled becomes "0|3",
	 * and enabling 3 again changes nothing. Disabling rebuilds the list without the id and keeps
	 * the rest in order: "0|3|7" with 3 disabled becomes "0|7".
	 */
	public void setLocationOptionEnabled(int id, boolean selected) {

		if (selected) {
			if (locationOptions.equals("")) {
				locationOptions = "" + id;
			} else {
				if (!isLocationOptionEnabled(id)) {
					locationOptions = locationOptions + "|" + id;
				}
			}
			setLocationOptions(locationOptions);
		} else {
			if (isLocationOptionEnabled(id)) {
				String[] parts = locationOptions.split("\\|");
				String tempIds = "";
				for (int i = 0; i < parts.length; i++) {
					if (Integer.parseInt(parts[i]) != id) {
						if (tempIds.equals("")) {
							tempIds = parts[i];
						} else {
							tempIds = tempIds + "|" + parts[i];
						}
					}
				}

				// Removing the only id leaves "", which isLocationOptionEnabled reads as no option
				// selected.
				setLocationOptions(tempIds);
			}
		}
	}

}
