/*
 * Drives the alarm paths end to end through AppTest: a click arms or cancels, runServices hands
 * the intents to the service, and the test reads what was scheduled from the shadow AlarmManager.
 * Those times are compared with PrayTime for the seeded place, and firing alarms and phone
 * broadcasts then check the receivers' effects.
 */
package com.dl.nevermissfajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.dl.nevermissfajr.BroadcastReceivers.AlarmReceiver;
import com.dl.nevermissfajr.BroadcastReceivers.SystemAlarmNotificationReceiver;
import com.dl.nevermissfajr.Database.dbHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AlarmServiceTest extends AppTest {

	@Test
	public void toggleArmsAlarmAtNextFajrAndCancelsIt() {
		MainActivity main = launchMain().get();
		main.findViewById(R.id.setAlarmToggle).performClick();
		runServices();
		// getAlarmTrigger reads the stored on/off flag, which is 1 after a single click of the
		// toggle.
		assertEquals(1, dbHelper.getAlarmTrigger(new dbHelper(app).getReadableDatabase()));
		ScheduledAlarm alarm = alarmsFor(AlarmReceiver.class).get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		// The next Fajr always lies within a day; the extra hour leaves room for a tomorrow whose
		// Fajr is later than today's.
		assertTrue(alarm.triggerAtTime < System.currentTimeMillis() + 25 * 3600 * 1000L);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The alarm's local clock time must equal PrayTime's Fajr for the day it falls on, so it
		// is checked for the right date as well as the right minute.
		assertEquals(fajr(at), new SimpleDateFormat("HH:mm").format(at.getTime()));
		// The stored alarm text uses this pattern, seconds and am/pm marker included.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss aa").format(at.getTime()), dbHelper.getFajrTimeAlarm(app));

		main.findViewById(R.id.setAlarmToggle).performClick();
		runServices();
		assertEquals(0, dbHelper.getAlarmTrigger(new dbHelper(app).getReadableDatabase()));
		assertEquals(0, alarmsFor(AlarmReceiver.class).size());
		// Cancelling stores the text "null", not a missing value.
		assertEquals("null", dbHelper.getFajrTimeAlarm(app));
	}

	@Test
	public void sunriseCategoryArmsAlarmBeforeStoredSunrise() {
		// With no location provider the times, sunrise among them, are worked out at once.
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Category index 3 with 15 minutes: the test expects the alarm 15 minutes before sunrise,
		// since adding 15 minutes to the alarm gives the row's time.
		dbHelper.setcatIndex(new dbHelper(app).getWritableDatabase(), 3);
		dbHelper.setminIndex(new dbHelper(app).getWritableDatabase(), 15);
		MainActivity main = launchMain().get();
		main.findViewById(R.id.setAlarmToggle).performClick();
		runServices();

		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarmsFor(AlarmReceiver.class).get(0).triggerAtTime);
		at.add(Calendar.MINUTE, 15);
		// In the 12-hour form the row shows "h:mm" with a visible AM or PM suffix, which shownTime
		// joins with a space.
		assertEquals(shownTime(main, R.id.shuruqLayout), new SimpleDateFormat("h:mm a").format(at.getTime()));
	}

	@Test
	public void sleepReminderIsSetBeforeTomorrowsFajrAndPostsNotification() {
		MainActivity main = launchMain().get();
		main.findViewById(R.id.btnSetting).performClick();
		// SettingReborn was started by the click; open picks up that intent without backgrounding
		// main.
		ActivityController<SettingReborn> settings = open(SettingReborn.class, null);
		settings.get().findViewById(R.id.SleepAlertToggle).performClick();
		runServices();
		assertEquals(1, dbHelper.getSystemAlarmTrigger(new dbHelper(app).getReadableDatabase()));
		ScheduledAlarm alarm = alarmsFor(SystemAlarmNotificationReceiver.class).get(0);
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		// The default is index 20 of sleepAlertCounterValues: 8 hours before tomorrow's Fajr.
		Calendar fajr = Calendar.getInstance();
		fajr.setTimeInMillis(alarm.triggerAtTime + 8 * 3600 * 1000L);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(fajr(tomorrow), new SimpleDateFormat("HH:mm").format(fajr.getTime()));

		// Firing delivers the alarm's intent to its receiver, which runs once the main looper
		// idles.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		idle();
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.sleepReminder), shadowOf(posted).getContentText().toString());

		// The same toggle again turns the reminder off, which must cancel its alarm.
		settings.get().findViewById(R.id.SleepAlertToggle).performClick();
		runServices();
		assertEquals(0, alarmsFor(SystemAlarmNotificationReceiver.class).size());
	}

	@Test
	public void zoneChangeReschedulesAlarm() {
		// The default zone is shared by the whole JVM, so it is put back even when an assert
		// fails.
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			launchMain().get().findViewById(R.id.setAlarmToggle).performClick();
			runServices();
			long before = alarmsFor(AlarmReceiver.class).get(0).triggerAtTime;

			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			// This is the system's zone broadcast; after it, exactly one Fajr alarm must remain,
			// moved to Tokyo's clock.
			app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			idle();
			ScheduledAlarm alarm = alarmsFor(AlarmReceiver.class).get(0);
			assertEquals(1, alarmsFor(AlarmReceiver.class).size());
			assertNotEquals(before, alarm.triggerAtTime);
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(fajr(at), new SimpleDateFormat("HH:mm").format(at.getTime()));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void ringingCallPausesAzanUntilTheCallEnds() throws Exception {
		alarmFires();
		assertTrue(player().isPlaying());
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(player().isPlaying());
		// OFFHOOK, an answered call, must leave the azan paused.
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(player().isPlaying());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		// IDLE after the ringing pause starts the azan again.
		assertTrue(player().isPlaying());
		// A call that ends with no pause of its own leaves a paused azan alone.
		player().pause();
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(player().isPlaying());
	}

	/** The phone's call state changes, broadcast as the phone broadcasts it. */
	private void phone(String state) {
		// Only receivers holding READ_PHONE_STATE get this broadcast, as with the phone's own.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state),
				Manifest.permission.READ_PHONE_STATE);
		idle();
	}
}
