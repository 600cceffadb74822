/*
 * Exercises the settings screens reached from MainActivity's settings button: time format, alarm
 * volume, calculation method, the shake and sleep-alert counters, the test alarm and the info
 * texts. openSettings keeps the MainActivity controller in the main field, so each test can walk
 * back to it and check the main screen. Choices are read back from dbHelper or from the tsCounter
 * shared preferences.
 */
package com.dl.nevermissfajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Utility.utility;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTest {

	/**
	 * This is set by openSettings; it stays null in a test that opens the main screen on its own.
	 */
	private ActivityController<MainActivity> main;

	private ActivityController<SettingReborn> openSettings() {
		main = launchMain();
		main.get().findViewById(R.id.btnSetting).performClick();
		return open(SettingReborn.class, main);
	}

	@Test
	public void timeFormatToggleChangesMainScreen() {
		ActivityController<SettingReborn> settings = openSettings();
		// The toggle takes the stored format from the seeded 12-hour form (1) to 24-hour (0),
		// which also empties the am/pm view on the main screen.
		settings.get().findViewById(R.id.timeFormatToggle).performClick();
		assertEquals(0, dbHelper.getTimeFormat(new dbHelper(app).getReadableDatabase()));
		back(settings, main);

		assertEquals(expectedTimes(1, 0, 21.43, 39.77, "Asia/Riyadh"), shownTimes(main.get()));
		assertEquals("", text(main.get(), R.id.clockTimeFormater));
	}

	@Test
	public void volumeBarStoresLevelNeverUnderTenAndAzanPlaysAtIt() throws Exception {
		ActivityController<SettingReborn> settings = openSettings();
		SeekBar bar = (SeekBar) settings.get().findViewById(R.id.volumeSeekBarSetting);
		// The listener is called directly with fromUser true, as a drag would do; a level of 4 is
		// stored as 10, the floor.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4, true);
		assertEquals(10, utility.getAlarmVolumeLevel(app));
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
		assertEquals(80, utility.getAlarmVolumeLevel(app));

		// fajrtimehits starts a test alarm, which opens MainActivity as the alarm screen.
		settings.get().findViewById(R.id.fajrtimehits).performClick();
		open(MainActivity.class, settings);
		runServices();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The stored 0 to 100 level is scaled to the music stream by dividing by 6.666, so 80
		// gives 12.001, truncated to 12.
		assertEquals((int) (80 / 6.666), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void calculationMethodPickStoresItAndTimesFollow() {
		ActivityController<SettingReborn> settings = openSettings();
		settings.get().findViewById(R.id.setttingNext).performClick();
		ActivityController<PrayerTimeSelectionScreen> methods = open(PrayerTimeSelectionScreen.class, settings);
		ViewGroup rows = (ViewGroup) methods.get().findViewById(R.id.container);
		String[] names = app.getResources().getStringArray(R.array.nimazCalculationMethods);
		assertEquals(names.length, rows.getChildCount());
		// Row 1 carries the tick because the seeded method is 1; the rows follow the order of
		// nimazCalculationMethods, so a row's index is its method number.
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.tick).getVisibility());

		// The tap moves the single tick and stores the row index as the method at once, before any
		// back.
		rows.getChildAt(3).performClick();
		assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.tick).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.tick).getVisibility());
		assertEquals(3, dbHelper.getCalculationMethod(new dbHelper(app).getReadableDatabase()));
		back(methods, settings);
		back(settings, main);

		// Back through both screens, the main screen must show method 3's times, still in the
		// 12-hour form.
		assertEquals(expectedTimes(3, 1, 21.43, 39.77, "Asia/Riyadh"), shownTimes(main.get()));
	}

	@Test
	public void counterListsTickStoredChoiceAndSaveNewOneOnLeaving() {
		ActivityController<SettingReborn> settings = openSettings();
		settings.get().findViewById(R.id.shakeCounter).performClick();
		ActivityController<TSCounter> counter = open(TSCounter.class, settings);
		ListView list = (ListView) counter.get().findViewById(R.id.tslistView);
		// populateItems has the ListView build its child rows, so row can find them by their text.
		shadowOf(list).populateItems();
		// The shake list starts ticked at 20; the count is stored as a string under sha.
		assertEquals(View.VISIBLE, row(list, "20").findViewById(R.id.checkValue).getVisibility());
		row(list, "5").performClick();
		back(counter, settings);
		assertEquals("5", app.getSharedPreferences("tsCounter", 0).getString("sha", null));

		settings.get().findViewById(R.id.sleepAlertTime).performClick();
		counter = open(TSCounter.class, settings);
		list = (ListView) counter.get().findViewById(R.id.tslistView);
		shadowOf(list).populateItems();
		String[] labels = app.getResources().getStringArray(R.array.sleepAlertCounter);
		// The sleep-alert list starts ticked at index 20 and saves the index, not the label, as an
		// int under sysAlarm.
		assertEquals(View.VISIBLE, row(list, labels[20]).findViewById(R.id.checkValue).getVisibility());
		row(list, labels[16]).performClick();
		back(counter, settings);
		assertEquals(16, app.getSharedPreferences("tsCounter", 0).getInt("sysAlarm", -1));

		// Looked at and left without a tap, with the ticked row below the part on screen.
		settings.get().findViewById(R.id.sleepAlertTime).performClick();
		// Leaving without a tap must keep the stored 16.
		back(open(TSCounter.class, settings), settings);
		assertEquals(16, app.getSharedPreferences("tsCounter", 0).getInt("sysAlarm", -1));
	}

	/**
	 * Only the rows the ListView has laid out are searched, so a value that has no built row fails
	 * with an AssertionError.
	 */
	private static View row(ListView list, String value) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.textValue)).getText().toString().equals(value)) {
				return row;
			}
		}
		throw new AssertionError("no row " + value);
	}

	@Test
	public void testAlarmRowShowsAlarmModeEndedByItsButton() throws Exception {
		ActivityController<SettingReborn> settings = openSettings();
		settings.get().findViewById(R.id.fajrtimehits).performClick();
		// azanFlag is already true right after the click, before the alarm screen has been opened.
		assertTrue(azanFlag());
		MainActivity alarm = open(MainActivity.class, settings).get();
		runServices();
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.shakeCounter).getVisibility());
		assertTrue(player().isPlaying());

		// The cross button ends test mode: the flag and the stored fajrtimehits clear, the player
		// is released and the normal container shows again.
		alarm.findViewById(R.id.btnCrossTest).performClick();
		runServices();
		assertFalse(azanFlag());
		assertFalse(dbHelper.getfajrtimehits(new dbHelper(app).getReadableDatabase()));
		assertEquals(null, player());
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.container).getVisibility());
	}

	@Test
	public void infoShowsTitledTextsInAppFont() {
		ActivityController<MainActivity> start = launchMain();
		// Info is checked both opened straight from the main screen and as the settings info tab,
		// and both must pass the same checks.
		assertInfo(open(Info.class, start).get());

		ActivityController<SettingReborn> settings = openSettings();
		settings.get().findViewById(R.id.tabInfo).performClick();
		// Idling lets the tab switch finish before its views are read.
		idle();
		assertInfo(settings.get());
	}

	private void assertInfo(android.app.Activity screen) {
		for (int id : new int[] { R.id.appIdea, R.id.appIdeaText, R.id.appTrigger, R.id.appTriggerText }) {
			TextView view = (TextView) screen.findViewById(id);
			assertTrue(view.getText().length() > 0);
			Typeface font = view.getTypeface();
			// Every text must use the font family named by the fontName string resource.
			assertEquals(app.getString(R.string.fontName), shadowOf(font).getFontDescription().getFamilyName());
		}
		assertEquals(app.getString(R.string.infoIdeaTitle), text(screen, R.id.appIdea));
	}
}
