/*
 * Plays a Fajr alarm in shake mode against a fake accelerometer. The alarm opens MainActivity with
 * the shake counter, the azan plays at the stored volume, and three counted shakes stop it.
 * Afterwards the test checks that the player is gone, that the earlier music volume is back and
 * that one new AlarmReceiver alarm is set. It also checks that the diagnostics dialog names the
 * alarm that fired.
 */
package com.dl.nevermissfajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.dl.nevermissfajr.BroadcastReceivers.AlarmReceiver;
import com.dl.nevermissfajr.Database.dbHelper;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class ShakeAlarmTest extends AppTest {

	@Test
	public void alarmPlaysAzanUntilEnoughShakes() throws Exception {
		// Three shakes are needed, stored as a string under sha.
		app.getSharedPreferences("tsCounter", 0).edit().putString("sha", "3").commit();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the alarm fires, so it is already present when the
		// alarm screen starts.
		sensors.addSensor(accelerometer);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// 3 is the music volume the user had, which the stop must put back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		MainActivity main = alarmFires().get();
		String fired = dbHelper.getFajrTimeAlarm(app);
		assertEquals(View.VISIBLE, main.findViewById(R.id.shakeCounter).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btnCrossTest).getVisibility());
		assertEquals("0 /3", text(main, R.id.shakeCounterText));
		assertTrue(player().isPlaying());
		// No level was stored, so the azan plays at 50 / 6.666 ≈ 7.5, truncated to 7.
		assertEquals((int) (50 / 6.666), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Back and keys do nothing while the azan sounds.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// onKeyDown returning true means the screen takes the volume key itself.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

		// A gentle move is no shake, and a second jolt within the same shake does not count.
		move(sensors, accelerometer, 12, 0);
		assertEquals("0 /3", text(main, R.id.shakeCounterText));
		move(sensors, accelerometer, 25, 0);
		// A second 25 only 0.1 s (1e8 ns) later counts as the same shake. The next two come a full
		// second apart, and each counts, reaching 3.
		move(sensors, accelerometer, 25, 100000000L);
		assertEquals("1 /3", text(main, R.id.shakeCounterText));
		move(sensors, accelerometer, 25, 1000000000L);
		move(sensors, accelerometer, 25, 2000000000L);

		// The flag is already down at the third shake, before any service work is run.
		assertFalse(azanFlag());
		runServices();
		assertEquals(null, player());
		// The music volume from before the alarm is put back.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shakeCounter).getVisibility());
		// Exactly one AlarmReceiver alarm must remain, and the stored alarm time must not be the
		// string "null".
		assertEquals(1, alarmsFor(AlarmReceiver.class).size());
		assertNotEquals("null", dbHelper.getFajrTimeAlarm(app));

		// The hidden diagnostics show the alarm that fired as the last one.
		main.findViewById(R.id.testingBtn).performClick();
		// Matching with the trailing newline rules out a longer value that only starts with the
		// fired time.
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(info, info.contains("LastAlarmTime: " + fired + "\n"));
	}

	/** The phone is moved with the given acceleration along its z axis, in m/s². */
	private static void move(ShadowSensorManager sensors, Sensor accelerometer, float z, long timestampNs) {
		// Timestamps are in nanoseconds, as in SensorEvent; only the z value carries the jolt.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, z })
				.setTimestamp(timestampNs).build());
	}
}
