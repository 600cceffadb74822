/*
 * Holds the location and time-zone settings as one shared instance, built lazily from the row that
 * dbHelper.getNfmPreferences returns. Setters change only memory; save writes every field back as
 * ContentValues to the "NfmPreferences" table. Coordinates are stored as one "lat,lng" string and
 * kept in memory as a two-element array.
 */
package com.dl.nevermissfajr.Models;

import android.content.ContentValues;
import android.content.Context;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Utility.utility;

public class NfmPreferences {
	private static NfmPreferences instance;
	private String city;
	private String country;
	private double timeZone;
	private String timeZonePattern;
	private double[] latLng;
	private boolean isAuto = true;

	private NfmPreferences() {
	}

	public static NfmPreferences getInstance(Context context) {
		if (instance == null) {
			// Loaded only on the first call; later calls return the same object, even if they pass
			// a different Context.
			instance = init(context);
		}
		return instance;
	}

	private double[] getLatLngFromString(String[] value) {
		// Expects at least two parts; "12.5,-3.25" becomes {12.5, -3.25}.
		double lat = Double.parseDouble(value[0]);
		double lng = Double.parseDouble(value[1]);
		return new double[] { lat, lng };
	}

	private static NfmPreferences init(Context context) {
		ContentValues values = dbHelper.getNfmPreferences(context);
		NfmPreferences pref = new NfmPreferences();
		// getAsDouble and getAsInteger return boxed values, so a missing timeZone or isAuto column
		// throws when unboxed.
		pref.timeZone = values.getAsDouble("timeZone");
		pref.timeZonePattern = values.getAsString("timeZonePattern");
		pref.latLng = pref.getLatLngFromString(values.getAsString("latLng").split(","));
		pref.city = values.getAsString("city");
		pref.country = values.getAsString("country");
		// isAuto is stored as an integer, and only 1 counts as true.
		pref.isAuto = values.getAsInteger("isAuto") == 1;

		return pref;
	}

	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	public double getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(double timezone) {
		this.timeZone = timezone;
	}

	public void setTimeZonePattern(String timezonePattern) {
		timeZonePattern = timezonePattern;
	}

	public double getLatitude() {
		return latLng[0];
	}

	public void setLatitude(double latitude) {
		this.latLng[0] = latitude;
	}

	public double getLongitude() {
		return latLng[1];
	}

	public void setLongitude(double longitude) {
		this.latLng[1] = longitude;
	}

	public double[] getLatLng() {
		// Returns the internal array itself, so writes to it change this instance.
		return latLng;
	}

	public String getTimeZonePattern() {
		return timeZonePattern;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public ContentValues getContentValues() {
		ContentValues v = new ContentValues();
		v.put("city", city);
		v.put("country", country);
		// Joins the coordinates back into the same "lat,lng" form that init splits.
		v.put("latLng", latLng[0] + "," + latLng[1]);
		v.put("timeZone", timeZone);
		v.put("timeZonePattern", timeZonePattern);
		v.put("isAuto", isAuto ? 1 : 0);

		return v;
	}

	public void save(Context context) {
		try {
			// Any failure is printed and swallowed, so the caller cannot tell whether the write
			// succeeded.
			dbHelper.updateValue(new dbHelper(context).getWritableDatabase(), getContentValues(), "NfmPreferences");
		} catch (Exception e) {
			utility.printException(e);
		}
	}

	@Override
	public String toString() {
		return "cityCountry: " + city + " , Country: " + country + ", timeZonePattern: " + timeZonePattern
				+ ", timeZone: " + timeZone + ", latLng" + getLatitude() + "," + getLongitude();
	}

}
