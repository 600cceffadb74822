/*
 * Lists the prayer time calculation methods from a string array, one inflated row each, and stores
 * the position of a tapped row as the calculation method straight away. The layout is chosen by
 * screen width in dp, at 700 or more, at 600 or more, or smaller. While the rows are built, the
 * stored method's row is marked by calling onClick, which also writes that same value back.
 * selectedRow holds the one marked row so that its tick and colour can be cleared when another row
 * is tapped.
 */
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
	 * selectedRow is the row showing the tick; it stays null until a row is built for the stored
	 * method or one is tapped.
	 */
	private LinearLayout container, selectedRow;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		float density = metrics.density;
		// For example, 1200 px at density 2.0 is 600 dp and takes the 7-inch layout.
		if (width / density >= 700) {
			setContentView(R.layout.prayer_time_setting_10);
			Log.e("Tab", " 10 inch Tab" + width / density);
		} else if (width / density >= 600) {
			setContentView(R.layout.prayer_time_setting_7);
			Log.e("Tab", " 7 inch Tab" + width / density);
		} else {
			// This may be other mobiles.
			setContentView(R.layout.prayer_time_setting);
			Log.e("Tab-All", "All mobile other devices" + width / density);
		}
		
		container = (LinearLayout) findViewById(R.id.container);
		
		addTimeMethod();
	}

	private void addTimeMethod() {
		// cm is a position in nimazCalculationMethods; if it is outside the array, no row starts
		// marked.
		final int cm = dbHelper.getCalculationMethod(this
				.getReadOnlyDatabase());
		final String[] data = this.getResources().getStringArray(
				R.array.nimazCalculationMethods);

		for (int i = 0; i < data.length; i++) {
			final LinearLayout view = (LinearLayout) getInflatedView(R.layout.prayer_time_row);
			view.setClickable(true);
			view.setOnClickListener(this);
			// The tag is the array position, which onClick stores as the method id.
			view.setTag(i);
			TextView title = (TextView) view.findViewById(R.id.methodTitle);
			title.setText(data[i]);
			if (i == cm) {
				view.setBackgroundResource(R.color.counterSelection);
				view.findViewById(R.id.tick).setVisibility(View.VISIBLE);
				// This also writes cm back to the database before the row is added to the
				// container.
				onClick(view);
			}
			container.addView(view);

		}
	}

	@Override
	public void onClick(View v) {
		// The rows are LinearLayouts, so other views that reach this handler are ignored.
		if (v instanceof LinearLayout) {
			showLog("Yes it is!!!");
			if (selectedRow != null) {
				selectedRow
						.setBackgroundResource(R.color.counterSelectionHide);
				selectedRow.findViewById(R.id.tick).setVisibility(
						View.INVISIBLE);
			}
			selectedRow = (LinearLayout) v;
			selectedRow.setBackgroundResource(R.color.counterSelection);
			selectedRow.findViewById(R.id.tick).setVisibility(View.VISIBLE);

			final int id = (Integer) selectedRow.getTag();
			showLog("PrayerMethodID:" + id);
			// Each tap is stored at once; there is no confirm or cancel step.
			dbHelper.setCalculationMethod(this.getWriteOnlyDatabase(), id);
		}
	}

}
