/*
 * Checks what MainActivity shows on a fresh install: the seeded Makkah place, the clock, the
 * labels of the three controls and prayer times equal to expectedTimes for Makkah's coordinates
 * and zone. A second test shows the same times under an Arabic default locale.
 */
package com.dl.nevermissfajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class MainScreenTest extends AppTest {

	@Test
	public void freshInstallShowsSeededPlaceAndTimes() throws Exception {
		MainActivity main = launchMain().get();
		// The times come from the start-up timer, 5 s after the screen resumes.
		Thread.sleep(5000);
		// waitFor polls until the shown list equals the expected one; the arguments 1, 1 ask for
		// method 1 in 12-hour form, the seeded defaults.
		waitFor(() -> expectedTimes(1, 1, 21.43, 39.77, "Asia/Riyadh").equals(shownTimes(main)));

		assertEquals("IN MAKKAH", text(main, R.id.city));
		assertEquals(new SimpleDateFormat("EEE MMM dd").format(new Date()).toUpperCase(), text(main, R.id.clockTimeText));
		String hour = new SimpleDateFormat("hh").format(new Date());
		// The hh pattern keeps a leading zero, so 9 am is split as "0" and "9" over the two digit
		// views.
		assertEquals(hour, text(main, R.id.hourOne) + text(main, R.id.hourTwo));
		assertEquals(new SimpleDateFormat("a").format(new Date()), text(main, R.id.clockTimeFormater));
		assertEquals("Shake to wake >", text(main, R.id.triggerText));
		assertEquals("Adhan1 >", text(main, R.id.timeText));
		assertEquals("0 min", text(main, R.id.alarmDelaySpinner));

		main.findViewById(R.id.crossBtn).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void arabicDigitsLocaleKeepsTheZoneOffset() {
		List<String> makkah = expectedTimes(1, 1, 21.43, 39.77, "Asia/Riyadh");
		Locale saved = Locale.getDefault();
		try {
			// Under an Arabic default, the times must still equal the ones worked out with
			// Makkah's zone.
			Locale.setDefault(new Locale("ar"));
			// With no location provider the times are worked out at once.
			LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
			assertEquals(makkah, shownTimes(launchMain().get()));
		} finally {
			// This is restored in finally because the default Locale is shared by every later test
			// in the same JVM.
			Locale.setDefault(saved);
		}
	}
}
