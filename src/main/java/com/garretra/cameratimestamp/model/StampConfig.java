package com.garretra.cameratimestamp.model;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/*
 * Holds all the options needed to render a stamp in one object.
 */
public class StampConfig {
	/* Various strings which make up the stamp */
	private String title = "";
	private String subtitle = "";
	private String note = "";
	private String dateText = "";
	private String footer = "";
	private String header = "";

	private Typeface typeface;

	private String watermarkText = "";

	private Bitmap logoBitmap;

	/* Various settings for the stamp: color, text size, options etc... */
	private int textSize = 25;
	private int textMargin = 25;
	/**
	 * Colors here are packed ARGB ints, and the leading 0xff byte makes them fully opaque.
	 */
	private int textColor = 0xfff0a015;
	private int logoAlpha;
	private boolean showDate = false;
	private boolean showTime = false;
	private boolean showLogo = false;
	private boolean basicFormat = true;
	private boolean autoMargin = true;

	private boolean useShadow = false;

	private boolean autoTextSize = true;
	private boolean italic = false;

	/**
	 * The text getters and setters turn null into "", so callers can concatenate or call equals
	 * without a null check.
	 */
	public String getTitle() {
		return (title == null) ? "" : title;
	}

	public void setTitle(String title) {
		this.title = (title == null) ? "" : title;
	}

	public String getSubtitle() {
		return (subtitle == null) ? "" : subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = (subtitle == null) ? "" : subtitle;
	}

	public String getDateText() {
		return (dateText == null) ? "" : dateText;
	}

	public void setDateText(String dateText) {
		this.dateText = (dateText == null) ? "" : dateText;
	}

	public String getNote() {
		return (note == null) ? "" : note;
	}

	public void setNote(String note) {
		this.note = (note == null) ? "" : note;
	}

	public boolean isShowLogo() {
		return showLogo;
	}

	public void setShowLogo(boolean showLogo) {
		this.showLogo = showLogo;
	}

	public String getHeader() {
		return (header == null) ? "" : header;
	}

	public void setHeader(String header) {
		this.header = (header == null) ? "" : header;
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

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public boolean isBasicFormat() {
		return basicFormat;
	}

	public void setBasicFormat(boolean basicFormat) {
		this.basicFormat = basicFormat;
	}

	private int textAlign = 0;

	public int getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	private int lineSpacing = 0;

	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	private int jpegQuality = 95;

	public int getJpegQuality() {
		return jpegQuality;
	}

	public void setJpegQuality(int jpegQuality) {
		this.jpegQuality = jpegQuality;
	}

	public boolean isAutoTextSize() {
		return autoTextSize;
	}

	public void setAutoTextSize(boolean autoTextSize) {
		this.autoTextSize = autoTextSize;
	}

	private boolean outline = false;

	public boolean isOutline() {
		return outline;
	}

	public void setOutline(boolean outline) {
		this.outline = outline;
	}

	private int borderWidth = 0;

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	private int borderColor = 0;

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	private float scale = 1;

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	private int shadowColor;

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	private boolean shadowEnabled = false;

	public boolean isShadowEnabled() {
		return shadowEnabled;
	}

	public void setShadowEnabled(boolean shadowEnabled) {
		this.shadowEnabled = shadowEnabled;
	}

	private boolean bold = false;

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	private boolean underline = false;

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public int getLogoAlpha() {
		return logoAlpha;
	}

	public void setLogoAlpha(int logoAlpha) {
		this.logoAlpha = logoAlpha;
	}

	private boolean strikeThrough = false;

	public boolean isStrikeThrough() {
		return strikeThrough;
	}

	public void setStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
	}

	private int lineCount = 0;

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	private int timeFormat = 1;

	public int getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	private int backgroundColor = 0xff322000;

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	private boolean useBackground = false;

	public boolean isUseBackground() {
		return useBackground;
	}

	public void setUseBackground(boolean useBackground) {
		this.useBackground = useBackground;
	}

	private boolean showCoordinates = false;
	private int gravity = 0;
	private int padding = 0;
	private boolean showAltitude = false;
	private String dateFormat = "";
	private String fontName = "";
	private String timeText = "";
	/**
	 * -1 marks the format as not set, and getDateTimeFormat then maps it from basicFormat: true
	 * gives 1, false gives 3. Calling setDateTimeFormat(-1) brings that derived value back.
	 */
	private int dateTimeFormat = -1;
	private int textSizeType = 0;

