/*
 * getPrayerTimes stores the place and date in fields, and computeTimes then works out all seven
 * times from sunPosition, midDay, sunAngleTime and asrTime, which read those fields. The results
 * are shifted to the zone, optionally clamped by adjustHighLatTimes, tuned and formatted. The
 * setters must run before getPrayerTimes, and because the fields are shared, calls on one instance
 * must not overlap.
 */
package com.dl.nevermissfajr.Models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The day's prayer times for a place, from the sun's position: its declination and the equation
 * of time for the date (the U.S. Naval Observatory's approximate solar coordinates), the hour angle
 * at which the sun stands a given angle below the horizon, and Asr by the length of a shadow.
 * Times come in the order Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha.
 */
public class PrayTime {

	/**
	 * One row a calculation method, in the order of R.array.nimazCalculationMethods: Fajr angle,
	 * Isha angle, and Isha in minutes after Maghrib where that is not 0.
	 */
	private static final double[][] METHODS = {
			{ 18, 17, 0 }, // Muslim World League
			{ 15, 15, 0 }, // Islamic Society of North America
			{ 19.5, 17.5, 0 }, // Egyptian General Authority of Survey
			{ 18.5, 0, 90 }, // Umm al-Qura University, Makkah
			{ 18, 18, 0 } // University of Islamic Sciences, Karachi
	};
	/**
	 * Index into METHODS and the default calcMethod; getISNA hands it out so callers need not know
	 * the row number.
	 */
	private static final int ISNA = 1;
	/** Asr juristic: the shadow is this value plus one times the object's length. */
	private static final int SHAFII = 0;
	/**
	 * With NO_ADJUSTMENT, a time the sun never reaches stays NaN and is shown as "-----";
	 * ANGLE_BASED runs adjustHighLatTimes instead.
	 */
	private static final int NO_ADJUSTMENT = 0, ANGLE_BASED = 1;
	/** The sun's upper limb at the horizon, with refraction. */
	private static final double SUNRISE_ANGLE = 0.833;

	private int calcMethod = ISNA;
	private int asrJuristic = SHAFII;
	private int adjustHighLats = NO_ADJUSTMENT;
	private int timeFormat = 0;
	private int[] offsets = new int[7];

	private double lat, lng, julianDate;

	public int getISNA() {
		return ISNA;
	}

	public int getShafii() {
		return SHAFII;
	}

	public int getAngleBased() {
		return ANGLE_BASED;
	}

	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}

	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}

	/**
	 * 0 gives 24-hour "HH:mm", 1 gives 12-hour "h:mm am" or "h:mm pm".
	 */
	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	/**
	 * Minutes added to each of the seven times.
	 */
	public void tune(int[] offsets) {
		// The copy keeps later changes to the caller's array out; a shorter array is padded with
		// zeros and a longer one cut to seven.
		this.offsets = Arrays.copyOf(offsets, 7);
	}

	public ArrayList<String> getTimeNames() {
		return new ArrayList<String>(Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"));
	}

	/**
	 * The seven times for the calendar's date at the place, in the zone tZone hours from UTC.
	 */
	public ArrayList<String> getPrayerTimes(Calendar date, double lat, double lng, double tZone) {
		this.lat = lat;
		this.lng = lng;
		// Moving the 0h UT day back by lng/360 of a day makes every time argument an hour of the
		// place's mean solar day; lng 39.77 moves it by about 0.11 day, 2.65 hours.
		julianDate = julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)) - lng / 360;

		// Each time is found with the sun's position at a first guess of it, then once more at the
		// time found.
		double[] times = { 5, 6, 12, 13, 18, 18, 18 };
		for (int i = 0; i < 2; i++) {
			times = computeTimes(times);
		}
		for (int i = 0; i < times.length; i++) {
			// Converts mean solar time to zone time: at lng 39.77 in zone 3 this adds 3 - 2.651,
			// about 21 minutes.
			times[i] += tZone - lng / 15;
		}
		// Done after the zone shift, since it works only on differences between times, which the
		// shift leaves unchanged.
		if (adjustHighLats == ANGLE_BASED) {
			adjustHighLatTimes(times);
		}

		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < times.length; i++) {
			// Offsets are minutes: an offset of 2 adds 2/60, about 0.033 hour.
			result.add(format(times[i] + offsets[i] / 60.0));
		}
		return result;
	}

	private double[] computeTimes(double[] t) {
		double[] method = METHODS[calcMethod];
		double fajr = sunAngleTime(method[0], t[0], true);
		double sunrise = sunAngleTime(SUNRISE_ANGLE, t[1], true);
		double dhuhr = midDay(t[2]);
		// The juristic value plus one is the shadow factor: SHAFII, 0, gives a shadow one object
		// length beyond the noon shadow.
		double asr = asrTime(asrJuristic + 1, t[3]);
		double sunset = sunAngleTime(SUNRISE_ANGLE, t[4], false);
		// Maghrib is at sunset under every method here.
		double maghrib = sunset;
		// A fixed interval wins over the Isha angle: 90 gives Maghrib plus 1.5 hours.
		double isha = method[2] != 0 ? maghrib + method[2] / 60 : sunAngleTime(method[1], t[6], false);
		return new double[] { fajr, sunrise, dhuhr, asr, sunset, maghrib, isha };
	}

	/**
	 * Where the sun never sinks to the Fajr or Isha angle, or does so too far into the night, Fajr
	 * is put no earlier than angle/60 of the night before sunrise, and Isha no later than that
	 * after sunset.
	 */
	private void adjustHighLatTimes(double[] times) {
		double[] method = METHODS[calcMethod];
		// Night runs from sunset to the next sunrise: sunset 18.5 and sunrise 6.0 give 11.5 hours.
		double night = 24 + times[1] - times[4];
		double fajrPortion = method[0] / 60 * night;
		// Comparisons with NaN are false, so a missing Fajr is tested on its own. With a Fajr
		// angle of 15 and that night, the portion is 2.875 hours and Fajr goes no earlier than
		// 3.125.
		if (Double.isNaN(times[0]) || times[1] - times[0] > fajrPortion) {
			times[0] = times[1] - fajrPortion;
		}
		double ishaPortion = method[1] / 60 * night;
		// Skipped for a fixed Isha interval, whose row carries no Isha angle.
		if (method[2] == 0 && (Double.isNaN(times[6]) || times[6] - times[4] > ishaPortion)) {
			times[6] = times[4] + ishaPortion;
		}
	}

	/** Dhuhr: the sun crosses the meridian, in hours of the place's mean solar day. */
	private double midDay(double time) {
		// The equation of time moves noon off 12: a value of 0.25 hour puts Dhuhr at 11.75.
		return 12 - sunPosition(time)[1];
	}

	/**
	 * When the sun stands angle degrees below the horizon, before noon when ccw is true.
	 */
	private double sunAngleTime(double angle, double time, boolean ccw) {
		double decl = sunPosition(time)[0];
		// The hour angle in degrees divided by 15 gives hours. When the sun never reaches the
		// angle, the acos argument leaves [-1, 1] and the result is NaN.
		double hourAngle = darccos((-dsin(angle) - dsin(decl) * dsin(lat)) / (dcos(decl) * dcos(lat))) / 15;
		return midDay(time) + (ccw ? -hourAngle : hourAngle);
	}

	/**
	 * When an object's shadow is factor times its length plus its shadow at noon.
	 */
	private double asrTime(int factor, double time) {
		double decl = sunPosition(time)[0];
		// This is the altitude at which the shadow is factor plus tan(|lat - decl|) lengths; with
		// lat equal to decl and factor 1, atan(1) gives 45 degrees. It is passed negated, as an
		// angle below the horizon.
		double altitude = Math.toDegrees(Math.atan(1 / (factor + dtan(Math.abs(lat - decl)))));
		return sunAngleTime(-altitude, time, false);
	}

	/**
	 * The sun's declination in degrees and the equation of time in hours, at time hours into the
	 * place's day.
	 */
	private double[] sunPosition(double time) {
		// Days from the epoch the coefficients below are given for, taken at time hours into the
		// place's day.
		double d = julianDate + time / 24 - 2451545.0;
		double g = 357.529 + 0.98560028 * d;
		double q = 280.459 + 0.98564736 * d;
		double l = q + 1.915 * dsin(g) + 0.020 * dsin(2 * g);
		double e = 23.439 - 0.00000036 * d;
		double ra = Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15;
		double eqt = q / 15 - ra;
		// Removes whole days, leaving a value within 12 hours of zero: 48.1 becomes 48.1 - 24 * 2
		// = 0.1.
		eqt -= 24 * Math.round(eqt / 24);
		return new double[] { darcsin(dsin(e) * dsin(l)), eqt };
	}

	/** Julian day at 0h UT of the date. */
	private static double julianDay(int year, int month, int day) {
		// January and February count as months 13 and 14 of the year before, so the leap day falls
		// at the end of the counted year.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		// Gregorian correction: for 2024, a = 20 and b = 2 - 20 + 5 = -13.
		double b = 2 - a + Math.floor(a / 4);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	private String format(double time) {
		if (Double.isNaN(time)) {
			return "-----";
		}
		// Rounded to whole minutes, then wrapped to one day. 24.5 hours gives 1470 % 1440 = 30,
		// shown as "00:30"; -0.25 gives -15, which the next lines lift to 1425, shown as "23:45".
		int minutes = (int) Math.round(time * 60) % (24 * 60);
		if (minutes < 0) {
			minutes += 24 * 60;
		}
		int h = minutes / 60;
		String mm = (minutes % 60 < 10 ? ":0" : ":") + minutes % 60;
		if (timeFormat == 0) {
			return (h < 10 ? "0" : "") + h + mm;
		}
		// Hour 0 gives (11 % 12) + 1 = 12 am, 12 gives 12 pm, and 13 gives 1 pm.
		return ((h + 11) % 12 + 1) + mm + (h < 12 ? " am" : " pm");
	}

	private static double dsin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	private static double dcos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	private static double dtan(double d) {
		return Math.tan(Math.toRadians(d));
	}

	private static double darcsin(double x) {
		return Math.toDegrees(Math.asin(x));
	}

	private static double darccos(double x) {
		return Math.toDegrees(Math.acos(x));
	}
}
