/*
 * Checks how the app finds its place: from a GPS fix and the geocoder on first start, from the
 * stored place when no provider is on, from the city search and the current-location button on the
 * location tab, and from the hidden zone picker. Each case waits for the asynchronous lookups,
 * then compares the stored preferences and the screen with PrayTime's times for that place.
 */
package com.dl.nevermissfajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Utility.utility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Registers DeviceGeocoder for every test here, so no real geocoder is used.
 */
@Config(shadows = LookupTest.DeviceGeocoder.class)
public class LookupTest extends AppTest {

	/** The phone's geocoder: every Geocoder the app makes knows the same place. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static because the app builds its own Geocoder objects; deviceAt sets it and every
		 * shadow returns it.
		 */
		static List<Address> known;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Ignores the coordinates and max, so any lookup finds the place.
			return known;
		}
	}

	/** The phone has a GPS fix at the place, and the Geocoder knows the city there. */
	private void deviceAt(double lat, double lng, String city, String country) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.US);
		address.setLocality(city);
		address.setCountryName(country);
		DeviceGeocoder.known = Collections.singletonList(address);
	}

	private static String zoneText(String zoneId) {
		// getOffset gives milliseconds, so /60000 gives minutes: 330 prints "UTC/GMT +05:30" and
		// -570 prints "UTC/GMT -09:30". The offset is taken now, daylight time included.
		int offset = TimeZone.getTimeZone(zoneId).getOffset(System.currentTimeMillis()) / 60000;
		return String.format("UTC/GMT %s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
	}

	@Test
	public void firstStartWithFixSavesPlaceCityAndZone() throws Exception {
		deviceAt(38.7223, -9.1393, "Lisbon", "Portugal");
		ActivityController<MainActivity> main = launchMain();
		// The lookups run asynchronously, and the test takes a saved zone as the sign that the
		// place is stored.
		waitFor(() -> "Europe/Lisbon".equals(dbHelper.getNfmPreferences(app).getAsString("timeZonePattern")));

		ContentValues saved = dbHelper.getNfmPreferences(app);
		assertEquals("Lisbon", saved.getAsString("city"));
		assertEquals("Portugal", saved.getAsString("country"));
		assertEquals("38.7223,-9.1393", saved.getAsString("latLng"));
		// "1" marks a place found automatically; a searched place is saved as "0".
		assertEquals("1", saved.getAsString("isAuto"));
		// The city row shows "IN " followed by the city in capitals.
		assertEquals("IN LISBON", text(main.get(), R.id.city));
		// Method 1 in 12-hour form, with the place's coordinates and zone.
		assertEquals(expectedTimes(1, 1, 38.7223, -9.1393, "Europe/Lisbon"), shownTimes(main.get()));
		// Asserts that starting also launched Info, with main sent to the background.
		open(Info.class, main);
	}

	@Test
	public void firstStartWithoutProviderUsesStoredPlaceAndAsksForGps() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers off, the app falls back to its stored place.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = launchMain().get();

		// 21.43, 39.77 in Asia/Riyadh is the place the app holds before any lookup.
		assertEquals(expectedTimes(1, 1, 21.43, 39.77, "Asia/Riyadh"), shownTimes(main));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void locationTabSearchPickSavesManualPlaceAndMainRecomputes() throws Exception {
		ActivityController<MainActivity> main = launchMain();
		main.get().findViewById(R.id.btnSetting).performClick();
		ActivityController<SettingReborn> settings = open(SettingReborn.class, main);
		SettingReborn screen = settings.get();
		screen.findViewById(R.id.tabLocation).performClick();
		idle();
		// Coordinates show with six decimals.
		assertEquals("21.430000", text(screen, R.id.latVari));
		assertEquals("39.770000", text(screen, R.id.longVari));
		assertEquals("Makkah, Saudi Arabia", text(screen, R.id.cityCountryName));
		// The zone line uses zoneText's form for the stored zone.
		assertEquals(zoneText("Asia/Riyadh"), text(screen, R.id.timeZoneText));

		AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.searchText);
		// Typing starts the search; the adapter fills when the reply comes back.
		search.setText("Osl");
		waitFor(() -> search.getAdapter().getCount() == 1);
		View suggestion = search.getAdapter().getView(0, null, null);
		assertEquals("Oslo, Norway", ((TextView) suggestion).getText().toString());
		// Picking the suggestion saves it as the place; the wait ends once the zone line shows
		// Oslo's offset.
		suggestion.performClick();
		waitFor(() -> zoneText("Europe/Oslo").equals(text(screen, R.id.timeZoneText)));
		assertEquals("Oslo, Norway", text(screen, R.id.cityCountryName));
		assertEquals("59.913900", text(screen, R.id.latVari));
		assertEquals("Europe/Oslo", dbHelper.getNfmPreferences(app).getAsString("timeZonePattern"));
		assertEquals("0", dbHelper.getNfmPreferences(app).getAsString("isAuto"));

		// back hands the settings result to main, which is resumed and must show the new city and
		// times.
		back(settings, main);
		assertEquals("IN OSLO", text(main.get(), R.id.city));
		assertEquals(expectedTimes(1, 1, 59.9139, 10.7522, "Europe/Oslo"), shownTimes(main.get()));

		// A place named without a country is saved whole as the city.
		main.get().findViewById(R.id.btnSetting).performClick();
		ActivityController<SettingReborn> again = open(SettingReborn.class, main);
		again.get().findViewById(R.id.tabLocation).performClick();
		idle();
		AutoCompleteTextView city = (AutoCompleteTextView) again.get().findViewById(R.id.searchText);
		city.setText("Mona");
		waitFor(() -> city.getAdapter().getCount() == 1);
		city.getAdapter().getView(0, null, null).performClick();
		// The saved zone marks the second pick as done.
		waitFor(() -> "Europe/Monaco".equals(dbHelper.getNfmPreferences(app).getAsString("timeZonePattern")));
		back(again, main);
		assertEquals("IN MONACO", text(main.get(), R.id.city));
	}

	@Test
	public void locationTabCurrentLocationTakesDeviceFix() throws Exception {
		ActivityController<MainActivity> main = launchMain();
		deviceAt(35.6762, 139.6503, "Tokyo", "Japan");
		main.get().findViewById(R.id.btnSetting).performClick();
		SettingReborn screen = open(SettingReborn.class, main).get();
		screen.findViewById(R.id.tabLocation).performClick();
		idle();
		// The button takes the device's fix and the geocoder's place; the wait ends when the zone
		// line shows Tokyo's offset.
		screen.findViewById(R.id.curLocbutton).performClick();
		waitFor(() -> zoneText("Asia/Tokyo").equals(text(screen, R.id.timeZoneText)));

		assertEquals("Tokyo, Japan", text(screen, R.id.cityCountryName));
		assertEquals("35.676200", text(screen, R.id.latVari));
		ContentValues saved = dbHelper.getNfmPreferences(app);
		assertEquals("Asia/Tokyo", saved.getAsString("timeZonePattern"));
		assertEquals("35.6762,139.6503", saved.getAsString("latLng"));
		// Taking the device's fix counts as automatic, "1".
		assertEquals("1", saved.getAsString("isAuto"));
	}

	@Test
	public void hiddenDiagnosticsShowAlarmInfoAndTimesForPickedZone() throws Exception {
		MainActivity main = launchMain().get();
		main.findViewById(R.id.testingBtn).performClick();
		// testingBtn shows a dialog of alarm diagnostics, whose message is checked in parts.
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(info, info.startsWith("CurrentTime: "));
		// The alarm time is printed in lower case, so the expected Fajr is lowered back.
		assertTrue(info, info.contains("AlarmTime: " + expectedTimes(1, 1, 21.43, 39.77, "Asia/Riyadh").get(0).toLowerCase()));
		assertTrue(info, info.contains("SelectedMethod: Islamic Society of North America (ISNA)"));
		assertTrue(info, info.contains("LastAlarmTime: null"));

		main.findViewById(R.id.gpsTestingBtn).performClick();
		Dialog zones = utility.universalDialog;
		Spinner spinner = (Spinner) zones.findViewById(R.id.spinner1);
		// Selects by position in getAvailableIDs, which relies on the spinner listing the zones in
		// that order.
		spinner.setSelection(Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Africa/Abidjan"));
		idle();
		zones.findViewById(R.id.button1).performClick();
		// The confirm button closes the dialog. The wait below uses 5 + 19/60, about 5.3167, and
		// -(4 + 2/60), about -4.0333.
		assertFalse(zones.isShowing());
		// Abidjan as zone.tab places it: +0519-00402.
		waitFor(() -> expectedTimes(1, 1, 5 + 19 / 60.0, -(4 + 2 / 60.0), "Africa/Abidjan").equals(shownTimes(main)));
	}
}