	/**
	 * Holds pipe-separated integer ids such as "0|3|7", and "" means none is selected. It must not
	 * be null, because isIdSelected calls equals on it.
	 */
	private String selectedIds = "";



	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public boolean isShowAltitude() {
		return showAltitude;
	}

	public void setShowAltitude(boolean showAltitude) {
		this.showAltitude = showAltitude;
	}

	public String getDateFormat() {
		return (dateFormat == null) ? "" : dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = (dateFormat == null) ? "" : dateFormat;
	}

	public boolean isShowCoordinates() {
		return showCoordinates;
	}

	public void setShowCoordinates(boolean showCoordinates) {
		this.showCoordinates = showCoordinates;
	}

	public String getFontName() {
		return (fontName == null) ? "" : fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = (fontName == null) ? "" : fontName;
	}

	public Bitmap getLogoBitmap() {
		return logoBitmap;
	}

	public void setLogoBitmap(Bitmap logoBitmap) {
		this.logoBitmap = logoBitmap;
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
	 * Unlike the text fields above, timeText and watermarkText keep a null as given, so these
	 * getters can return null.
	 */
	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	// when no format was set, derive one from the basic format flag
	public int getDateTimeFormat() {
		if (dateTimeFormat == -1) {
			if (basicFormat) {
				return 1;
			} else {
				return 3;
			}
		}
		return dateTimeFormat;
	}

	public void setDateTimeFormat(int dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}

	public int getTextSizeType() {
		return textSizeType;
	}

	public void setTextSizeType(int textSizeType) {
		this.textSizeType = textSizeType;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public String getFooter() {
		return (footer == null) ? "" : footer;
	}

	public void setFooter(String footer) {
		this.footer = (footer == null) ? "" : footer;
	}

	public boolean isUseShadow() {
		return useShadow;
	}

	public void setUseShadow(boolean useShadow) {
		this.useShadow = useShadow;
	}

	private int logoPosition = 0;

	public int getLogoPosition() {
		return logoPosition;
	}

	public void setLogoPosition(int logoPosition) {
		this.logoPosition = logoPosition;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public String getWatermarkText() {
		return watermarkText;
	}

	public void setWatermarkText(String watermarkText) {
		this.watermarkText = watermarkText;
	}

	/**
	 * Restores only the listed fields and keeps the text, logo, shadow, font and border settings.
	 * Some values differ from the field initializers: useBackground becomes true and selectedIds
	 * becomes "0".
	 */
	public void resetDefaults() {
		setAutoMargin(true);
		setBasicFormat(true);
		setDateFormat("");
		setTimeText("");
		setShowAltitude(false);
		setShowDate(false);
		setSelectedIds("0");
		setLineCount(0);
		setUseBackground(true);
		setBackgroundColor(0xff322000);
		setTimeFormat(1);
		setTextColor(0xfff0a015);
		setTextMargin(25);
		setAutoTextSize(true);
		setJpegQuality(95);
		setItalic(false);
	}

	private boolean useLogo = false;

	public boolean isUseLogo() {
		return useLogo;
	}

	public void setUseLogo(boolean useLogo) {
		this.useLogo = useLogo;
	}

	private boolean useNotification = false;

	public boolean isUseNotification() {
		return useNotification;
	}

	public void setUseNotification(boolean useNotification) {
		this.useNotification = useNotification;
	}

	public void setSelectedIds(String selectedIds) {
		this.selectedIds = selectedIds;
	}

	public String getSelectedIds() {
		return selectedIds;
	}

	/**
	 * Each part goes through Integer.parseInt, so a non-numeric entry throws
	 * NumberFormatException.
	 */
	public boolean isIdSelected(int id) {
		if (selectedIds.equals("")) {
			return false;
		} else {
			// split takes a regex, so the pipe is escaped. An unescaped "|" would split between
			// every character.
			String[] parts = selectedIds.split("\\|");
			for (int i = 0; i < parts.length; i++) {
				if (Integer.parseInt(parts[i]) == id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adding never creates a duplicate, and removing keeps the order of what is left. For example,
	 * "0|3" plus 7 gives "0|3|7", removing 3 then gives "0|7", and removing the last id leaves "".
	 */
	public void setIdSelected(int id, boolean selected) {

		if (selected) {
			if (selectedIds.equals("")) {
				selectedIds = "" + id;
			} else {
				if (!isIdSelected(id)) {
					selectedIds = selectedIds + "|" + id;
				}
			}
			setSelectedIds(selectedIds);
		} else {
			if (isIdSelected(id)) {
				String[] parts = selectedIds.split("\\|");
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

				setSelectedIds(tempIds);
			}
		}
	}

}
