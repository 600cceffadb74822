package com.dl.nevermissfajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.dl.nevermissfajr.BroadcastReceivers.AlarmReceiver;
import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Service.SystemTimeTickTock;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class ShakeAlarmTest extends AppTest {

	@Test
	public void alarmPlaysAzanUntilEnoughShakes() throws Exception {
		app.getSharedPreferences("tsCounter", 0).edit().putString("sha", "3").commit();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		MainActivity main = alarmFires().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.shakeCounter).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btnCrossTest).getVisibility());
		assertEquals("0 /3", text(main, R.id.shakeCounterText));
		assertTrue(player().isPlaying());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals((int) (50 / 6.666), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Back and keys do nothing while the azan sounds.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

		shake(sensors, accelerometer, 0);
		// A second jolt within the same shake does not count.
		shake(sensors, accelerometer, 100000000L);
		assertEquals("1 /3", text(main, R.id.shakeCounterText));
		shake(sensors, accelerometer, 1000000000L);
		shake(sensors, accelerometer, 2000000000L);

		assertFalse(azanFlag());
		runServices();
		assertEquals(null, player());
		assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shakeCounter).getVisibility());
		assertEquals(1, alarmsFor(AlarmReceiver.class).size());
		assertNotEquals("null", dbHelper.getFajrTimeAlarm(app));
	}

	private static void shake(ShadowSensorManager sensors, Sensor accelerometer, long timestampNs) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 25 }).setTimestamp(timestampNs).build());
	}

	static android.media.MediaPlayer player() throws Exception {
		Field field = SystemTimeTickTock.class.getDeclaredField("player");
		field.setAccessible(true);
		return (android.media.MediaPlayer) field.get(null);
	}
}
