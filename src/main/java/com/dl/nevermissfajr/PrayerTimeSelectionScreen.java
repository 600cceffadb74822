package com.dl.nevermissfajr;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Parents.NMFSubParent;

/*
 * This class is responsible for changing prayer time calculation method
 */

public class PrayerTimeSelectionScreen extends NMFSubParent {

	/**
	 * selectedIndex holds the highlighted row view, not a number.
	 */
	private LinearLayout container, selectedIndex;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		float densityDpi = metrics.density;
		// The layout is chosen by width in dp, with the same thresholds as Info; each layout must
		// contain R.id.container.
		if (width / densityDpi >= 700) {
			setContentView(R.layout.prayer_time_setting_10);
			Log.e("Tab", " 10 inch Tab" + width / densityDpi);
		} else if (width / densityDpi >= 600) {
			setContentView(R.layout.prayer_time_setting_7);
			Log.e("Tab", " 7 inch Tab" + width / densityDpi);
		} else {
			// This may be other mobiles.
			setContentView(R.layout.prayer_time_setting);
			Log.e("Tab-All", "All mobile other devices" + width / densityDpi);
		}
		
		container = (LinearLayout) findViewById(R.id.container);
		
		addTimeMethod();
	}

	/**
	 * One row per entry of nimazCalculationMethods; the row's array index is the method id that
	 * gets stored.
	 */
	private void addTimeMethod() {
		final int cm = dbHelper.getCalculationMethod(this
				.getReadOnlyDatabase());
		final String[] data = this.getResources().getStringArray(
				R.array.nimazCalculationMethods);

		for (int i = 0; i < data.length; i++) {
			final LinearLayout view = (LinearLayout) getInflatedView(R.layout.prayer_time_row);
			view.setClickable(true);
			view.setOnClickListener(this);
			view.setTag(i);
			TextView title = (TextView) view.findViewById(R.id.methodTitle);
			title.setText(data[i]);
			if (i == cm) {
				view.setBackgroundResource(R.color.counterSelection);
				view.findViewById(R.id.tick).setVisibility(View.VISIBLE);
				// Restoring the stored row goes through onClick, which also writes the same id
				// back to the database.
				onClick(view);
			}
			container.addView(view);

		}
	}

	@Override
	public void onClick(View v) {
		// Only method rows are LinearLayouts; other clicks are ignored.
		if (v instanceof LinearLayout) {
			showLog("Yes it is!!!");
			if (selectedIndex != null) {
				selectedIndex
						.setBackgroundResource(R.color.counterSelectionHide);
				selectedIndex.findViewById(R.id.tick).setVisibility(
						View.INVISIBLE);
			}
			selectedIndex = (LinearLayout) v;
			selectedIndex.setBackgroundResource(R.color.counterSelection);
			selectedIndex.findViewById(R.id.tick).setVisibility(View.VISIBLE);

			final int id = (Integer) selectedIndex.getTag();
			showLog("PrayerMethodID:" + id);
			// Every tap saves at once; there is no confirm or cancel step.
			dbHelper.setCalculationMethod(this.getWriteOnlyDatabase(), id);
		}
	}

}
