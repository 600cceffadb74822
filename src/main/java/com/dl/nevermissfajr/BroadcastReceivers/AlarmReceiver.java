/*
 * Only writes state and starts an activity; nothing here plays sound, so everything the activity
 * needs must be stored before it starts.
 */
package com.dl.nevermissfajr.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.MainActivity;

/**
 * Fired by the Fajr alarm that SystemTimeTickTock sets: records that alarm's stored time as the
 * last alarm, raises the azan flag and brings up MainActivity, whose onResume then plays the azan
 * and asks for shakes or trivia.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		dbHelper.setFajrTimeAlarmBackup(context, dbHelper.getFajrTimeAlarm(context));
		// Raised before the activity starts, since that activity decides on the azan from this
		// flag.
		dbHelper.IsAzan(context, true);
		Intent iApp = new Intent(context, MainActivity.class);
		// A receiver has no activity task of its own, so NEW_TASK is needed to start one.
		// SINGLE_TOP with CLEAR_TOP reuses a MainActivity already on top instead of stacking a
		// second one.
		iApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(iApp);
	}
}
