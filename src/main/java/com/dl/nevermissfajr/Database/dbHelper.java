/*
 * Persists the app's settings in SQLite: a one-row NFM_Pref table of alarm, azan and prayer-time
 * values, a one-row NfmPreferences location table, and an NFM_Question table of three seeded
 * trivia questions. onCreate builds and seeds all three tables, so every getter can read rowid 1.
 * Each static accessor opens, or is handed, a database, touches row 1 and then closes it. A caller
 * must therefore pass a freshly opened database to each SQLiteDatabase-taking method and must not
 * reuse it afterwards.
 */
package com.dl.nevermissfajr.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dl.nevermissfajr.Models.PrayTime;
import com.dl.nevermissfajr.R;
import com.dl.nevermissfajr.Utility.utility;

/**
 * Open helper whose database file is named after the app_name string resource, so renaming the app
 * in resources points at a different file.
 */
public class dbHelper extends SQLiteOpenHelper {
	private static final String tbl_NFM_PREF = "NFM_Pref";
	/**
	 * Public so callers can name the location table when calling insertValue or updateValue.
	 */
	public static final String tbl_NFM_PREFERENCES = "NfmPreferences";
	private static final String tbl_NFM_QUESTION = "NFM_Question";

	public dbHelper(Context context) {
		// Schema version 14; raising it runs onUpgrade, which drops and rebuilds every table.
		super(context, context.getString(R.string.app_name), null, 14);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every column is nullable with no key, so rows are addressed by SQLite's implicit rowid;
		// the single seeded row gets rowid 1.
		String query = "create table " + tbl_NFM_PREF + " (" + "AzanID TEXT,"
				+ "MethodIdex INTEGER," + "TimeFormat INTEGER,"
				+ "WakeUpMethod INTEGER," + "catIndex INTEGER,"
				+ "minIndex INTEGER," + "AlarmTrigger INTEGER,"
				+ "City TEXT,"
				+ "isAzan INTEGER," + "AppStart INTEGER,"
				+ "GPS TEXT," + "FajrTime TEXT," + "SunRise TEXT,"
				+ "fajrtimehits INTEGER,"
				+ "FajrTimeAlarm TEXT," + "FajrTimeAlarmBackup TEXT,"
				+ "SystemAlarmTrigger INTEGER)";
		// Logs the full DDL string before executing it.
		utility.showLog(query);
		db.execSQL(query);

		query = "create table " + tbl_NFM_QUESTION + " (" + "Question TEXT,"
				+ "AnswerID INTEGER," + "Answer TEXT)";
		db.execSQL(query);

		// Seeds the single settings row that every NFM_Pref getter and setter addresses by rowid
		// 1. SunRise is not seeded, so getSunRise returns SQL NULL until setSunRise runs.
		// FajrTime, GPS and the alarm times start as the literal text "null", and City as "Null".
		ContentValues values = new ContentValues();
		values.put("AzanID", R.raw.adhan1);
		// Default calculation method is whatever index PrayTime reports for ISNA.
		values.put("MethodIdex", new PrayTime().getISNA());
		values.put("TimeFormat", 1);
		values.put("fajrtimehits", 0);
		values.put("WakeUpMethod", 0);
		values.put("catIndex", 0);
		values.put("minIndex", 0);
		values.put("AlarmTrigger", 0);
		values.put("City", "Null");
		values.put("isAzan", 0);
		values.put("AppStart", 0);
		values.put("GPS", "null");
		values.put("FajrTime", "null");
		values.put("FajrTimeAlarm", "null");
		values.put("FajrTimeAlarmBackup", "null");
		values.put("SystemAlarmTrigger", 0);
		db.insert(tbl_NFM_PREF, null, values);

		// Trivia rows go in on the same open database before the helper returns.
		insertMCQ(db);
		// Reuses the same ContentValues for the location row, so it must be cleared to keep
		// settings columns out of that insert.
		values.clear();

		query = "create table " + tbl_NFM_PREFERENCES+ " (" + "city TEXT,"
				+ "country TEXT," + "latLng TEXT," + "timeZone INTEGER, timeZonePattern TEXT," + "isAuto INTEGER)";

		db.execSQL(query);
		values.put("city", "Makkah");
		values.put("country", "Saudi Arabia");
		values.put("latLng", "21.430000,39.770000");
		// Passed as the string "3"; the INTEGER column affinity stores it as the integer 3, which
		// getNfmPreferences later reads back as 3.0.
		values.put("timeZone", "3");
		values.put("timeZonePattern", "Asia/Riyadh");
		values.put("isAuto", 0);
		db.insert(tbl_NFM_PREFERENCES, null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored settings, location and trivia, and replaces them
		// with onCreate's defaults.
		db.execSQL("DROP TABLE IF EXISTS " + tbl_NFM_PREF);
		db.execSQL("DROP TABLE IF EXISTS " + tbl_NFM_QUESTION);
		db.execSQL("DROP TABLE IF EXISTS " + tbl_NFM_PREFERENCES);
		onCreate(db);
	}

	/**
	 * Opens its own writable database and closes it after the insert. The second argument is
	 * passed to insert as its null-column hack, not as a row filter.
	 */
	public static void insertValue(Context context, ContentValues values,
			String tbl) {
		SQLiteDatabase db = new dbHelper(context).getWritableDatabase();
		db.insert(tbl, "rowid=1", values);
		db.close();
	}

	/**
	 * Overwrites only row 1 of the given table, then closes the database passed in.
	 */
	public static void updateValue(SQLiteDatabase db, ContentValues values,
			String tbl) {
		db.update(tbl, values, "rowid=1", null);
		db.close();
	}

	/**
	 * Reads row 1 of the location table by column position: 0 city, 1 country, 2 latLng, 3
	 * timeZone, 4 timeZonePattern, 5 isAuto. The order must match the CREATE TABLE in onCreate.
	 * Returns an empty ContentValues when row 1 does not exist.
	 */
	public static ContentValues getNfmPreferences(Context context) {
		SQLiteDatabase db = new dbHelper(context).getReadableDatabase();
		ContentValues values = new ContentValues();
		Cursor cur = db.query(tbl_NFM_PREFERENCES, null, "rowid=1", null, null,
				null, null);
		if (cur.moveToNext()) {
			// Each trim call assumes the column is non-null; a NULL stored in a text column would
			// make this line throw.
			values.put(cur.getColumnName(0), cur.getString(0).trim());
			values.put(cur.getColumnName(1), cur.getString(1).trim());
			values.put(cur.getColumnName(2), cur.getString(2).trim());
			// timeZone is read as a double, so callers get, for example, 3.0 for the seeded row.
			values.put(cur.getColumnName(3), cur.getDouble(3));
			values.put(cur.getColumnName(4), cur.getString(4).trim());
			// isAuto is an INTEGER column but is read back as a string, such as "0".
			values.put(cur.getColumnName(5), cur.getString(5).trim());
		}
		cur.close();
		db.close();
		return values;
	}

	/**
	 * Writes only the backup alarm column of row 1, leaving FajrTimeAlarm untouched.
	 */
	public static void setFajrTimeAlarmBackup(Context context, String FajrTime) {
		SQLiteDatabase db = new dbHelper(context).getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("FajrTimeAlarmBackup", FajrTime);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static String getFajrTimeAlarmBackup(Context context) {
		SQLiteDatabase db = new dbHelper(context).getReadableDatabase();
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "FajrTimeAlarmBackup" },
				"rowid=1", null, null, null, null);
		// The result of moveToNext is not checked; these getters depend on onCreate having
		// inserted row 1, and if it were missing the following getString would fail.
		cur.moveToNext();
		String value = cur.getString(0);
		cur.close();
		db.close();
		return value;
	}

