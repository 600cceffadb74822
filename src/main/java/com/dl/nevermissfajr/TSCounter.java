/*
 * Shows one of three preset lists, picked by the "opt" extra, with the stored choice ticked, and
 * saves the new choice when the screen pauses. Trivia and shake choices are kept as text under
 * "tri" and "sha". The sleep-alert choice, and any unknown opt, is kept as a list index under
 * "sysAlarm". All three live in the "tsCounter" preferences, which Trivia also reads.
 */
package com.dl.nevermissfajr;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dl.nevermissfajr.Enum.SettingType;
import com.dl.nevermissfajr.Parents.NMFSubParent;

public class TSCounter extends NMFSubParent {

	private ListView TSList;
	private SettingType settingType = SettingType.NULL;
	private String selected = "5";
	private String dataList[];
	private adapter adp;
	private int selectedIndex;
	private int systemAlertIndex = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		float dp = display.widthPixels / display.density;
		if ( dp >= 700) {
			setContentView(R.layout.t_s_counter_10);
		}
		else if ( dp>= 600) {
			setContentView(R.layout.t_s_counter_7);
		}
		else {
			setContentView(R.layout.t_s_counter);
		}
		TSList = (ListView) findViewById(R.id.tslistView);

		
		processSettingType();

	}



	private void processSettingType() {

		// A missing or unknown extra gives NULL, and NULL falls into the sleep-alert branch in
		// both onResume and onPause.
		int opt = getIntent().getIntExtra("opt", SettingType.NULL.getValue());

		if (opt == SettingType.SHAKE.getValue()) {
			settingType = SettingType.SHAKE;
		} else if (opt == SettingType.TRIVIA.getValue()) {
			settingType = SettingType.TRIVIA;
		} else if(opt == SettingType.SYSTEM_ALARM.getValue()){
			settingType = SettingType.SYSTEM_ALARM;
		}else {
			settingType = SettingType.NULL;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (settingType == SettingType.TRIVIA) {
			dataList = getResources().getStringArray(R.array.triviaCounterList);
			// Trivia parses this text with Integer.parseInt, so the trivia list entries must be
			// whole numbers.
			selected = getSharedPref().getString("tri", "5");
		} else if (settingType == SettingType.SHAKE) {
			dataList = getResources().getStringArray(R.array.shakeCounterList);
			selected = getSharedPref().getString("sha", "20");
		}else{
			dataList = getResources().getStringArray(R.array.sleepAlertCounter);
			// The index reads the array directly, so with no saved value the sleep-alert array
			// needs more than 20 entries.
			systemAlertIndex = getSharedPref().getInt("sysAlarm", systemAlertIndex);
			selectedIndex = systemAlertIndex;
			selected = dataList[systemAlertIndex];
		}

		// A fresh adapter on each resume makes the list redraw from the values just loaded.
		adp = new adapter();
		TSList.setAdapter(adp);
	}

	@Override
	protected void onPause() {
		SharedPreferences.Editor editor = getSharedPref().edit();
		if (settingType == SettingType.TRIVIA)
			editor.putString("tri", selected);
		else if (settingType == SettingType.SHAKE)
			editor.putString("sha", selected);
		else
			editor.putInt("sysAlarm", selectedIndex);
		editor.commit();

		super.onPause();
	}

	private SharedPreferences getSharedPref() {
		return getSharedPreferences("tsCounter", MODE_PRIVATE);
	}

	class adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.length;
		}

		@Override
		public Object getItem(int position) {
			return dataList[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getInflatedView(R.layout.t_s_sub_view);
			TextView textView = (TextView) view.findViewById(R.id.textValue);
			ImageView checkImage = (ImageView) view.findViewById(R.id.checkValue);

			textView.setText(dataList[position]);

			// Rows match by trimmed, case-insensitive text, so " 10 " and "10" count as the same
			// choice.
			if (dataList[position].trim().equalsIgnoreCase(selected.trim())) {
				checkImage.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.color.counterSelection);
				// onPause saves selectedIndex; the sleep list starts it from the stored index in
				// onResume, so a ticked row off screen is not lost.
				selectedIndex = position;
			} else {
				checkImage.setVisibility(View.GONE);
				view.setBackgroundColor(Color.TRANSPARENT);
			}

			// onClick reads this position tag back to learn which row was tapped.
			textView.setTag(position);
			checkImage.setTag(position);
			view.setTag(position);

			view.setOnClickListener(TSCounter.this);

			return view;
		}
	}

	@Override
	public void onClick(View view) {
		// Changing selected and notifying the adapter redraws every row and moves the tick to the
		// tapped one; nothing is saved until onPause.
		selectedIndex = (Integer) view.getTag();
		selected = dataList[selectedIndex];
		adp.notifyDataSetChanged();
	}

}
