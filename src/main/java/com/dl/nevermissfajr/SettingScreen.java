/*
 * Settings screen that restores two toggles and an alarm-volume slider from stored values and
 * writes each change straight back. The time-format toggle stores 0 or 1 through dbHelper, and the
 * sleep-alert toggle stores 0 or 1 and then starts the SystemTimeTickTock service. The row
 * handlers open TSCounter with an "opt" code for the shake, trivia or sleep-alert list. Only the
 * sleep-alert list is started for a result, so the service can be started again once that list
 * closes.
 */
package com.dl.nevermissfajr;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Enum.SettingType;
import com.dl.nevermissfajr.Parents.NMFSubParent;
import com.dl.nevermissfajr.Service.SystemTimeTickTock;
import com.dl.nevermissfajr.Utility.utility;

public class SettingScreen extends NMFSubParent implements
		CompoundButton.OnCheckedChangeListener {

	private CompoundButton timeFormat;
	private CompoundButton sleepAlert;
	private SeekBar volumeBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width in dp is pixels divided by density, so 1200 px at density 2.0 gives 600 dp and the
		// _7 layout; 700 dp and up takes the _10 layout, and anything narrower takes the plain
		// one.
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		float dp = display.widthPixels / display.density;
		if (dp >= 700) {
			setContentView(R.layout.setting_screen_10);
		} else if (dp >= 600) {
			setContentView(R.layout.setting_screen_7);
		} else {
			setContentView(R.layout.setting_screen);
		}

		findViewById(R.id.setttingNext).setOnClickListener(this);
		timeFormat = (CompoundButton) findViewById(R.id.timeFormatToggle);
		timeFormat.setOnCheckedChangeListener(this);

		int formatValue = dbHelper.getTimeFormat(getReadOnlyDatabase());

		// The listener is attached before setChecked, so restoring a state that differs from the
		// toggle's current one runs onCheckedChanged and writes the same value back.
		if (formatValue == 0) {
			timeFormat.setChecked(false);
		} else {
			timeFormat.setChecked(true);
		}

		sleepAlert = (CompoundButton) findViewById(R.id.SleepAlertToggle);
		sleepAlert.setOnCheckedChangeListener(this);

		if (dbHelper.getSystemAlarmTrigger(getReadOnlyDatabase()) == 1) {
			sleepAlert.setChecked(true);
		} else {
			sleepAlert.setChecked(false);
		}
		setPaddingVolumeSeekBar();
	}

	private void setPaddingVolumeSeekBar() {
		volumeBar = (SeekBar) findViewById(R.id.volumeSeekBarSetting);
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
			volumeBar.setPadding(10, 2, 10, 3);
		}
		
		
		int currentVolumeLevel = utility
				.getAlarmVolumeLevel(getApplicationContext());
		volumeBar.setProgress(currentVolumeLevel);
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only drags by the user are saved, so the setProgress call above does not write
				// the level back. Values under 10 are raised, so dragging to 3 stores 10 while the
				// bar itself keeps showing 3.
				if (fromUser) {
					showLog("VolumeSeekbar: " + progress);
					if (progress < 10) {
						progress = 10;
					}
					showLog("VolumeSeekbar: " + progress);
					
					utility.setAlarmVolumeLevel(progress,
								getApplicationContext());
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.setttingNext) {
			Intent intent = new Intent(this, PrayerTimeSelectionScreen.class);
			startActivity(intent);
		}
	}

	public void sleepAlertTime(View view) {
		Intent intent = new Intent(this, TSCounter.class);
		intent.putExtra("opt", SettingType.SYSTEM_ALARM.getValue());
		startActivityForResult(intent, 12);
	}

	public void fajrtimehits(View view) {
		Intent intent = new Intent();
		intent.setClassName("com.dl.nevermissfajr", "com.dl.nevermissfajr.MainActivity");
		// Trivia.onResume reads this flag to show its cross button, and Trivia.btnCrossTest clears
		// it and the IsAzan flag again.
		dbHelper.setfajrtimehits(this.getWriteOnlyDatabase(), true);
		dbHelper.IsAzan(this, true);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and drops the screens
		// above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	public void shakeCounter(View view) {
		Intent intent = new Intent(this, TSCounter.class);
		intent.putExtra("opt", SettingType.SHAKE.getValue());
		startActivity(intent);
	}

	public void triviaCounter(View view) {
		Intent intent = new Intent(this, TSCounter.class);
		intent.putExtra("opt", SettingType.TRIVIA.getValue());
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (compoundButton.getId() == R.id.timeFormatToggle) {
			if (isChecked)
				dbHelper.setTimeFormat(this.getReadOnlyDatabase(), 1);
			else
				dbHelper.setTimeFormat(this.getReadOnlyDatabase(), 0);
		} else {
			if (isChecked) {
				dbHelper.setSystemAlarmTrigger(this.getReadOnlyDatabase(), 1);
			} else {
				dbHelper.setSystemAlarmTrigger(this.getReadOnlyDatabase(), 0);
			}
			setSleepAlarm(this, isChecked);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12: {
			// The result code is ignored, so closing the list by any route restarts the service,
			// but only while sleep alert is on.
			if (sleepAlert.isChecked()) {
				setSleepAlarm(this, true);
			}
			break;
		}
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void setSleepAlarm(Context context, boolean value) {
		Intent sysTimeService = new Intent(context, SystemTimeTickTock.class);
		context.startService(sysTimeService);
	}
}