	/**
	 * Closes the caller's database after the update, as all of the SQLiteDatabase-taking setters
	 * below do.
	 */
	public static void setFajrTimeAlarm(SQLiteDatabase db, String FajrTime) {

		ContentValues values = new ContentValues();
		values.put("FajrTimeAlarm", FajrTime);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static String getFajrTimeAlarm(Context context) {
		SQLiteDatabase db = new dbHelper(context).getReadableDatabase();
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "FajrTimeAlarm" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		String value = cur.getString(0);
		cur.close();
		db.close();
		return value;
	}

	public static void setAzanID(SQLiteDatabase db, String id) {

		ContentValues values = new ContentValues();
		values.put("AzanID", id);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	/**
	 * Returns AzanID as text; it was seeded from a raw resource id, so callers parsing it get that
	 * integer back.
	 */
	public static String getAzanID(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "AzanID" }, "rowid=1", null,
				null, null, null);
		cur.moveToNext();
		String id = cur.getString(0);
		cur.close();
		db.close();
		return id;
	}

	public static void setFajrTime(SQLiteDatabase db, String FajrTime) {
		ContentValues values = new ContentValues();
		values.put("FajrTime", FajrTime);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static String getFajrTime(Context context) {
		SQLiteDatabase db = new dbHelper(context).getReadableDatabase();
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "FajrTime" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		String value = cur.getString(0);
		cur.close();
		db.close();
		return value;
	}

	/**
	 * Keeps only the part before the first whitespace when the text contains an "m". For example,
	 * "5:42 am" is stored as "5:42", while "05:42" is stored unchanged.
	 */
	public static void setSunRise(SQLiteDatabase db, String SunRise) {
		if (SunRise.contains("m"))
			SunRise = SunRise.split("\\s")[0];
		ContentValues values = new ContentValues();
		values.put("SunRise", SunRise);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static String getSunRise(Context context) {
		SQLiteDatabase db = new dbHelper(context).getReadableDatabase();
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "SunRise" }, "rowid=1", null,
				null, null, null);
		cur.moveToNext();
		String value = cur.getString(0);
		cur.close();
		db.close();
		return value;
	}

