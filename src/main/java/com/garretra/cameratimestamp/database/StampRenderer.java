package com.garretra.cameratimestamp.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Address;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.support.v4.provider.DocumentFile;

import com.garretra.cameratimestamp.model.GeoLocation;
import com.garretra.cameratimestamp.model.NamedIndex;
import com.garretra.cameratimestamp.model.StampConfig;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.Geocoder;
import com.garretra.middletier.utility.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's one rendering engine: draws a stamp's date and time, location lines and extra text,
 * with its logo and text border, onto a photo and writes the result as a JPEG. The result's index
 * is its code: 4 done, 8 done without the location names, 1 no date, 2 the photo can't be
 * decoded, 5 another error (the header tells it), 6 out of memory; its title is the output.
 */
public class StampRenderer {

	/** The custom date formats (ids from 1000), loaded from the database when null. */
	public static ArrayList<NamedIndex> cachedFormats;

	private static final String[] BUILT_IN_FORMATS = { "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "dd/MM/yyyy HH:mm",
			"dd/MM/yyyy", "MM/dd/yyyy HH:mm", "MM/dd/yyyy", "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy HH:mm",
			"dd MMM yyyy HH:mm", "MMM dd, yyyy h:mm a", "EEE, dd MMM yyyy HH:mm", "EEEE, MMMM d, yyyy", "HH:mm:ss" };

	/**
	 * Built-in formats 0..12 are fixed patterns, 13 is the device's own date and time format, and
	 * ids from 1000 are the custom patterns; an unknown id gives format 0.
	 */
	public static String formatDate(Date date, int id, Context context) {
		if (id >= 0 && id < BUILT_IN_FORMATS.length) {
			return new SimpleDateFormat(BUILT_IN_FORMATS[id], Locale.getDefault()).format(date);
		}
		if (id == 13) {
			return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
					+ android.text.format.DateFormat.getTimeFormat(context).format(date);
		}
		if (cachedFormats == null) {
			cachedFormats = new TimestampDatabaseHelper(context).getAllDateFormats();
		}
		for (NamedIndex format : cachedFormats) {
			if (format.getIndex() == id) {
				return new SimpleDateFormat(format.getLabel(), Locale.getDefault()).format(date);
			}
		}
		return formatDate(date, 0, context);
	}

	/**
	 * Stamps the photo fileName of the stamp's photo folder for the stamp list: the copy goes into
	 * the stamp's copy folder, or its document tree when it uses one. inPlace and freeVersion are
	 * the callers' flags; the drawing is the same. The stamp list knows 4 as done, so a photo
	 * stamped without its location names answers 4 here.
	 */
	public static TextEntry stampImage(StampConfig config, String fileName, boolean inPlace, boolean freeVersion,
			Context context, Typeface typeface) {
		File source = new File(config.getPhotoDirectory(), fileName);
		DocumentFile document = null;
		if (config.isUseDocumentTree()) {
			DocumentFile tree = DocumentFile.fromTreeUri(context, Uri.parse(config.getCopyDirectoryUri()));
			DocumentFile existing = tree.findFile(fileName);
			if (existing != null) {
				existing.delete();
			}
			document = tree.createFile("image/jpeg", fileName);
		}
		TextEntry result = stampImage(config, source, new File(config.getCopyDirectory(), fileName), document, context, typeface);
		if (result.getIndex() == 8) {
			result.setIndex(4);
		}
		return result;
	}

