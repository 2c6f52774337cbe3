/*
 * Stores camera stamp settings and small lookup data in a local SQLite database named
 * cameratimestamp.db, at schema version 12. onCreate builds the current four-table schema on a
 * fresh install, and onUpgrade adds the columns and tables an older file lacks. Each data method
 * opens the database with getReadableDatabase or getWritableDatabase, keeps the handle in the
 * shared db field, and closes it before returning. Stamp rows become StampConfig objects by
 * reading columns by their position in a fixed projection. They are written back through
 * ContentValues keyed by column name, and loadStamp rewrites a row once when it finds the older
 * single location option.
 */
package com.garretra.cameratimestamp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garretra.cameratimestamp.model.NamedIndex;
import com.garretra.cameratimestamp.model.StampConfig;

import java.util.ArrayList;

public class TimestampDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Shared handle that each data method reassigns on entry and closes before returning;
	 * loadStamp calls updateStamp after closing its own handle, and that call reassigns this field
	 * again.
	 */
	private SQLiteDatabase db;
	/**
	 * Table names used in all SQL built here; these strings are the names stored in the database
	 * file, so they must match the tables already on disk.
	 */
	private String stampTable = "cameraApp";
	private String fontTable = "textFont";
	private String nameValueTable = "nameValuePair";
	private Context context;
	private String dateFormatTable = "dateFormatTable";
	/**
	 * A stored version below this makes SQLiteOpenHelper call onUpgrade with the old number, and a
	 * fresh install runs only onCreate, so each new column must appear both in onCreate and in a
	 * new upgrade block.
	 */
	private static final int DB_VERSION = 12;

	public TimestampDatabaseHelper(Context context) {
		// The file name and version given here decide which file opens and whether onCreate or
		// onUpgrade runs when a database is first requested; the null factory keeps the default
		// cursor type.
		super(context, "cameratimestamp.db", null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase) {
		// Builds the complete current stamp table in one statement for new installs. Its column
		// order need not match the order the upgrade path produces, because every read names its
		// columns in a projection and reads by position in that projection.
		sqlitedatabase.execSQL("create table "
				+ stampTable
				+ " (_id INTEGER PRIMARY KEY,name TEXT,packageName TEXT,className TEXT,turnedOn INTEGER,copyDirectory TEXT,textSize INTEGER,photoQuality INTEGER,dateTimeFormat INTEGER,textStyle INTEGER,autoTextSize INTEGER,useFileCreationTime INTEGER,textColor INTEGER,includeLocation INTEGER,deleteOriginal INTEGER,setUpCompleted INTEGER,width INTEGER,height INTEGER,sizeRatio REAL,useWidthHeight INTEGER,useSizeRatio INTEGER,includeAddress INTEGER,addressFormat INTEGER,directory TEXT,autoRotate INTEGER,stampPosition INTEGER,textBorderWidth INTEGER,textBorderColor INTEGER,useTextBorder INTEGER,textFont INTEGER,fileFormat INTEGER,includeExtraText INTEGER,locationOnNewLine INTEGER,extraText TEXT,textMargin INTEGER,autoTextMargin INTEGER,fontFile TEXT,textSizeType INTEGER,locationOption INTEGER,directoryUri TEXT,useDirectoryUri INTEGER,trialMode INTEGER,versionTrial INTEGER,lowPowerMode INTEGER,dateTimeFormatBasic INTEGER,addLogo INTEGER,logoFilePath TEXT,locationOptions TEXT);");
		// name is the primary key, so each name holds at most one value; saveNameValue uses a
		// plain insert and cannot replace a stored name.
		sqlitedatabase
				.execSQL("create table "
						+ nameValueTable
						+ " (name TEXT PRIMARY KEY,value TEXT);");
		
		sqlitedatabase
				.execSQL("create table "
						+ fontTable
						+ " (_id INTEGER INTEGER PRIMARY KEY,name TEXT);");
		// Date format rows carry ids chosen by the caller, starting at 1000 through
		// getNextDateFormatId.
		sqlitedatabase
		.execSQL("create table "
				+ dateFormatTable
				+ " (_id INTEGER PRIMARY KEY,dateFormat TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion,
			int newVersion) {
		// Blocks are cumulative: each runs for every version below its threshold, so a file at
		// version 1 passes through all of them in order. Example: oldVersion 5 skips the first
		// four blocks and runs the blocks for 5 through 11, adding fontFile, textSizeType and
		// locationOption first and then each later column.
		if (oldVersion == 1) {
			// The DEFAULT clauses give rows that already exist a defined value in each new column,
			// so older stamps load with these values rather than NULL.
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD textBorderWidth INTEGER DEFAULT 2");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD textBorderColor INTEGER DEFAULT -13492224");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD useTextBorder INTEGER DEFAULT 0");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD textFont INTEGER DEFAULT 0");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD fileFormat INTEGER DEFAULT 0");
			// The font table is created only when upgrading from version 1; a file at version 2 or
			// later already has it.
			sqlitedatabase
					.execSQL("create table "
							+ fontTable
							+ " (_id INTEGER INTEGER PRIMARY KEY,name TEXT);");

		}

		if (oldVersion == 1 || oldVersion == 2) {
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD includeExtraText INTEGER DEFAULT 0");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD extraText TEXT DEFAULT ''");
		}

		if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD textMargin INTEGER DEFAULT 5");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD autoTextMargin INTEGER DEFAULT 1");
		}

		// Files at version 4 or lower lack the date format table; the create statement has no IF
		// NOT EXISTS, so it runs only for those versions.
		if (oldVersion <= 4) {
			sqlitedatabase
					.execSQL("create table "
							+ dateFormatTable
							+ " (_id INTEGER PRIMARY KEY,dateFormat TEXT);");
		}
		
		if (oldVersion <= 5) {
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD fontFile TEXT DEFAULT ''");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD textSizeType INTEGER DEFAULT -1");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD locationOption INTEGER DEFAULT 0");
		}
		
		if (oldVersion <= 6) {
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD directoryUri TEXT DEFAULT ''");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD useDirectoryUri INTEGER DEFAULT 0");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD trialMode INTEGER DEFAULT 0");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD dateTimeFormatBasic INTEGER DEFAULT 0");
		}
		
		if (oldVersion <= 7) {
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD versionTrial INTEGER DEFAULT 0");
		}

		if (oldVersion <= 8) {
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD lowPowerMode INTEGER DEFAULT 0");
		}

		if (oldVersion <= 9) {
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD addLogo INTEGER DEFAULT 0");
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD logoFilePath TEXT DEFAULT ''");
		}
		
		if (oldVersion <= 10) {
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD locationOnNewLine INTEGER DEFAULT 0");
		}
		// The empty text default is what loadStamp's conversion test looks for on rows that
		// existed before this column was added.
		if (oldVersion <= 11) {
			sqlitedatabase.execSQL("ALTER TABLE " + stampTable
					+ " ADD locationOptions TEXT DEFAULT ''");
		}
	}

	/**
	 * Returns one more than the largest stamp _id, or 0 when the table is empty. The query returns
	 * distinct ids in ascending order, so the last row holds the maximum. Example: ids 0, 3 and 7
	 * give 8; the gaps at 1, 2 and 4 to 6 are not reused.
	 */
	public int getNextStampId() {
		db = getReadableDatabase();

		Cursor cursor = db.query(true, stampTable, new String[] { "_id" }, null, null,
				null, null, "_id", null);
		int nextStampId = 0;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			nextStampId = cursor.getInt(0);
			cursor.close();
			db.close();
			nextStampId++;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return nextStampId;

	}

	/**
	 * Reads the stamp whose _id equals i and returns it as a StampConfig, or null when no row
	 * matches. The getters below read by position in this projection, so a new column has to be
	 * appended to the list and read at its new index here and in getAllStamps.
	 */
	public StampConfig loadStamp(int i) {
		db = getReadableDatabase();
		StampConfig stampConfig = null;
		// The id is concatenated into the selection; since _id is the primary key, at most one row
		// matches.
		Cursor cursor = db
				.query(true,
						stampTable,
						new String[] { "name", "packageName", "directory",
								"className", "turnedOn", "copyDirectory",
								"textSize", "textColor", "includeLocation",
								"deleteOriginal", "autoTextSize",
								"dateTimeFormat", "photoQuality",
								"useFileCreationTime", "textStyle",
								"setUpCompleted", "width", "height",
								"sizeRatio", "useWidthHeight", "useSizeRatio",
								"includeAddress", "addressFormat", "_id",
								"autoRotate", "stampPosition",
								"textBorderWidth", "textBorderColor",
								"useTextBorder", "textFont", "fileFormat",
								"includeExtraText", "extraText", "textMargin",
								"autoTextMargin", "fontFile", "textSizeType",
								"locationOption", "directoryUri", "useDirectoryUri",
								"trialMode", "dateTimeFormatBasic", "versionTrial", 
								"lowPowerMode", "addLogo", "logoFilePath", "locationOnNewLine",
								"locationOptions"}, "_id=" + i,
						null, null, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Several columns feed setters of other names: packageName holds the sample file path,
			// className the note, versionTrial the use-logo flag and addLogo the include-logo
			// flag. insertStamp and updateStamp write the same pairs, so a save followed by a load
			// returns the same values.
			stampConfig = new StampConfig();
			stampConfig.setPhotoDirectory(cursor.getString(2));// 2
			stampConfig.setName(cursor.getString(0));
			stampConfig.setSampleFilePath(cursor.getString(1));
			stampConfig.setNote(cursor.getString(3));
			// Flags are stored as 1 or 0; INTEGER column affinity turns the strings "1" and "0"
			// put by the writers into integers, so comparing getInt with 1 works for both forms.
			stampConfig.setEnabled(cursor.getInt(4) == 1);
			stampConfig.setCopyDirectory(cursor.getString(5));//5
			stampConfig.setTextSize(cursor.getInt(6));//6
			stampConfig.setTextColor(cursor.getInt(7));//7
			
			stampConfig.setIncludeLocation(cursor.getInt(8) == 1);//8
			stampConfig.setDeleteOriginal(cursor.getInt(9) == 1);//9
			stampConfig.setAutoTextSize(cursor.getInt(10) == 1);//10
			stampConfig.setDateFormat(cursor.getInt(11));//11
			stampConfig.setPhotoQuality(cursor.getInt(12));//12
			stampConfig.setUseFileTime(cursor.getInt(13) == 1);//13
			stampConfig.setTextStyle(cursor.getInt(14));//14
			stampConfig.setSetupCompleted(cursor.getInt(15) == 1);
			stampConfig.setWidth(cursor.getInt(16));//16
			stampConfig.setHeight(cursor.getInt(17));//17
			// sizeRatio is a REAL column, so it is read with getFloat rather than getInt.
			stampConfig.setSizeRatio(cursor.getFloat(18));//18
			stampConfig.setUseWidthHeight(cursor.getInt(19) == 1);//19
			stampConfig.setUseSizeRatio(cursor.getInt(20) == 1);//20
			stampConfig.setIncludeAddress(cursor.getInt(21) == 1);//21
			stampConfig.setAddressFormat(cursor.getInt(22));//22
			// Position 23 is _id, the row key. updateStamp uses that key in
			// its WHERE clause.
			stampConfig.setId(cursor.getInt(23));//23
			stampConfig.setAutoRotate(cursor.getInt(24) == 1);//24
			stampConfig.setTextPosition(cursor.getInt(25));//25
			stampConfig.setTextBorderWidth(cursor.getInt(26));//26
			stampConfig.setTextBorderColor(cursor.getInt(27));//27
			stampConfig.setUseTextBorder(cursor.getInt(28) == 1);//28
			stampConfig.setTextFont(cursor.getInt(29));//29
			stampConfig.setFileFormat(cursor.getInt(30));//30
			stampConfig.setIncludeExtraText(cursor.getInt(31) == 1);//31
			stampConfig.setExtraText(cursor.getString(32));//32			
			stampConfig.setTextMargin(cursor.getInt(33));//33
			stampConfig.setAutoMargin(cursor.getInt(34) == 1);
			stampConfig.setFont(cursor.getString(35));
			stampConfig.setTextSizeMode(cursor.getInt(36));
			stampConfig.setLocationOption(cursor.getInt(37));
			stampConfig.setCopyDirectoryUri(cursor.getString(38));
			stampConfig.setUseDocumentTree(cursor.getInt(39) == 1);
			// Position 41 is dateTimeFormatBasic in the projection; 42 to 45 and 47 follow the
			// projection's order in the same way.
			stampConfig.setBuiltInDateFormat(cursor.getInt(41));
			stampConfig.setUseLogo(cursor.getInt(42) == 1);
			stampConfig.setLowPowerMode(cursor.getInt(43) == 1);
			stampConfig.setIncludeLogo(cursor.getInt(44) == 1);
			stampConfig.setLogoPath(cursor.getString(45));
			stampConfig.setLocationOptions(cursor.getString(47));
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Closing here first means the conversion below runs with no handle of this method open,
		// since updateStamp opens and closes its own writable handle through the same field.
		db.close();

		// convert the old single option value into the selected id list
		if(stampConfig != null && stampConfig.getLocationOptions().equals("") && stampConfig.getLocationOption() >= 0){
			if(stampConfig.getLocationOption() == 0){
				stampConfig.setLocationOptionEnabled(0, true);
			}else if(stampConfig.getLocationOption() == 1){
				stampConfig.setLocationOptionEnabled(1, true);
			}else if(stampConfig.getLocationOption() == 2){
				stampConfig.setLocationOptionEnabled(2, true);
			}else if(stampConfig.getLocationOption() == 3){
				// Old value 3 is the one case that maps to two enabled ids, 2 and 5.
				stampConfig.setLocationOptionEnabled(2, true);
				stampConfig.setLocationOptionEnabled(5, true);
			}
			// Set to -1 for every old value, including values above 3 that enable nothing, so the
			// conversion runs at most once per saved row.
			stampConfig.setLocationOption(-1);
			// The result of updateStamp is not checked; the returned object already carries the
			// converted values either way.
			updateStamp(stampConfig);
		}
		return stampConfig;

	}

	/**
	 * Returns every stamp row as a StampConfig, in no requested order, or an empty list when the
	 * table has no rows. Unlike loadStamp it does not convert the old location option, so callers
	 * see locationOption and locationOptions exactly as stored.
	 */
	public ArrayList<StampConfig> getAllStamps() {
		db = getReadableDatabase();
		Cursor cursor = db
				.query(false,
						stampTable,
						new String[] { "name", "packageName", "directory",
								"className", "turnedOn", "copyDirectory",
								"textSize", "textColor", "includeLocation",
								"deleteOriginal", "autoTextSize",
								"dateTimeFormat", "photoQuality",
								"useFileCreationTime", "textStyle",
								"setUpCompleted", "width", "height",
								"sizeRatio", "useWidthHeight", "useSizeRatio",
								"includeAddress", "addressFormat", "_id",
								"autoRotate", "stampPosition",
								"textBorderWidth", "textBorderColor",
								"useTextBorder", "textFont", "fileFormat",
								"includeExtraText", "extraText", "textMargin",
								"autoTextMargin", "fontFile", "textSizeType",
								"locationOption", "directoryUri", "useDirectoryUri",
								"trialMode", "dateTimeFormatBasic", "versionTrial", 
								"lowPowerMode", "addLogo", "logoFilePath", "locationOnNewLine",
								"locationOptions"}, null,
						null, null, null, null, null);
		
		ArrayList<StampConfig> arraylist = new ArrayList<StampConfig>();		

		
		StampConfig stampConfig = null;
		
		if (cursor != null && cursor.getCount() > 0) {
			// The first row is mapped before the loop and the rest inside it; both blocks use the
			// same positions as loadStamp, so a column change has to be made in all three
			// mappings.
			cursor.moveToFirst();
			stampConfig = new StampConfig();
			stampConfig.setPhotoDirectory(cursor.getString(2));// 2
			stampConfig.setName(cursor.getString(0));
			stampConfig.setSampleFilePath(cursor.getString(1));
			stampConfig.setNote(cursor.getString(3));
			stampConfig.setEnabled(cursor.getInt(4) == 1);
			stampConfig.setCopyDirectory(cursor.getString(5));// 5
			stampConfig.setTextSize(cursor.getInt(6));// 6
			stampConfig.setTextColor(cursor.getInt(7));// 7
			stampConfig.setIncludeLocation(cursor.getInt(8) == 1);// 8
			stampConfig.setDeleteOriginal(cursor.getInt(9) == 1);// 9
			stampConfig.setAutoTextSize(cursor.getInt(10) == 1);// 10
			stampConfig.setDateFormat(cursor.getInt(11));// 11
			stampConfig.setPhotoQuality(cursor.getInt(12));// 12
			stampConfig.setUseFileTime(cursor.getInt(13) == 1);// 13
			stampConfig.setTextStyle(cursor.getInt(14));// 14
			stampConfig.setSetupCompleted(cursor.getInt(15) == 1);
			stampConfig.setWidth(cursor.getInt(16));// 16
			stampConfig.setHeight(cursor.getInt(17));// 17
			stampConfig.setSizeRatio(cursor.getFloat(18));// 18
			stampConfig.setUseWidthHeight(cursor.getInt(19) == 1);// 19
			stampConfig.setUseSizeRatio(cursor.getInt(20) == 1);// 20
			stampConfig.setIncludeAddress(cursor.getInt(21) == 1);// 21
			stampConfig.setAddressFormat(cursor.getInt(22));// 22
			stampConfig.setId(cursor.getInt(23));// 23
			stampConfig.setAutoRotate(cursor.getInt(24) == 1);// 24
			stampConfig.setTextPosition(cursor.getInt(25));// 25
			stampConfig.setTextBorderWidth(cursor.getInt(26));// 26
			stampConfig.setTextBorderColor(cursor.getInt(27));// 27
			stampConfig.setUseTextBorder(cursor.getInt(28) == 1);// 28
			stampConfig.setTextFont(cursor.getInt(29));// 29
			stampConfig.setFileFormat(cursor.getInt(30));// 30
			stampConfig.setIncludeExtraText(cursor.getInt(31) == 1);// 31
			stampConfig.setExtraText(cursor.getString(32));// 32			
			stampConfig.setTextMargin(cursor.getInt(33));// 33
			stampConfig.setAutoMargin(cursor.getInt(34) == 1);
			stampConfig.setFont(cursor.getString(35));
			stampConfig.setTextSizeMode(cursor.getInt(36));
			stampConfig.setLocationOption(cursor.getInt(37));
			stampConfig.setCopyDirectoryUri(cursor.getString(38));
			stampConfig.setUseDocumentTree(cursor.getInt(39) == 1);
			stampConfig.setBuiltInDateFormat(cursor.getInt(41));
			stampConfig.setUseLogo(cursor.getInt(42) == 1);
			stampConfig.setLowPowerMode(cursor.getInt(43) == 1);
			stampConfig.setIncludeLogo(cursor.getInt(44) == 1);
			stampConfig.setLogoPath(cursor.getString(45));
			stampConfig.setLocationOptions(cursor.getString(47));
			
			arraylist.add(stampConfig);
			
			// moveToNext returns false after the last row, which ends the loop.
			while(cursor.moveToNext()){
				stampConfig = new StampConfig();
				stampConfig.setPhotoDirectory(cursor.getString(2));// 2
				stampConfig.setName(cursor.getString(0));
				stampConfig.setSampleFilePath(cursor.getString(1));
				stampConfig.setNote(cursor.getString(3));
				stampConfig.setEnabled(cursor.getInt(4) == 1);
				stampConfig.setCopyDirectory(cursor.getString(5));// 5
				stampConfig.setTextSize(cursor.getInt(6));// 6
				stampConfig.setTextColor(cursor.getInt(7));// 7
				stampConfig.setIncludeLocation(cursor.getInt(8) == 1);// 8
				stampConfig.setDeleteOriginal(cursor.getInt(9) == 1);// 9
				stampConfig.setAutoTextSize(cursor.getInt(10) == 1);// 10
				stampConfig.setDateFormat(cursor.getInt(11));// 11
				stampConfig.setPhotoQuality(cursor.getInt(12));// 12
				stampConfig.setUseFileTime(cursor.getInt(13) == 1);// 13
				stampConfig.setTextStyle(cursor.getInt(14));// 14
				stampConfig.setSetupCompleted(cursor.getInt(15) == 1);
				stampConfig.setWidth(cursor.getInt(16));// 16
				stampConfig.setHeight(cursor.getInt(17));// 17
				stampConfig.setSizeRatio(cursor.getFloat(18));// 18
				stampConfig.setUseWidthHeight(cursor.getInt(19) == 1);// 19
				stampConfig.setUseSizeRatio(cursor.getInt(20) == 1);// 20
				stampConfig.setIncludeAddress(cursor.getInt(21) == 1);// 21
				stampConfig.setAddressFormat(cursor.getInt(22));// 22
				stampConfig.setId(cursor.getInt(23));// 23
				stampConfig.setAutoRotate(cursor.getInt(24) == 1);// 24
				stampConfig.setTextPosition(cursor.getInt(25));// 25
				stampConfig.setTextBorderWidth(cursor.getInt(26));// 26
				stampConfig.setTextBorderColor(cursor.getInt(27));// 27
				stampConfig.setUseTextBorder(cursor.getInt(28) == 1);// 28
				stampConfig.setTextFont(cursor.getInt(29));// 29
				stampConfig.setFileFormat(cursor.getInt(30));// 30
				stampConfig.setIncludeExtraText(cursor.getInt(31) == 1);// 31
				stampConfig.setExtraText(cursor.getString(32));// 32			
				stampConfig.setTextMargin(cursor.getInt(33));// 33
				stampConfig.setAutoMargin(cursor.getInt(34) == 1);
				stampConfig.setFont(cursor.getString(35));
				stampConfig.setTextSizeMode(cursor.getInt(36));
				stampConfig.setLocationOption(cursor.getInt(37));
				stampConfig.setCopyDirectoryUri(cursor.getString(38));
				stampConfig.setUseDocumentTree(cursor.getInt(39) == 1);
				stampConfig.setBuiltInDateFormat(cursor.getInt(41));
				stampConfig.setUseLogo(cursor.getInt(42) == 1);
				stampConfig.setLowPowerMode(cursor.getInt(43) == 1);
				stampConfig.setIncludeLogo(cursor.getInt(44) == 1);
				stampConfig.setLogoPath(cursor.getString(45));
				stampConfig.setLocationOptions(cursor.getString(47));
				arraylist.add(stampConfig);
			}
			
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		db.close();
		return arraylist;
	}

	/**
	 * The row key is taken from getId rather than generated. If that _id already exists,
	 * SQLiteDatabase.insert returns -1 and adds no row. Otherwise it returns the new row id.
	 */
	public long insertStamp(StampConfig stampConfig) {
		ContentValues contentvalues = new ContentValues();
		db = getWritableDatabase();
		// The caller must set the id first, for example from getNextStampId, because it becomes
		// the row key; as an INTEGER PRIMARY KEY it is also the rowid, so a successful insert
		// returns this same number.
		contentvalues.put("_id", stampConfig.getId());
		contentvalues.put("name", stampConfig.getName());
		contentvalues.put("packageName", stampConfig.getSampleFilePath());
		contentvalues.put("directory", stampConfig.getPhotoDirectory());
		contentvalues.put("className", stampConfig.getNote());
		contentvalues.put("turnedOn", stampConfig.isEnabled() ? "1" : "0");
		contentvalues.put("copyDirectory", stampConfig.getCopyDirectory());
		contentvalues.put("textSize", stampConfig.getTextSize());
		contentvalues.put("textColor", stampConfig.getTextColor());
		contentvalues.put("dateTimeFormat", stampConfig.getDateFormat());
		contentvalues.put("includeLocation", stampConfig.isIncludeLocation() ? "1" : "0");
		contentvalues.put("deleteOriginal", stampConfig.isDeleteOriginal() ? "1" : "0");
		contentvalues.put("autoTextSize",
				stampConfig.isAutoTextSize() ? "1" : "0");
		contentvalues.put("photoQuality", stampConfig.getPhotoQuality());
		contentvalues.put("useFileCreationTime",
				stampConfig.isUseFileTime() ? "1" : "0");
		contentvalues.put("setUpCompleted", stampConfig.isSetupCompleted() ? "1" : "0");
		
		contentvalues.put("textStyle", stampConfig.getTextStyle());
		contentvalues.put("width", stampConfig.getWidth());
		contentvalues.put("height", stampConfig.getHeight());
		contentvalues.put("sizeRatio", stampConfig.getSizeRatio());
		contentvalues.put("useWidthHeight", stampConfig.isUseWidthHeight() ? "1" : "0");
		contentvalues.put("useSizeRatio", stampConfig.isUseSizeRatio() ? "1" : "0");
		contentvalues.put("includeAddress", stampConfig.isIncludeAddress() ? "1" : "0");
		contentvalues.put("addressFormat", stampConfig.getAddressFormat());
		contentvalues.put("autoRotate", stampConfig.isAutoRotate() ? "1" : "0");
		contentvalues.put("stampPosition", stampConfig.getTextPosition());
		contentvalues.put("textBorderWidth", stampConfig.getTextBorderWidth());
		contentvalues.put("textBorderColor", stampConfig.getTextBorderColor());
		contentvalues.put("useTextBorder", stampConfig.isUseTextBorder() ? "1" : "0");
		contentvalues.put("textFont", stampConfig.getTextFont());
		contentvalues.put("fileFormat", stampConfig.getFileFormat());
		contentvalues.put("includeExtraText", stampConfig.isIncludeExtraText() ? "1" : "0");
		contentvalues.put("extraText", stampConfig.getExtraText());
		contentvalues.put("textMargin", stampConfig.getTextMargin());
		contentvalues.put("autoTextMargin", stampConfig.isAutoMargin() ? "1" : "0");
		contentvalues.put("fontFile", stampConfig.getFont());
		contentvalues.put("textSizeType", stampConfig.getTextSizeMode());
		contentvalues.put("locationOption", stampConfig.getLocationOption());
		contentvalues.put("directoryUri", stampConfig.getCopyDirectoryUri());
		contentvalues.put("useDirectoryUri", stampConfig.isUseDocumentTree() ? 1 : 0);
		contentvalues.put("dateTimeFormatBasic", stampConfig.getBuiltInDateFormat());
		contentvalues.put("versionTrial", stampConfig.isUseLogo() ? 1 : 0);
		contentvalues.put("lowPowerMode", stampConfig.isLowPowerMode() ? 1 : 0);
		contentvalues.put("addLogo", stampConfig.isIncludeLogo() ? 1 : 0);
		contentvalues.put("logoFilePath", stampConfig.getLogoPath());
		// locationOnNewLine is always stored as 0 whatever the StampConfig holds, and trialMode is
		// not put, so a new row takes that column's default.
		contentvalues.put("locationOnNewLine", 0);
		contentvalues.put("locationOptions", stampConfig.getLocationOptions());
		
		long id = db.insert(stampTable, null, contentvalues);

		db.close();

		return id;
	}
	
	/**
	 * Overwrites the mapped columns of the row whose _id equals getId. Returns the number
	 * of rows changed, and 0 when no row has that id. It never inserts a row.
	 */
	public long updateStamp(StampConfig stamp) {

		ContentValues contentvalues = new ContentValues();
		db = getWritableDatabase();

		// _id is not put, so an update never changes the row key; it is used only in the WHERE
		// clause below.
		contentvalues.put("name", stamp.getName());
		contentvalues.put("packageName", stamp.getSampleFilePath());
		contentvalues.put("directory", stamp.getPhotoDirectory());
		contentvalues.put("className", stamp.getNote());
		contentvalues.put("turnedOn", stamp.isEnabled() ? "1" : "0");
		contentvalues.put("copyDirectory", stamp.getCopyDirectory());
		contentvalues.put("textSize", stamp.getTextSize());
		contentvalues.put("textColor", stamp.getTextColor());
		contentvalues.put("dateTimeFormat", stamp.getDateFormat());
		contentvalues.put("includeLocation", stamp.isIncludeLocation() ? "1" : "0");
		contentvalues.put("deleteOriginal", stamp.isDeleteOriginal() ? "1" : "0");
		contentvalues.put("autoTextSize", stamp.isAutoTextSize() ? "1" : "0");
		contentvalues.put("photoQuality", stamp.getPhotoQuality());
		contentvalues.put("useFileCreationTime",
				stamp.isUseFileTime() ? "1" : "0");
		contentvalues.put("setUpCompleted", stamp.isSetupCompleted() ? "1" : "0");
		
		contentvalues.put("textStyle", stamp.getTextStyle());
		contentvalues.put("width", stamp.getWidth());
		contentvalues.put("height", stamp.getHeight());
		contentvalues.put("sizeRatio", stamp.getSizeRatio());
		contentvalues.put("useWidthHeight", stamp.isUseWidthHeight() ? "1" : "0");
		contentvalues.put("useSizeRatio", stamp.isUseSizeRatio() ? "1" : "0");
		contentvalues.put("includeAddress", stamp.isIncludeAddress() ? "1" : "0");
		contentvalues.put("addressFormat", stamp.getAddressFormat());
		contentvalues.put("autoRotate", stamp.isAutoRotate() ? "1" : "0");
		contentvalues.put("stampPosition", stamp.getTextPosition());
		contentvalues.put("textBorderWidth", stamp.getTextBorderWidth());
		contentvalues.put("textBorderColor", stamp.getTextBorderColor());
		contentvalues.put("useTextBorder", stamp.isUseTextBorder() ? "1" : "0");
		contentvalues.put("textFont", stamp.getTextFont());
		contentvalues.put("fileFormat", stamp.getFileFormat());
		contentvalues.put("includeExtraText", stamp.isIncludeExtraText() ? "1" : "0");
		contentvalues.put("extraText", stamp.getExtraText());
		contentvalues.put("textMargin", stamp.getTextMargin());
		contentvalues.put("autoTextMargin", stamp.isAutoMargin() ? "1" : "0");
		contentvalues.put("fontFile", stamp.getFont());
		contentvalues.put("textSizeType", stamp.getTextSizeMode());
		contentvalues.put("locationOption", stamp.getLocationOption());
		contentvalues.put("directoryUri", stamp.getCopyDirectoryUri());
		contentvalues.put("useDirectoryUri", stamp.isUseDocumentTree() ? 1 : 0);
		// Every update writes trialMode as 0; locationOnNewLine is likewise written as 0 further
		// down.
		contentvalues.put("trialMode", 0);
		contentvalues.put("dateTimeFormatBasic", stamp.getBuiltInDateFormat());
		contentvalues.put("versionTrial", stamp.isUseLogo() ? 1 : 0);
		contentvalues.put("lowPowerMode", stamp.isLowPowerMode() ? 1 : 0);
		contentvalues.put("addLogo", stamp.isIncludeLogo() ? 1 : 0);
		contentvalues.put("logoFilePath", stamp.getLogoPath());
		contentvalues.put("locationOnNewLine", 0);
		contentvalues.put("locationOptions", stamp.getLocationOptions());

		// The id is concatenated into the WHERE clause; because _id is the primary key, the count
		// returned is 1 or 0.
		long rowsUpdated = db.update(stampTable, contentvalues, "_id="
				+ stamp.getId(), null);

		db.close();
		return rowsUpdated;

	}
	
	/**
	 * Deletes the date format row with this _id and returns the count SQLiteDatabase.delete
	 * reports: 1 when the row existed, 0 otherwise, since _id is the primary key. The starting -1
	 * is always overwritten by that count.
	 */
	public int deleteDateFormat( int id){
		long deletedId = -1;
		db = getWritableDatabase();
	
		deletedId = db.delete(dateFormatTable, "_id="+id, null);
		
	
		db.close();
		return (int) deletedId;
		
	}
	
	/**
	 * Deletes the stamp with this _id and returns 1 or 0 in the same way; a freed id is handed out
	 * again by getNextStampId only if it was the largest.
	 */
	public int deleteStamp( int id){
		long deletedId = -1;
		db = getWritableDatabase();
	
		deletedId = db.delete(stampTable, "_id="+id, null);
		
	
		db.close();
		return (int) deletedId;
		
	}
	
	/**
	 * Returns the value stored under name, or null when no row has that name. The name is bound as
	 * a selection argument rather than concatenated, so quotes in it need no escaping, and because
	 * name is the primary key moveToFirst lands on the only match.
	 */
	public String getNameValue( String name){
		db = getReadableDatabase();
		Cursor cursor = db.query(
				true, nameValueTable, new String[] { "name",
						"value" }, "name=?", new String[] { name }, null,
				null, null, null);
		
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			String value= cursor.getString(1);
			cursor.close();
			db.close();
			return value;
		}else{
			if(cursor!=null){
				cursor.close();
			}
			
			db.close();
			
			return null;
		}
		
	}
	
	/**
	 * Inserts a new pair and returns its row id. Since name is the primary key, saving a name
	 * already present breaks the constraint: insert then returns -1 and the stored value stays as
	 * it was.
	 */
	public long saveNameValue(String name, String value) {
		db = getWritableDatabase();
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("name", name);
		contentvalues.put("value", value);
		long id = db.insert(nameValueTable, null, contentvalues);
		db.close();

		return id;
	}

	/**
	 * Returns the saved date formats in ascending _id order, each as a NamedIndex whose index is
	 * the row id and whose label is the format text, or an empty list when there are none.
	 */
	public ArrayList<NamedIndex> getAllDateFormats() {
		db = getReadableDatabase();
		Cursor cursor = db.query(true, dateFormatTable, new String[] { "_id", "dateFormat"},
				null, null, null, null, "_id ASC", null);
		ArrayList<NamedIndex> arraylist = new ArrayList<NamedIndex>();
		NamedIndex dateFormat;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			dateFormat = new NamedIndex();
			dateFormat.setIndex(cursor.getInt(0));
			dateFormat.setLabel(cursor.getString(1));

			arraylist.add(dateFormat);

			while (cursor.moveToNext()) {

				dateFormat = new NamedIndex();
				dateFormat.setIndex(cursor.getInt(0));
				dateFormat.setLabel(cursor.getString(1));

				arraylist.add(dateFormat);
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		db.close();

		return arraylist;
	}
	
	/**
	 * Returns the largest date format id plus one, so a new id is always above every existing one.
	 * Example: ids 1000 and 1001 give 1002, and a table emptied by deleteDateFormat starts again
	 * at 1000.
	 */
	public int getNextDateFormatId() {
		db = getReadableDatabase();

		Cursor cursor = db.query(true, dateFormatTable, new String[] { "_id" },
				null, null, null, null, "_id", null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			int id = cursor.getInt(0);
			cursor.close();
			db.close();
			id++;
			return id;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			// ids start at 1000 when the table is empty
			return 1000;
		}

	}
	
	/**
	 * Inserts a date format using the caller's index as _id, normally taken from
	 * getNextDateFormatId. A duplicate id makes insert return -1 and add no row; otherwise the
	 * returned row id equals the index, since _id is an INTEGER PRIMARY KEY.
	 */
	public long insertDateFormat(NamedIndex dateFormat) {
		db = getWritableDatabase();
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("_id", dateFormat.getIndex());
		contentvalues.put("dateFormat", dateFormat.getLabel());

		long id = db.insert(dateFormatTable, null, contentvalues);
		db.close();

		return id;
	}
}
