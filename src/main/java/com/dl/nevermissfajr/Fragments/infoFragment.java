/*
 * Shows the info screen: it inflates a single layout, then gives its two title and two text views
 * a font loaded from assets, named by a string resource. Text size is picked from three buckets by
 * screen width in dp.
 */
package com.dl.nevermissfajr.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dl.nevermissfajr.R;

public class infoFragment extends FragmentRoot {
	private int descriptionFontSize;
	private int titleFontSize;
	private TextView idea;
	private TextView trigger;
	private TextView triggerText;
	private TextView ideaText;
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.info_screen, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		idea = (TextView) root.findViewById(R.id.appIdea);
		ideaText = (TextView) root.findViewById(R.id.appIdeaText);

		trigger = (TextView) root.findViewById(R.id.appTrigger);
		triggerText = (TextView) root.findViewById(R.id.appTriggerText);

		// A new Typeface is built from the asset each time the activity is created.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				getString(R.string.fontName));
		idea.setTypeface(font);
		ideaText.setTypeface(font);

		trigger.setTypeface(font);
		triggerText.setTypeface(font);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For example 1280 px at density 1.6 is 800 dp, giving sizes 38 and 34; anything under 600
		// dp uses 15 and 12.
		if (metrics.widthPixels / metrics.density >= 700) {
			titleFontSize = 38;
			descriptionFontSize = 34;
			Log.e("Tab", " 10 inch Tab"  + metrics.widthPixels
					/ metrics.density);
		} else if (metrics.widthPixels / metrics.density >= 600) {
			titleFontSize = 30;
			descriptionFontSize = 26;
			Log.e("Tab", " 7 inch Tab"  + metrics.widthPixels
					/ metrics.density);
		} else {
			titleFontSize = 15;
			descriptionFontSize = 12;
		}

		// setTextSize with a bare number uses sp units, so these sizes also scale with the user's
		// font setting.
		idea.setTextSize(titleFontSize);
		ideaText.setTextSize(descriptionFontSize);

		trigger.setTextSize(titleFontSize);
		triggerText.setTextSize(descriptionFontSize);

	}

}
