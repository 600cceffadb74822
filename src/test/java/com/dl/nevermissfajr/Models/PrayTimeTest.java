/*
 * Checks PrayTime against sun positions worked out independently for one fixed winter day at
 * Makkah. The constructor fixes local solar noon and the sun's declination once. hourAngle turns a
 * sun altitude into hours either side of that noon. times builds a configured PrayTime and
 * assertNear allows two minutes of difference. The tests cover the ISNA angles, the Makkah
 * method's Isha, the 12-hour form, tune offsets and the far-north adjustment.
 */
package com.dl.nevermissfajr.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * The expected times come from Spencer's Fourier series for the sun's declination and the equation
 * of time, worked out here, not from PrayTime.
 */
public class PrayTimeTest {
	/**
	 * Latitude and longitude are in degrees, and the zone is in hours east of UT.
	 */
	private static final double LAT = 21.43, LNG = 39.77, ZONE = 3;
	/**
	 * This is day 42 of the year, the number the constructor uses.
	 */
	private static final Calendar DAY = new GregorianCalendar(2025, Calendar.FEBRUARY, 11);

	private final double noon, decl;

	public PrayTimeTest() {
		// Day 42 of the year, at about 09:30 UT, Makkah's noon.
		double g = 2 * Math.PI / 365 * (42 - 1 + (9.5 - 12) / 24);
		// This is the equation of time in minutes; at g ≈ 0.704 it comes to about -14.2, so the
		// sun runs late.
		double eqtMinutes = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g) - 0.014615 * Math.cos(2 * g)
				- 0.040849 * Math.sin(2 * g));
		// The declination is in radians; here it is about -0.250, some 14.3° south.
		decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g) + 0.000907 * Math.sin(2 * g)
				- 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
		// Local solar noon in clock hours: 12 + 3 - 39.77/15 + 14.2/60 = 12 + 3 - 2.651 + 0.237 ≈
		// 12.585, about 12:35.
		noon = 12 + ZONE - LNG / 15 - eqtMinutes / 60;
	}

	/** Hours from noon until the sun's altitude is altitudeDeg. */
	private double hourAngle(double altitudeDeg) {
		// Solves sin(alt) = sin(lat)·sin(decl) + cos(lat)·cos(decl)·cos(H) for H, and turns
		// degrees into hours at 15° an hour. An altitude the sun never reaches puts acos's
		// argument outside [-1, 1] and gives NaN.
		double lat = Math.toRadians(LAT);
		return Math.toDegrees(Math.acos((Math.sin(Math.toRadians(altitudeDeg)) - Math.sin(lat) * Math.sin(decl))
				/ (Math.cos(lat) * Math.cos(decl)))) / 15;
	}

	/**
	 * A fresh PrayTime per call keeps settings from carrying over between tests; every caller gets
	 * Shafii Asr and the angle-based high-latitude rule.
	 */
	private static List<String> times(int method, int format, int[] offsets, double lat, double lng, double zone, Calendar day) {
		PrayTime prayTime = new PrayTime();
		prayTime.setCalcMethod(method);
		prayTime.setTimeFormat(format);
		prayTime.setAsrJuristic(prayTime.getShafii());
		prayTime.setAdjustHighLats(prayTime.getAngleBased());
		prayTime.tune(offsets);
		return prayTime.getPrayerTimes(day, lat, lng, zone);
	}

	private static double hours(String hhmm) {
		String[] parts = hhmm.split(":");
		// "05:07" becomes 5 + 7/60 ≈ 5.117; it expects the 24-hour HH:mm form, since an " am"
		// suffix would make parseInt throw.
		return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60.0;
	}

	private static void assertNear(String name, double expectedHours, String actual) {
		// The difference is folded into [-12, 12) hours so that times either side of midnight
		// still compare. Actual 00:01 against 23.99 gives ((0.0167 - 23.99) % 24 + 36) % 24 - 12 ≈
		// 0.027 h, inside the two-minute bound of 2/60.
		double difference = ((hours(actual) - expectedHours) % 24 + 36) % 24 - 12;
		assertTrue(name + " " + actual + " vs " + expectedHours, Math.abs(difference) <= 2 / 60.0);
	}

	@Test
	public void isnaTimesFollowTheSunAtMakkah() {
		// ISNA puts both Fajr and Isha at 15° below the horizon, which is why hourAngle(-15) gives
		// both expected times.
		List<String> t = times(new PrayTime().getISNA(), 0, new int[7], LAT, LNG, ZONE, DAY);
		assertEquals(new PrayTime().getTimeNames(), List.of("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"));
		assertEquals(7, t.size());
		assertNear("Fajr", noon - hourAngle(-15), t.get(0));
		// -0.833° is the standard altitude for sunrise and sunset, with refraction and the sun's
		// half-disc taken together.
		assertNear("Sunrise", noon - hourAngle(-0.833), t.get(1));
		assertNear("Dhuhr", noon, t.get(2));
		// For Shafii Asr a shadow is its object's length plus the noon shadow, so the altitude is
		// atan(1 / (1 + tan|lat - decl|)). With |0.374 + 0.250| = 0.624 rad this is atan(1 / 1.72)
		// ≈ 30.2°.
		double asrAltitude = Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.abs(Math.toRadians(LAT) - decl)))));
		assertNear("Asr", noon + hourAngle(asrAltitude), t.get(3));
		assertNear("Sunset", noon + hourAngle(-0.833), t.get(4));
		// Sunset and Maghrib must be the very same string under this method.
		assertEquals(t.get(4), t.get(5));
		assertNear("Isha", noon + hourAngle(-15), t.get(6));
		// Each time must be no earlier than the one before; this holds here because none of
		// Makkah's times crosses midnight.
		for (int i = 1; i < t.size(); i++) {
			assertTrue(t.toString(), hours(t.get(i)) >= hours(t.get(i - 1)));
		}
	}

	@Test
	public void makkahMethodPutsIshaNinetyMinutesAfterMaghrib() {
		// Method 3 is checked as Fajr at 18.5° below the horizon and Isha a fixed 90 minutes after
		// Maghrib rather than at an angle.
		List<String> t = times(3, 0, new int[7], LAT, LNG, ZONE, DAY);
		assertNear("Fajr", noon - hourAngle(-18.5), t.get(0));
		assertEquals(90, Math.round((hours(t.get(6)) - hours(t.get(5))) * 60));
	}

	@Test
	public void twelveHourFormAgreesWithTwentyFourHour() {
		List<String> h24 = times(1, 0, new int[7], LAT, LNG, ZONE, DAY);
		List<String> h12 = times(1, 1, new int[7], LAT, LNG, ZONE, DAY);
		for (int i = 0; i < 7; i++) {
			assertTrue(h24.get(i), h24.get(i).matches("\\d\\d:\\d\\d"));
			assertTrue(h12.get(i), h12.get(i).matches("\\d{1,2}:\\d\\d [ap]m"));
			int hour = Integer.parseInt(h24.get(i).substring(0, 2));
			// (hour + 11) % 12 + 1 maps 0 to 12, 12 to 12 and 13 to 1, so 13:05 must read "1:05
			// pm" and 00:30 must read "12:30 am", without a leading zero.
			String expected = ((hour + 11) % 12 + 1) + h24.get(i).substring(2) + (hour < 12 ? " am" : " pm");
			assertEquals(expected, h12.get(i));
		}
		// Dhuhr, near 12:35 here, checks that the noon hour is written as 12 and not 0.
		assertTrue(h12.get(2), h12.get(2).startsWith("12:"));
	}

	@Test
	public void tuneAddsMinutesToEachTime() {
		List<String> plain = times(1, 0, new int[7], LAT, LNG, ZONE, DAY);
		// A negative offset moves a time earlier, so Isha must come 7 minutes sooner.
		int[] offsets = { 1, 2, 3, 4, 5, 6, -7 };
		List<String> tuned = times(1, 0, offsets, LAT, LNG, ZONE, DAY);
		for (int i = 0; i < 7; i++) {
			// Rounding the difference to whole minutes absorbs the seconds that each time string
			// drops.
			assertEquals(offsets[i], Math.round((hours(tuned.get(i)) - hours(plain.get(i))) * 60));
		}
	}

	@Test
	public void farNorthInSummerFajrAndIshaKeepToAPortionOfTheNight() {
		// At Oslo in June the sun never sinks 15 degrees below the horizon.
		Calendar june = new GregorianCalendar(2025, Calendar.JUNE, 21);
		// With no setAdjustHighLats call, Fajr and Isha come back as the placeholder "-----" when
		// the sun never reaches 15° below the horizon.
		PrayTime unadjusted = new PrayTime();
		unadjusted.setCalcMethod(1);
		List<String> raw = unadjusted.getPrayerTimes(june, 59.91, 10.75, 2);
		assertEquals("-----", raw.get(0));
		assertEquals("-----", raw.get(6));

		List<String> t = times(1, 0, new int[7], 59.91, 10.75, 2, june);
		// The night runs from sunset to the next sunrise, 24 + sunrise - sunset. The angle-based
		// rule puts Fajr and Isha 15/60 of the night from sunrise and sunset, so a 5.5 h night
		// sets Fajr about 1.4 h before sunrise.
		double night = 24 + hours(t.get(1)) - hours(t.get(4));
		assertNear("Fajr", hours(t.get(1)) - night * 15 / 60, t.get(0));
		assertNear("Isha", hours(t.get(4)) + night * 15 / 60, t.get(6));
		// Only Fajr and Isha may change; the other five times must match the unadjusted list
		// exactly.
		List<String> expected = new ArrayList<String>(raw);
		expected.set(0, t.get(0));
		expected.set(6, t.get(6));
		assertEquals(expected, t);
	}
}
