/*
 * Boots MainActivity under Robolectric against the local LookupServer and waits for the times to
 * be filled in. It then prints the date, the clock, the city, six prayer rows and the three
 * control labels to standard output. Nothing is asserted, since the output is meant for a person
 * to read.
 */
package com.dl.nevermissfajr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import lookup.LookupServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric's device and prints its main screen: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The base address is set before the activity is built, so the app's lookups go to the
		// local server.
		System.setProperty("nmf.api.base", LookupServer.start());
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen fills in its times 5 s after it resumes.
		Thread.sleep(5300);
		// 5.3 s leaves a margin over the 5 s timer, and idling the main looper then runs what the
		// timer posted.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("\n" + text(main, R.id.clockTimeText) + "   " + text(main, R.id.hourOne) + text(main, R.id.hourTwo) + ":"
				+ text(main, R.id.minuteOne) + text(main, R.id.minuteTwo) + " " + text(main, R.id.clockTimeFormater));
		System.out.println(text(main, R.id.city));
		String[] names = { "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha" };
		int[] rows = { R.id.fajrLayout, R.id.shuruqLayout, R.id.dhuhrLayout, R.id.asrLayout, R.id.magribLayout, R.id.ishaLayout };
		for (int i = 0; i < rows.length; i++) {
			ViewGroup row = (ViewGroup) main.findViewById(rows[i]);
			// Children 1 and 2 of each row are printed as its time and the text that follows it.
			System.out.printf("  %-8s %s %s%n", names[i], ((TextView) row.getChildAt(1)).getText(), ((TextView) row.getChildAt(2)).getText());
		}
		System.out.println("Wake-up method: " + text(main, R.id.triggerText));
		System.out.println("Azan:           " + text(main, R.id.timeText));
		System.out.println("Alarm delay:    " + text(main, R.id.alarmDelaySpinner) + "\n");
	}

	/**
	 * StartApp does not extend AppTest, so it keeps its own text helper.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
