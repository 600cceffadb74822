/*
 * Turns raw accelerometer readings into calls to one registered OnShakeListener. onSensorChanged
 * is the only working path, and the time of the last accepted shake is the only state kept between
 * readings.
 */
package com.dl.nevermissfajr.AbstractInterfaceImplementation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports each shake of the phone: a jolt that takes the acceleration
 * more than SHAKE_THRESHOLD away from gravity. After a shake, jolts in the next SHAKE_PAUSE_NS
 * belong to the same shake.
 */
public class ShakeEventListener implements SensorEventListener {

	private static final float SHAKE_THRESHOLD = 8f;
	private static final long SHAKE_PAUSE_NS = 500000000L;

	private OnShakeListener mShakeListener;
	/**
	 * Starts one pause before zero, so a first jolt at timestamp 0 already passes the check: 0 -
	 * (-500000000) equals the pause exactly.
	 */
	private long mLastShake = -SHAKE_PAUSE_NS;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// This is the reading's distance from gravity. (0, 0, 20) gives about 10.19 and counts as
		// a shake, a phone at rest gives about 0, and free fall (0, 0, 0) gives about 9.81, which
		// also counts.
		double jolt = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		if (jolt > SHAKE_THRESHOLD && event.timestamp - mLastShake >= SHAKE_PAUSE_NS) {
			mLastShake = event.timestamp;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