	/** Stamps source into target, or into targetDocument when it is given. */
	public static TextEntry stampImage(StampConfig config, File source, File target, DocumentFile targetDocument,
			Context context, Typeface typeface) {
		TextEntry result = new TextEntry();
		result.setTitle(target.getAbsolutePath());
		result.setBody(source.getAbsolutePath());
		try {
			ExifInterface exif = new ExifInterface(source.getAbsolutePath());
			Date date = takenDate(config, source, exif);
			if (date == null) {
				result.setIndex(1);
				result.setHeader("No date: " + source.getName());
				return result;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
			if (bitmap == null) {
				result.setIndex(2);
				result.setHeader("Cannot decode: " + source.getName());
				return result;
			}
			int rotation = exif.getRotationDegrees();
			if (rotation != 0) {
				bitmap = BitmapUtils.rotate(bitmap, rotation, true);
			}

			List<String> lines = new ArrayList<String>();
			lines.add(formatDate(date, config.getDateFormat(), context));
			boolean namesMissing = config.isIncludeLocation() && addLocationLines(config, source, context, lines);
			if (config.isIncludeExtraText() && !TextUtil.isBlank(config.getExtraText())) {
				lines.add(config.getExtraText());
			}
			draw(config, bitmap, lines, typeface);

			File written = targetDocument != null ? null : new File(target.getAbsolutePath() + ".tmp");
			try (OutputStream out = written != null ? new FileOutputStream(written)
					: context.getContentResolver().openOutputStream(targetDocument.getUri())) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, config.getPhotoQuality(), out);
			}
			bitmap.recycle();
			if (written != null) {
				copyExif(exif, written);
				if (!written.renameTo(target)) {
					written.delete();
					result.setIndex(5);
					result.setHeader("Cannot write " + target.getAbsolutePath());
					return result;
				}
			} else {
				result.setTitle(targetDocument.getUri().toString());
			}
			result.setIndex(namesMissing ? 8 : 4);
		} catch (OutOfMemoryError e) {
			result.setIndex(6);
			result.setHeader("Out of memory: " + source.getName());
		} catch (Exception e) {
			result.setIndex(5);
			result.setHeader(e.toString());
		}
		return result;
	}

	/**
	 * The stamp's date: the overwrite date when asked (EXIF layout "yyyy:MM:dd HH:mm:ss"), the
	 * file time when the stamp uses it, else the photo's EXIF DateTime; null when there is none.
	 */
	private static Date takenDate(StampConfig config, File source, ExifInterface exif) {
		SimpleDateFormat exifFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
		try {
			if (config.isOverwriteDate() && !TextUtil.isBlank(config.getCustomDate())) {
				return exifFormat.parse(config.getCustomDate().trim());
			}
			if (config.isUseFileTime()) {
				return new Date(source.lastModified());
			}
			String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			return dateTime == null ? null : exifFormat.parse(dateTime);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Adds the lines of the chosen location options (0 decimal, 1 degrees, 2 city, 5 country,
	 * 6 area, 7 district, 8 sub-area, 9 street, 10 number); true when names were asked for and
	 * none could be had.
	 */
	private static boolean addLocationLines(StampConfig config, File source, Context context, List<String> lines)
			throws java.io.IOException {
		GeoLocation location = new GeoLocation(new android.media.ExifInterface(source.getAbsolutePath()));
		try {
			location.getLatitude();
		} catch (NullPointerException e) {
			return false;
		}
		if (config.isLocationOptionEnabled(0)) {
			lines.add(location.toString());
		}
		if (config.isLocationOptionEnabled(1)) {
			Coordinate lat = Coordinate.fromLatitude(location.getLatitude());
			Coordinate lon = Coordinate.fromLongitude(location.getLongitude());
			lines.add(String.format(Locale.US, "%d°%d'%.1f\"%s %d°%d'%.1f\"%s", lat.getDegrees(), lat.getMinutes(),
					lat.getSeconds() / 1000, lat.getDirection(), lon.getDegrees(), lon.getMinutes(),
					lon.getSeconds() / 1000, lon.getDirection()));
		}
		int[] nameIds = { 9, 10, 8, 7, 2, 6, 5 };
		boolean wanted = false;
		for (int id : nameIds) {
			wanted |= config.isLocationOptionEnabled(id);
		}
		if (!wanted) {
			return false;
		}
		Address address = null;
		try {
			List<Address> addresses = new Geocoder().getFromLocation(context, location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				address = addresses.get(0);
			}
		} catch (Exception e) {
			address = null;
		}
		if (address == null) {
			return true;
		}
		String[] names = { address.getThoroughfare(), address.getSubThoroughfare(), address.getSubAdminArea(),
				address.getSubLocality(), address.getLocality(), address.getAdminArea(), address.getCountryName() };
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < nameIds.length; i++) {
			if (config.isLocationOptionEnabled(nameIds[i]) && !TextUtil.isBlank(names[i])) {
				line.append(line.length() > 0 ? ", " : "").append(names[i]);
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return false;
	}

	/**
	 * Size modes 0 large, 1 medium, 2 small follow the photo's shorter side; 3 uses the stamp's
	 * text size. Positions: 0 lower left, 1 lower right, 2 upper left, 3 upper right, 4 lower
	 * centre, 5 upper centre.
	 */
	private static void draw(StampConfig config, Bitmap bitmap, List<String> lines, Typeface typeface) {
		int shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int[] divisors = { 15, 25, 40 };
		int mode = config.getTextSizeMode();
		float textSize = mode >= 0 && mode < divisors.length ? (float) shorter / divisors[mode] : config.getTextSize();
		float margin = config.isAutoMargin() ? textSize : config.getTextMargin();

		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
		fill.setTextSize(textSize);
		fill.setColor(config.getTextColor());
		Paint border = new Paint(fill);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(config.getTextBorderWidth());
		border.setColor(config.getTextBorderColor());

		Bitmap logo = null;
		if (config.isIncludeLogo() && !TextUtil.isBlank(config.getLogoPath())) {
			logo = BitmapUtils.decodeScaled(config.getLogoPath(), (int) (textSize * 2));
		}
		float lineHeight = textSize * 1.2f;
		float blockHeight = lines.size() * lineHeight + (logo != null ? logo.getHeight() : 0);
		int position = config.getTextPosition();
		boolean upper = position == 2 || position == 3 || position == 5;
		float top = upper ? margin : bitmap.getHeight() - margin - blockHeight;

		Canvas canvas = new Canvas(bitmap);
		if (logo != null) {
			canvas.drawBitmap(logo, leftEdge(position, logo.getWidth(), bitmap.getWidth(), margin), top, null);
			top += logo.getHeight();
		}
		for (String line : lines) {
			float x = leftEdge(position, fill.measureText(line), bitmap.getWidth(), margin);
			float y = top + textSize;
			if (config.isUseTextBorder()) {
				canvas.drawText(line, x, y, border);
			}
			canvas.drawText(line, x, y, fill);
			top += lineHeight;
		}
	}

	private static float leftEdge(int position, float width, int imageWidth, float margin) {
		if (position == 1 || position == 3) {
			return imageWidth - margin - width;
		}
		if (position == 4 || position == 5) {
			return (imageWidth - width) / 2;
		}
		return margin;
	}

	/** Keeps the photo's date, place and camera in the stamped copy; its pixels are upright now. */
	private static void copyExif(ExifInterface source, File target) throws java.io.IOException {
		ExifInterface exif = new ExifInterface(target.getAbsolutePath());
		String[] tags = { ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
				ExifInterface.TAG_MODEL, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
				ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF };
		for (String tag : tags) {
			if (source.getAttribute(tag) != null) {
				exif.setAttribute(tag, source.getAttribute(tag));
			}
		}
		exif.saveAttributes();
	}
}
