/*
 * Shows the app's idea and trigger texts in a padded, scrollable background, using a font loaded
 * from the assets. Text sizes depend on the screen width in dp: 700 or more gives titles 38 and
 * descriptions 34, 600 or more gives 30 and 26, and anything smaller gives 15 and 12. onCreate
 * sets the layout before initBg and init, which both look up views in it. The click handler does
 * nothing.
 */
package com.dl.nevermissfajr;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dl.nevermissfajr.Parents.NMFSubParent;

public class Info extends NMFSubParent {
	private TextView idea;
	private TextView ideaText;
	private TextView trigger;
	private TextView triggerText;
	private TextView tv;
	private int titleFontSize;
	private int descriptionFontSize; 
	private ScrollView infoScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		float density = metrics.density;
		// width / density is the width in dp; the checks here only choose a log message.
		if (width / density >= 700) {
			Log.e("Tab", " 10 inch Tab" + width / density);
		} else if (width / density >= 600) {
			Log.e("Tab", " 7 inch Tab" + width / density);
		  } else {
			// This may be other mobiles.
			Log.e("Tab-All", "All mobile other devices" + width / density);
		} 
		
		setContentView(R.layout.info_screen);
		initBg();
		init();
		
		
	}
	
	private void initBg() {
		infoScroll = (ScrollView) findViewById(R.id.infoScroll);
		infoScroll.setBackgroundResource(R.drawable.main_inner_bg);
		// The padding is 20 raw pixels on each side and is not scaled by density.
		int pad = 20;
		infoScroll.setPadding(pad, pad, pad, pad);
	}

	private void init() {

		idea = (TextView) findViewById(R.id.appIdea);
		ideaText = (TextView) findViewById(R.id.appIdeaText);
		trigger = (TextView) findViewById(R.id.appTrigger);
		triggerText = (TextView) findViewById(R.id.appTriggerText);

		// The asset path for the font is taken from a string resource.
		final Typeface font = Typeface.createFromAsset(getAssets(),
				this.getString(R.string.fontName));
		idea.setTypeface(font);
		ideaText.setTypeface(font);
		trigger.setTypeface(font);
		triggerText.setTypeface(font);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		float density = metrics.density;
		// For example, 1600 px at density 2.0 is 800 dp, which takes this branch; 1280 px at 2.0
		// is 640 dp, which takes the next.
		if (width / density >= 700) {
			titleFontSize = 38;
			descriptionFontSize = 34;
			Log.e("Tab", " 10 inch Tab" + width / density);
		} else if (width / density >= 600) {
			titleFontSize = 30;
			descriptionFontSize = 26;
			Log.e("Tab", " 7 inch Tab" + width / density);
		} else {
			titleFontSize = 15;
			descriptionFontSize = 12;
			// This may be other mobiles.
		}
		// setTextSize(int) treats these sizes as scaled pixels.
		idea.setTextSize(titleFontSize);
		ideaText.setTextSize(descriptionFontSize);
		trigger.setTextSize(titleFontSize);
		triggerText.setTextSize(descriptionFontSize);
	}

	@Override
	public void onClick(View v) {

	}

}