	public static void setGPS(SQLiteDatabase db, String GPS) {

		ContentValues values = new ContentValues();
		values.put("GPS", GPS);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static String getGPS(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "GPS" }, "rowid=1", null,
				null, null, null);
		cur.moveToNext();
		String value = cur.getString(0);
		cur.close();
		db.close();
		return value;
	}

	public static void setCity(SQLiteDatabase db, String value) {

		ContentValues values = new ContentValues();
		values.put("City", value);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static String getCity(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "City" }, "rowid=1", null,
				null, null, null);
		cur.moveToNext();
		String value = cur.getString(0);
		cur.close();
		db.close();
		return value;
	}

	public static void setCalculationMethod(SQLiteDatabase db, int id) {

		ContentValues values = new ContentValues();
		values.put("MethodIdex", id);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static int getCalculationMethod(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "MethodIdex" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		int id = cur.getInt(0);
		cur.close();
		db.close();
		return id;
	}

	public static void setTimeFormat(SQLiteDatabase db, int value) {

		ContentValues values = new ContentValues();
		values.put("TimeFormat", value);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static int getTimeFormat(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "TimeFormat" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		int value = cur.getInt(0);
		cur.close();
		db.close();
		return value;
	}

	/**
	 * Booleans are stored as 1 or 0.
	 */
	public static void setfajrtimehits(SQLiteDatabase db, boolean value) {

		ContentValues values = new ContentValues();
		values.put("fajrtimehits", value ? 1 : 0);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static boolean getfajrtimehits(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "fajrtimehits" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		int value = cur.getInt(0);
		cur.close();
		db.close();

		// Only an exact 1 reads as true; any other stored integer reads as false.
		return value == 1;
	}

	public static void setWakeUpMethod(SQLiteDatabase db, int value) {

		ContentValues values = new ContentValues();
		values.put("WakeUpMethod", value);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static int getWakeUpMethod(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "WakeUpMethod" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		int value = cur.getInt(0);
		cur.close();
		db.close();
		return value;
	}

	/**
	 * minIndex and catIndex are stored and returned as plain integers and seeded as 0; this class
	 * places no range on them.
	 */
	public static void setminIndex(SQLiteDatabase db, int value) {

		ContentValues values = new ContentValues();
		values.put("minIndex", value);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static int getminIndex(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "minIndex" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		int value = cur.getInt(0);
		cur.close();
		db.close();
		return value;
	}

	public static void setcatIndex(SQLiteDatabase db, int value) {

		ContentValues values = new ContentValues();
		values.put("catIndex", value);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static int getcatIndex(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "catIndex" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		int value = cur.getInt(0);
		cur.close();
		db.close();
		return value;
	}

	public static void setSystemAlarmTrigger(SQLiteDatabase db, int value) {

		ContentValues values = new ContentValues();
		values.put("SystemAlarmTrigger", value);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static int getSystemAlarmTrigger(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "SystemAlarmTrigger" },
				"rowid=1", null, null, null, null);
		cur.moveToNext();
		int value = cur.getInt(0);
		cur.close();
		db.close();
		return value;
	}

	public static void setAlarmTrigger(SQLiteDatabase db, int value) {

		ContentValues values = new ContentValues();
		values.put("AlarmTrigger", value);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static int getAlarmTrigger(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "AlarmTrigger" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		int value = cur.getInt(0);
		cur.close();
		db.close();
		return value;
	}

	/**
	 * Writes the flag to row 1 and also mirrors it into utility.isAzanOccur, keeping the in-memory
	 * copy in step with the stored one.
	 */
	public static void IsAzan(Context context, boolean isAzan) {
		SQLiteDatabase db = new dbHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isAzan", isAzan ? 1 : 0);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
		utility.isAzanOccur = isAzan;
	}

	/**
	 * Reads the stored flag only; it does not consult or refresh utility.isAzanOccur.
	 */
	public static boolean isAzan(Context context) {
		SQLiteDatabase db = new dbHelper(context).getReadableDatabase();
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "isAzan" }, "rowid=1", null,
				null, null, null);
		cur.moveToNext();
		int value = cur.getInt(0);
		cur.close();
		db.close();
		return value == 1;
	}

	/**
	 * Overloaded with the getter below. Passing a boolean selects this setter, while passing only
	 * the database selects the reader.
	 */
	public static void isAppStart(SQLiteDatabase db, boolean isAppStart) {
		ContentValues values = new ContentValues();
		values.put("AppStart", isAppStart ? 1 : 0);
		db.update(tbl_NFM_PREF, values, "rowid=1", null);
		db.close();
	}

	public static boolean isAppStart(SQLiteDatabase db) {
		Cursor cur = db.query(tbl_NFM_PREF, new String[] { "AppStart" }, "rowid=1",
				null, null, null, null);
		cur.moveToNext();
		int value = cur.getInt(0);
		cur.close();
		db.close();
		return value == 1;
	}

	/**
	 * Called only from onCreate, on the database being created, so it runs again whenever
	 * onUpgrade rebuilds the tables.
	 */
	private void insertMCQ(SQLiteDatabase db) {

		String q = "In oil painting, why shouldn't you dry your paintings in the dark?";
		// The four answer options are kept in one TEXT column, joined by the "__--__" delimiter,
		// so readers split on that exact token.
		String answers = "You can't see when it's dry.__--__This may cause a thin film of oil to rise to the surface, yellowing it.__--__Paint needs sunlight to dry.__--__"
				+ "It will stay wet and eventually go mouldy.";
		db.insert(tbl_NFM_QUESTION, null, getContentValuesForTrivia(q, answers, 1));

		q = "What is a primary color?";
		answers = "Any color of the rainbow.__--__A color made from mixing two others.__--__A color that can't be made by mixing others together.__--__A color made by mixing three colors together.";
		db.insert(tbl_NFM_QUESTION, null, getContentValuesForTrivia(q, answers, 2));

		q = "How many paintings did Van Gogh sell in his lifetime?";
		answers = "One hundred__--__Fifty-four__--__Sixteen__--__One";
		db.insert(tbl_NFM_QUESTION, null, getContentValuesForTrivia(q, answers, 3));
	}

	/**
	 * Packs one question, its delimited answer list and the integer AnswerID into a row for
	 * NFM_Question. The values are stored exactly as given.
	 */
	private ContentValues getContentValuesForTrivia(String q, String aList,
			int answer) {
		ContentValues values = new ContentValues();
		values.put("Question", q);
		values.put("AnswerID", answer);
		values.put("Answer", aList);
		return values;
	}

}
