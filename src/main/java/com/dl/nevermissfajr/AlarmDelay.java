/*
 * Lets the user pick a delay category and a minute count from 0 to 60, restoring both from the
 * database and saving them back. onCreate loads catIndex and minIndex, then populateMinutes builds
 * the minute rows and restores the category through setCategory. A choice is marked by swapping
 * its colours to white on black and returning the previous view to black on white. Under category
 * 0 the minute is forced to row 1 and further minute taps are ignored until another category is
 * chosen. The cross button leaves without saving.
 */
package com.dl.nevermissfajr;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Parents.NMFSubParent;

/*
 * Lets the user pick an alarm delay category and a number of minutes
 */
public class AlarmDelay extends NMFSubParent {

	private LinearLayout cat, minutes;
	/**
	 * The views currently marked; each is reset to black on white before another is marked.
	 */
	private TextView currentCategory = null;
	private TextView currentMinute = null;

	/**
	 * Both stay -1 until onCreate reads them; minIndex is a row position, which also equals the
	 * row's tag and its number of minutes.
	 */
	private int catIndex=-1;
	private int minIndex=-1;
	
	/**
	 * Maps a stored category index to its view, so catIndex must be 0..4 before populateMinutes
	 * indexes this array.
	 */
	private int [] categoryIds={R.id.zero,R.id.one,R.id.two,R.id.three,R.id.four};
	/**
	 * Cleared by setMinute while catIndex is 0, after which setMinute ignores taps; setCategory
	 * sets it again for any other category.
	 */
	private boolean isMinuteSelectable=true;
	private ScrollView containerScroll;
	/**
	 * Applied to each minute row with setTextSize(float), which takes scaled pixels.
	 */
	private int fontSize=22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_delay);
		
		findViewById(R.id.cross).setOnClickListener(this);
		findViewById(R.id.selection).setOnClickListener(this);
		containerScroll=(ScrollView) findViewById(R.id.containerScroll);
		cat = (LinearLayout) findViewById(R.id.categoryList);
		minutes = (LinearLayout) findViewById(R.id.minutsList);
		
		// Both are read before populateMinutes, because it compares each row with minIndex and
		// uses catIndex to index categoryIds.
		catIndex=dbHelper.getcatIndex(this.getReadOnlyDatabase());
		minIndex=dbHelper.getminIndex(this.getReadOnlyDatabase());
		populateMinutes();
	}
	
	/**
	 * Returns catIndex + 1, moved up to the next odd number when even: catIndex 1 gives 2, then 3;
	 * catIndex 2 gives 3.
	 */
	private int getIndex(){
		int data=catIndex+1;
		if(data%2==0){
			data=data+1;
		}
		return data;
	}
	
	/**
	 * Rows are added before the category is restored because category 0 picks
	 * minutes.getChildAt(1), which must already exist.
	 */
	private void populateMinutes() {
		String[] min = getTimeList();
		showLog("FontSize="+fontSize);
		for (int i = 0; i < min.length; i++) {
			TextView tv=(TextView) getInflatedView(R.layout.textview);
			tv.setText(min[i]);
			// The Integer tag is the row position that setMinute copies into minIndex.
			tv.setTag(i);
			if(minIndex==i){
				// Marks the saved row before it is added; if catIndex is already 0 this also locks
				// minute selection, so the row-1 choice in setCategory is skipped.
				setMinute(tv);
			}
			// Every minute row shares id 127, which is how onClick tells minute taps apart from
			// the two buttons.
			tv.setId(127);
			tv.setOnClickListener(this);
			tv.setTextSize(fontSize);
			minutes.addView(tv);
		}
		
		setCategory(findViewById(categoryIds[catIndex]));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setMinute(View v) {
		showLog("Mint presss");
		if (isMinuteSelectable) {
			if (currentMinute != null) {
				currentMinute.setBackgroundColor(getResources().getColor(
						android.R.color.white));
				currentMinute.setTextColor(getResources().getColor(
						android.R.color.black));
			}
			// Integer tags come from populateMinutes; String tags are parsed as a fallback.
			try {
				minIndex = (Integer) v.getTag();
			} catch (ClassCastException e) {
				minIndex = Integer.parseInt((String)v.getTag());
			}
			currentMinute = (TextView) v;
			currentMinute.setBackgroundColor(getResources().getColor(
					android.R.color.black));
			currentMinute.setTextColor(getResources().getColor(
					android.R.color.white));
			// For example, choosing category 0 selects row 1 ("1 min") and then locks it there.
			if (catIndex == 0) {
				isMinuteSelectable = false;
			}
		}
	}

	public void setCategory(View v) {
		if (currentCategory != null) {
			currentCategory.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			currentCategory.setTextColor(getResources().getColor(
					android.R.color.black));
		}
		
		
		// Category views carry String tags holding their index; a tag that is not a number makes
		// parseInt throw NumberFormatException.
		catIndex = Integer.parseInt((String)v.getTag());
		currentCategory = (TextView) v;
		currentCategory.setBackgroundColor(getResources().getColor(
				android.R.color.black));
		currentCategory.setTextColor(getResources().getColor(
				android.R.color.white));
		showLog("Cat presss:"+catIndex);

		// Category 0 scrolls to the top and selects row 1 ("1 min"); if isMinuteSelectable is
		// already false, the minute selection stays as it is.
		if (catIndex == 0) {
			containerScroll.scrollTo(0, 0);
			setMinute(minutes.getChildAt(1));
		} else {
			isMinuteSelectable = true;
		}
	}

	/**
	 * Builds 61 labels where the index equals the minutes: "0 min", "1 min", "2 mins" through "60
	 * mins".
	 */
	private String[] getTimeList() {
		String[] list = new String[61];
		for (int i = 0; i < list.length; i++) {
			list[i] = i + (i>1?" mins":" min");
		}

		return list;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cross) {
			this.setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (v.getId() == R.id.selection) {
			// The indices are written only here; cancelling leaves the stored values as they were.
			dbHelper.setcatIndex(getWriteOnlyDatabase(), catIndex);
			dbHelper.setminIndex(getWriteOnlyDatabase(), minIndex);
			this.setResult(RESULT_OK);
			finish();
			return;
		}
		if(v.getId()==127){
			setMinute(v);
		}
		
	}

}
