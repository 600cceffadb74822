/*
 * Runs the settings screen: it picks a layout by screen width, then, once the activity exists,
 * wires the buttons, loads both toggles and the volume bar from stored values and writes every
 * change straight back. onCreateView must run before onActivityCreated, because `root` is set in
 * the first and read in the second. Buttons lead to other screens through intents. The sleep
 * toggle, and each resume while it is on, starts the SystemTimeTickTock service. While attached to
 * a SettingReborn activity, the fragment registers itself there and clears that link on detach.
 */
package com.dl.nevermissfajr.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Enum.SettingType;
import com.dl.nevermissfajr.PrayerTimeSelectionScreen;
import com.dl.nevermissfajr.R;
import com.dl.nevermissfajr.Service.SystemTimeTickTock;
import com.dl.nevermissfajr.SettingReborn;
import com.dl.nevermissfajr.TSCounter;
import com.dl.nevermissfajr.Utility.utility;

public class SettingFragment extends FragmentRoot implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Inflated view kept for the findViewById calls made after onCreateView.
	 */
	private View root;
	private SeekBar volumeBar;
	private CompoundButton timeFormat;
	private CompoundButton sleepAlert;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Width in dp is pixels divided by density; for example 1200 px at density 2.0 gives 600
		// dp and the 7-inch layout, while 1400 px at 2.0 gives 700 dp and the 10-inch one.
		if (metrics.widthPixels / metrics.density >= 700)
			root = inflater.inflate(R.layout.setting_screen_10, null);
		else if (metrics.widthPixels / metrics.density >= 600)
			root = inflater.inflate(R.layout.setting_screen_7, null);
		else
			root = inflater.inflate(R.layout.setting_screen, null);

		return root;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		root.findViewById(R.id.setttingNext).setOnClickListener(this);
		root.findViewById(R.id.sleepAlertTime).setOnClickListener(this);

		root.findViewById(R.id.fajrtimehits).setOnClickListener(this);
		 root.findViewById(R.id.shakeCounter).setOnClickListener(this);
		 root.findViewById(R.id.triviaCounter).setOnClickListener(this);

		timeFormat = (CompoundButton) root.findViewById(R.id.timeFormatToggle);
		// The listener is attached before the stored state is applied, so a setChecked(true) below
		// fires onCheckedChanged and writes the same value back.
		timeFormat.setOnCheckedChangeListener(this);
		 
		int tf = dbHelper.getTimeFormat(getReadOnlyDatabase());
		 
		if (tf == 0)
			timeFormat.setChecked(false);
		else
			timeFormat.setChecked(true);

		sleepAlert = (CompoundButton) root.findViewById(R.id.SleepAlertToggle);
		sleepAlert.setOnCheckedChangeListener(this);

		// Turning this toggle on here also reaches setSleepAlarm through the listener, which
		// starts the service.
		if (dbHelper.getSystemAlarmTrigger(getReadOnlyDatabase()) == 1)
			sleepAlert.setChecked(true);
		else
			sleepAlert.setChecked(false);
		setPaddingVolumeSeekBar();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			if (activity instanceof SettingReborn)
				((SettingReborn) activity).setFragmentSender(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			if (getActivity() instanceof SettingReborn)
				((SettingReborn) getActivity()).setFragmentSender(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPaddingVolumeSeekBar() {
		volumeBar = (SeekBar) root.findViewById(R.id.volumeSeekBarSetting);
		// Extra padding applies only on API level 10 and below.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
			volumeBar.setPadding(10, 2, 10, 3);
		int volumeLevel = utility.getAlarmVolumeLevel(getActivity());

		volumeBar.setProgress(volumeLevel);
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				// Only user drags are stored, so the setProgress call during setup does not write
				// the level back.
				if (fromUser) {
					showLog("VolumeSeekbar: " + progress);
					// keep the alarm audible
					if (progress < 10)
						progress = 10;
					showLog("VolumeSeekbar: " + progress);
					utility.setAlarmVolumeLevel(progress, getActivity());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; each id here is one registered in onActivityCreated.
		if (v.getId() == R.id.setttingNext) {
			Intent intent = new Intent(getActivity(),
					PrayerTimeSelectionScreen.class);
			startActivity(intent);
		} else if (v.getId() == R.id.sleepAlertTime)
			sleepAlertTime(v);
		else if (v.getId() == R.id.fajrtimehits)
			fajrtimehits(v);
		
		else if (v.getId() == R.id.shakeCounter)
			shakeCounter(v);

		else if (v.getId() == R.id.triviaCounter)
			triviaCounter(v);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the service again on each resume while the toggle is on.
		if (sleepAlert.isChecked())
			setSleepAlarm(getActivity(), true);
	}

	public void sleepAlertTime(View v) {
		Intent intent = new Intent(getActivity(), TSCounter.class);
		intent.putExtra("opt", SettingType.SYSTEM_ALARM.getValue());
		// Opens TSCounter for the system-alarm option and asks for a result with request code 12.
		startActivityForResult(intent, 12);
	} 
	
	public void fajrtimehits(View v) {

		Intent intent = new Intent();
		
		intent.setClassName("com.dl.nevermissfajr",
				 "com.dl.nevermissfajr.MainActivity");
		
		// Both flags are set before the launch, so MainActivity sees them when it starts.
		dbHelper.setfajrtimehits(getWriteOnlyDatabase(),true);
		dbHelper.IsAzan(getActivity(),true);
		 
		// CLEAR_TOP with SINGLE_TOP finishes any activities above an existing MainActivity and
		// hands it the intent rather than building a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_CLEAR_TOP
				|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		startActivity(intent);
	 
	} 

	 

	public void shakeCounter(View v) {
		Intent intent = new Intent(getActivity(), TSCounter.class);
		intent.putExtra("opt", SettingType.SHAKE.getValue());
		startActivity(intent);
	}
	
	public void triviaCounter(View v) {
		Intent intent = new Intent(getActivity(), TSCounter.class);
		intent.putExtra("opt", SettingType.TRIVIA.getValue());
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only timeFormat and sleepAlert use this listener, so the else branch handles the sleep
		// toggle alone.
		if (buttonView.getId() == R.id.timeFormatToggle) {
			if (isChecked)
				dbHelper.setTimeFormat(getReadOnlyDatabase(), 1);
			else
				dbHelper.setTimeFormat(getReadOnlyDatabase(), 0);
		} else {

			if (isChecked)
				dbHelper.setSystemAlarmTrigger(getReadOnlyDatabase(), 1);
			else
				dbHelper.setSystemAlarmTrigger(getReadOnlyDatabase(), 0);
			setSleepAlarm(getActivity(), isChecked);
		}

	}

	public static void setSleepAlarm(Context context, boolean isChecked) {
		// The intent carries no extras.
		Intent service = new Intent(context, SystemTimeTickTock.class);
		context.startService(service);
	}
}
