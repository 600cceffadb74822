/*
 * Drives the main screen's own controls under Robolectric: the alarm delay picker, the azan picker
 * and the wake-up method dialog. Each test clicks a control on MainActivity and works the screen
 * or dialog it opens. It then returns with back and checks both what dbHelper stored and what the
 * main screen now shows. launchMain, open, back, runServices and alarmsFor come from AppTest,
 * which every test here extends.
 */
package com.dl.nevermissfajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dl.nevermissfajr.BroadcastReceivers.AlarmReceiver;
import com.dl.nevermissfajr.Database.dbHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainControlsTest extends AppTest {

	@Test
	public void delayTickSavesChoiceAndMovesArmedAlarm() throws Exception {
		ActivityController<MainActivity> main = launchMain();
		// Arming the alarm first gives the later delay an AlarmReceiver alarm to move, which the
		// end of this test reads back.
		main.get().findViewById(R.id.setAlarmToggle).performClick();
		runServices();

		main.get().findViewById(R.id.alarmDelaySpinner).performClick();
		ActivityController<AlarmDelay> delay = open(AlarmDelay.class, main);
		// R.id.one picks the category expected back as catIndex 1, and row 10 of minutsList the 10
		// minutes expected as minIndex 10 and shown as "10 min".
		delay.get().findViewById(R.id.one).performClick();
		((ViewGroup) delay.get().findViewById(R.id.minutsList)).getChildAt(10).performClick();
		delay.get().findViewById(R.id.selection).performClick();
		// The tick ends the picker with RESULT_OK; the cross in the next test gives
		// RESULT_CANCELED, and there nothing is stored.
		assertEquals(Activity.RESULT_OK, shadowOf(delay.get()).getResultCode());
		back(delay, main);

		assertEquals(1, dbHelper.getcatIndex(new dbHelper(app).getReadableDatabase()));
		assertEquals(10, dbHelper.getminIndex(new dbHelper(app).getReadableDatabase()));
		assertEquals("10 min", text(main.get(), R.id.alarmDelaySpinner));
		// Services are run a second time so that any rescheduling the new delay causes has
		// happened before the pending alarm is read.
		runServices();
		Calendar alarm = Calendar.getInstance();
		// Worked through: the trigger time plus the 10 minute delay must equal the Fajr time that
		// fajr gives, as HH:mm, so a Fajr of 05:32 needs an alarm at 05:22.
		alarm.setTimeInMillis(alarmsFor(AlarmReceiver.class).get(0).triggerAtTime);
		alarm.add(Calendar.MINUTE, 10);
		assertEquals(fajr(alarm), new SimpleDateFormat("HH:mm").format(alarm.getTime()));
	}

	@Test
	public void delayCrossSavesNothing() {
		ActivityController<MainActivity> main = launchMain();
		main.get().findViewById(R.id.alarmDelaySpinner).performClick();
		ActivityController<AlarmDelay> delay = open(AlarmDelay.class, main);
		delay.get().findViewById(R.id.two).performClick();
		((ViewGroup) delay.get().findViewById(R.id.minutsList)).getChildAt(30).performClick();
		delay.get().findViewById(R.id.cross).performClick();
		// The cross cancels even after a category and 30 minutes were tapped, so both stored
		// indexes stay at their default 0 and the label stays "0 min".
		assertEquals(Activity.RESULT_CANCELED, shadowOf(delay.get()).getResultCode());
		back(delay, main);

		assertEquals(0, dbHelper.getcatIndex(new dbHelper(app).getReadableDatabase()));
		assertEquals(0, dbHelper.getminIndex(new dbHelper(app).getReadableDatabase()));
		assertEquals("0 min", text(main.get(), R.id.alarmDelaySpinner));
	}

	@Test
	public void azanPickerPreviewsAndSavesChoiceOnBack() throws Exception {
		// A stored azan that is no longer a sound, as after an update, gives way to the first one.
		dbHelper.setAzanID(new dbHelper(app).getWritableDatabase(), "1");
		ActivityController<MainActivity> main = launchMain();
		assertEquals("Adhan1 >", text(main.get(), R.id.timeText));
		main.get().findViewById(R.id.timeText).performClick();
		ActivityController<AzanSeletorLayout> picker = open(AzanSeletorLayout.class, main);
		// Paused and resumed without back, the rebuilt list still marks the stored azan.
		picker.pause().resume();
		ViewGroup rows = (ViewGroup) picker.get().findViewById(R.id.selector_layout);
		// There is one row per azan sound, and the first, Adhan1, carries the active background as
		// the stored choice.
		assertEquals(2, rows.getChildCount());
		TextView first = (TextView) rows.getChildAt(0).findViewById(R.id.azanName);
		TextView second = (TextView) rows.getChildAt(1).findViewById(R.id.azanName);
		assertEquals("Adhan1", first.getText().toString());
		assertEquals(R.drawable.cell_bg_active, shadowOf(first.getBackground()).getCreatedFromResId());

		View play = rows.getChildAt(1).findViewById(R.id.play);
		// The play button toggles: the first tap shows the pause icon while the preview runs, and
		// the second shows av_play again.
		play.performClick();
		assertEquals(R.drawable.av_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.av_play, shadowOf(play.getBackground()).getCreatedFromResId());

		// Tapping a name moves the active background from the first row to the second; the
		// database is only read after back has left the picker.
		second.performClick();
		assertEquals(R.drawable.cell_bg, shadowOf(first.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.cell_bg_active, shadowOf(second.getBackground()).getCreatedFromResId());
		back(picker, main);

		assertEquals(String.valueOf(R.raw.adhan2), dbHelper.getAzanID(new dbHelper(app).getReadableDatabase()));
		assertEquals("Adhan2 >", text(main.get(), R.id.timeText));
	}

	@Test
	public void wakeUpMethodDialogStoresChoice() {
		MainActivity main = launchMain().get();
		main.findViewById(R.id.triggerText).performClick();
		// getLatestDialog gives the dialog that the click on triggerText has just shown.
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.trivia).performClick();

		assertFalse(dialog.isShowing());
		// Trivia is stored as wake-up method 1, and the second launchMain shows that the label
		// comes back from the database on a new screen.
		assertEquals(1, dbHelper.getWakeUpMethod(new dbHelper(app).getReadableDatabase()));
		assertEquals("Trivia >", text(main, R.id.triggerText));
		assertEquals("Trivia >", text(launchMain().get(), R.id.triggerText));
	}
}
