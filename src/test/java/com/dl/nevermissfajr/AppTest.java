/*
 * Base class for the app tests. @Before resets the app's static state and starts a local
 * LookupServer, and helpers stand in for the device, moving started intents into activity and
 * service controllers, firing alarms and reading times back from the screen. expectedTimes and
 * fajr run PrayTime the way the app does, giving what the screen and alarms should show.
 */
package com.dl.nevermissfajr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dl.nevermissfajr.BroadcastReceivers.AlarmReceiver;
import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Models.NfmPreferences;
import com.dl.nevermissfajr.Models.PrayTime;
import com.dl.nevermissfajr.Service.SystemTimeTickTock;
import com.dl.nevermissfajr.Utility.utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import lookup.LookupServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app on Robolectric's device, and plays the device's part: it starts the activities and
 * the service that the app asks for, hands results back, fires alarms and waits for web replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	/**
	 * Kept across runServices calls so later intents reach the same service instance; it is null
	 * until the first started service.
	 */
	private ServiceController<SystemTimeTickTock> service;

	@Before
	public void freshDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The app's static state outlives a test; the database and preferences do not.
		setStatic(NfmPreferences.class, "instance", null);
		// The azan player is a static field of the service, so a test could otherwise find the
		// previous test's player.
		setStatic(SystemTimeTickTock.class, "player", null);
		utility.isAzanOccur = false;
		utility.universalDialog = null;
		// Every media source reports 1000 ms with no preparation delay, so the player can prepare
		// and play at once.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Starts the local lookup server and puts its address in nmf.api.base before any activity
		// is built.
		System.setProperty("nmf.api.base", LookupServer.start());
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		// Lets reflection write the field whatever its access.
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds, as web replies come back. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Waits at most 200 rounds of 50 ms, about 10 seconds, before the final assert fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	protected ActivityController<MainActivity> launchMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Brings up the activity of the given class that the app started last; the activity it came
	 * from, if given, goes to the background meanwhile.
	 */
	protected <T extends Activity> ActivityController<T> open(Class<T> cls, ActivityController<? extends Activity> from) {
		Intent intent, found = null;
		// Drains the whole queue of started activities and keeps the last matching one, dropping
		// the others.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				found = intent;
			}
		}
		assertTrue(cls.getSimpleName() + " started", found != null);
		if (from != null) {
			// Pause, then the new activity's setup, then stop: the order a phone uses when one
			// activity covers another.
			from.pause();
		}
		ActivityController<T> opened = Robolectric.buildActivity(cls, found).setup();
		if (from != null) {
			from.stop();
		}
		return opened;
	}

	/** The user leaves the child with back, unless it finished; its result goes back to the parent. */
	protected void back(ActivityController<? extends Activity> child, ActivityController<? extends Activity> parent) {
		Activity activity = child.get();
		// An activity that already called finish needs no back press.
		if (!activity.isFinishing()) {
			activity.onBackPressed();
		}
		child.pause();
		// The child's result code and data go to the parent's onActivityResult, with the child's
		// intent as the request.
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		// restart then resume brings the parent from stopped back to the front.
		parent.restart().resume();
		child.stop().destroy();
		idle();
	}

	/** Hands every intent the app sent to its service, one service instance as on a phone. */
	protected SystemTimeTickTock runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Created only for the first intent; later intents go straight to its onStartCommand.
			if (service == null) {
				service = Robolectric.buildService(SystemTimeTickTock.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		idle();
		return service == null ? null : service.get();
	}

	/**
	 * The user turns the Fajr alarm on and leaves the app; the alarm fires and brings the app up.
	 */
	protected ActivityController<MainActivity> alarmFires() {
		ActivityController<MainActivity> start = launchMain();
		start.get().findViewById(R.id.setAlarmToggle).performClick();
		runServices();
		// The app goes to the background before the alarm fires.
		start.pause().stop();
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarmsFor(AlarmReceiver.class).get(0));
		idle();
		assertTrue(azanFlag());
		// The receiver started MainActivity; bringing it up and running services lets its resume
		// ask the service to play.
		ActivityController<MainActivity> main = open(MainActivity.class, null);
		runServices();
		return main;
	}

	protected List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Alarms are told apart by the component of the intent inside their PendingIntent.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				found.add(alarm);
			}
		}
		return found;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The time and am/pm the main screen shows in a prayer row, as "5:46 AM" or "05:46". */
	protected static String shownTime(Activity main, int rowId) {
		ViewGroup row = (ViewGroup) main.findViewById(rowId);
		// Child 1 holds the time and child 2 the am/pm suffix, which is hidden in 24-hour form.
		TextView suffix = (TextView) row.getChildAt(2);
		String time = ((TextView) row.getChildAt(1)).getText().toString();
		return suffix.getVisibility() == View.VISIBLE ? time + " " + suffix.getText() : time;
	}

	/** PrayTime set up as the app sets it up. */
	private static PrayTime prayTime(int method, int format) {
		PrayTime prayTime = new PrayTime();
		prayTime.setTimeFormat(format);
		prayTime.setCalcMethod(method);
		prayTime.setAdjustHighLats(prayTime.getAngleBased());
		return prayTime;
	}

	/** The times PrayTime gives today, in the main screen's order and form. */
	protected static List<String> expectedTimes(int method, int format, double lat, double lng, String zone) {
		List<String> times = prayTime(method, format).getPrayerTimes(Calendar.getInstance(), lat, lng, utility.getTimezoneOffset(zone));
		// Drops Sunset, index 4, since the screen has six rows, as ROWS shows, and none for
		// Sunset; upper case turns "am" into "AM".
		times.remove(4);
		List<String> shown = new ArrayList<String>();
		for (String time : times) {
			shown.add(time.toUpperCase());
		}
		return shown;
	}

	/** PrayTime's Fajr, "HH:mm", for the seeded place on the calendar's date. */
	protected static String fajr(Calendar date) {
		// Method ISNA in 24-hour form, at 21.43, 39.77 in zone UTC+3; the alarms are compared
		// against this Fajr.
		return prayTime(new PrayTime().getISNA(), 0).getPrayerTimes(date, 21.43, 39.77, 3).get(0);
	}

	/**
	 * Same order as expectedTimes after Sunset is dropped, so the lists compare one to one.
	 */
	protected static final int[] ROWS = { R.id.fajrLayout, R.id.shuruqLayout, R.id.dhuhrLayout, R.id.asrLayout, R.id.magribLayout, R.id.ishaLayout };

	protected static List<String> shownTimes(Activity main) {
		List<String> shown = new ArrayList<String>();
		for (int row : ROWS) {
			shown.add(shownTime(main, row));
		}
		return shown;
	}

	/** The service's azan player. */
	protected static MediaPlayer player() throws Exception {
		Field field = SystemTimeTickTock.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MediaPlayer) field.get(null);
	}

	protected boolean azanFlag() {
		return dbHelper.isAzan(app);
	}
}
