package com.dl.nevermissfajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class MainScreenTest extends AppTest {

	@Test
	public void freshInstallShowsSeededPlaceAndTimes() throws Exception {
		MainActivity main = launchMain().get();
		// The times come from the start-up timer, 5 s after the screen resumes.
		Thread.sleep(5000);
		waitFor(() -> expectedTimes(1, 1, 21.43, 39.77, "Asia/Riyadh").equals(shownTimes(main)));

		assertEquals("IN MAKKAH", text(main, R.id.city));
		assertEquals(new SimpleDateFormat("EEE MMM dd").format(new Date()).toUpperCase(), text(main, R.id.clockTimeText));
		String hour = new SimpleDateFormat("hh").format(new Date());
		assertEquals(hour, text(main, R.id.hourOne) + text(main, R.id.hourTwo));
		assertEquals(new SimpleDateFormat("a").format(new Date()), text(main, R.id.clockTimeFormater));
		assertEquals("Shake to wake >", text(main, R.id.triggerText));
		assertEquals("Adhan1 >", text(main, R.id.timeText));
		assertEquals("0 min", text(main, R.id.alarmDelaySpinner));

		main.findViewById(R.id.crossBtn).performClick();
		assertTrue(main.isFinishing());
	}
}
