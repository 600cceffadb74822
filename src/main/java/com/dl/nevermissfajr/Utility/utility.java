/*
 * Static helpers shared across the app: they turn time zone offsets into decimal hours, parse
 * numbers without throwing, store an alarm volume in SharedPreferences and URL-encode text.
 * Logging goes through showLog, which the private isLog flag gates. Parsing and encoding failures
 * are swallowed and fall back to a default value.
 */
package com.dl.nevermissfajr.Utility;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class utility {

	public static Dialog universalDialog = null;
	public static final String CommaSeparated = "__--__";
	public static final String SPAppStartUp = "SPAppStartUp";
	public static boolean isAzanOccur = false;

	/**
	 * An empty string throws StringIndexOutOfBoundsException and null throws NullPointerException.
	 */
	public static String toFirstLetterCapital(String str) {
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);

	}

	public static void printException(Exception e) {
		if (isLog == true) {
		}
	}

	public static void printException(Error e) {
		if (isLog == true) {
		}
	}

	public static void showLog(String tag) {
		if (isLog == true)
			Log.i("AM", tag);
	}

	public static Double getCurrentTimezoneOffset(Calendar cal) {
		TimeZone tz = TimeZone.getDefault();
		utility.showLog("TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT)
				+ " Timezon id :: " + tz.getID());

		String TimeZoneName = tz.getDisplayName();
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

		// minutes are expressed as a decimal fraction of an hour
		int mint = (Math.abs((offsetInMillis / 60000) % 60));
		// Converts minutes to hundredths of an hour, e.g. an offset of 5:30 gives mint 30 and
		// mintD 50, so the text is "5.50".
		int mintD = mint * 100 / 60;
		String TimeZoneOffset = Math.abs(offsetInMillis / 3600000) + "." + mintD;

		utility.showLog("TimeZoneName:" + TimeZoneName + " TimeZoneOffSet:"
				+ TimeZoneOffset + " offsetInMillis:" + offsetInMillis);

		Double tZone = getDoubleFromString(TimeZoneOffset);
		// Hours and minutes were taken as absolute values, so the sign is restored only after
		// parsing, e.g. -3:30 becomes "3.50" and then -3.5.
		if (offsetInMillis < 0)
			tZone = -tZone;

		return tZone;
	}

	public static Double getTimezoneOffset(String tzID) {
		// TimeZone.getTimeZone falls back to GMT for an unknown ID, which gives 0.0.
		TimeZone timeZone = TimeZone.getTimeZone(tzID);
		Calendar cal = GregorianCalendar.getInstance(timeZone);
		int offsetInMillis = timeZone.getOffset(cal.getTimeInMillis());
		int hours = Math.abs(offsetInMillis / 3600000);
		int mint = (Math.abs((offsetInMillis / 60000) % 60));
		int mintD = mint * 100 / 60;
		// Latin digits whatever the device's language, so that the text parses as a number.
		String offset = String.format(Locale.US, "%02d.%02d", hours, mintD);

		// For example, -3:30 becomes "-03.50", which parses as -3.5.
		String TimeZoneOffset = (offsetInMillis >= 0 ? "+" : "-") + offset;
		return getDoubleFromString(TimeZoneOffset);
	}

	public static void goneView(View _view) {
		try {
			_view.setVisibility(View.GONE);
		} catch (Exception e) {
			utility.printException(e);
		} catch (Error e) {

		}
	}

	/**
	 * Yields 0 for null or unparsable input instead of throwing.
	 */
	public static double getDoubleFromString(String input) {
		double output = 0;
		try {
			output = Double.parseDouble(input);

		} catch (Exception e) {
			utility.printException(e);
		}
		return output;
	}

	private static boolean isLog = false; // logging disabled

	public static class DefaultInfo {
		public static String name = "Mecca";
		public static double lat = 21.4167;
		public static double lng = 39.8167;
	}

	public static void setAlarmVolumeLevel(int _value, Context context) {
		SharedPreferences sP = context.getSharedPreferences("VolumeLevel",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sP.edit();
		edit.putInt("vol", _value);
		// commit writes synchronously, blocking the caller until the value is stored.
		edit.commit();
	}

	public static int getAlarmVolumeLevel(Context context) {
		SharedPreferences sP = context.getSharedPreferences("VolumeLevel",
				Context.MODE_PRIVATE);
		// Reads the same file and key as setAlarmVolumeLevel and returns 50 if nothing was saved.
		return sP.getInt("vol", 50);
	}

	public static String getEncodedVal(String str) {

		String str1 = str;
		try {
			// Form encoding turns spaces into '+'. If encoding fails, the original string is
			// returned.
			str1 = URLEncoder.encode(str, "utf-8");
		} catch (Exception e) {
			printException(e);
		}
		return str1;
	}

}
