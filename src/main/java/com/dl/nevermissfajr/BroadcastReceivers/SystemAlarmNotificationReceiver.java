/*
 * Builds and posts the reminder each time the receiver fires; it reads no stored settings and does
 * not reschedule anything.
 */
package com.dl.nevermissfajr.BroadcastReceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dl.nevermissfajr.R;

/**
 * The sleep reminder: fired the chosen hours before tomorrow's Fajr, it posts one notification.
 */
public class SystemAlarmNotificationReceiver extends BroadcastReceiver {

	/**
	 * One fixed ID, so a later reminder replaces one still showing instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Auto-cancel removes the notification once the user taps it.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.sleepReminder))
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification);
	}
}
