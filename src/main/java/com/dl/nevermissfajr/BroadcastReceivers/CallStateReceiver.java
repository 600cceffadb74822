/*
 * Maps phone call states to static calls on SystemTimeTickTock and holds no state itself, so what
 * is paused or resumed is up to that class.
 */
package com.dl.nevermissfajr.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dl.nevermissfajr.Service.SystemTimeTickTock;

/**
 * The phone's call state: a ringing call pauses the azan, and the call rejected or ended resumes
 * it. An answered call changes nothing, so the azan stays paused through the call.
 */
public class CallStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives null, which matches neither constant, so nothing happens; OFFHOOK
		// also falls through untouched.
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			SystemTimeTickTock.pauseForCallRinging();
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			SystemTimeTickTock.playForCallRejectOrFinish();
		}
	}
}
