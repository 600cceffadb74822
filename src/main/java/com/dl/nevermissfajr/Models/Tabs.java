/*
 * Wraps one tab's layout: the constructor finds its icon and label by fixed ids and stores a white
 * and a golden text color along with selected and unselected image resources. select and unSelect
 * swap the background, label color and icon between those two states. Clicks are registered on the
 * whole layout.
 */
package com.dl.nevermissfajr.Models;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.nevermissfajr.R;
import com.dl.nevermissfajr.Utility.utility;

public class Tabs {
	private ImageView image;
	private TextView textView;
	private ViewGroup layout;
	private int tabId;
	private int selectedColor;
	private int unSelectedColor;
	private int selectImage;
	private int unSelectImage;

	public Tabs(ViewGroup layout, Context context, int tabId,
			int selectImageId, int unSelectImageId) {
		this.layout = layout;
		this.image = (ImageView) layout.findViewById(R.id.settingImageIcon);
		this.textView = (TextView) layout.findViewById(R.id.settingTextView);
		// Colors are resolved once here, so later theme changes do not reach this tab.
		unSelectedColor = context.getResources().getColor(
				android.R.color.white);
		selectedColor = context.getResources().getColor(R.color.GoldenColor);
		this.tabId = tabId;
		this.selectImage = selectImageId;
		this.unSelectImage = unSelectImageId;
		 
	}

	public int getTabId() {
		return tabId;
	}

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public ViewGroup getLayout() {
		return layout;
	}

	public void select() {
		// The background is set outside the try, so it changes even if the label or icon update
		// throws.
		this.layout.setBackgroundResource(R.drawable.selected_background);
		try {
			textView.setTextColor(selectedColor);
			image.setImageResource(selectImage);
		 
		} catch (Exception e) {

			utility.printException(e);
		}
	}

	public void unSelect() {
		// A transparent background lets the parent show through for the unselected state.
		this.layout.setBackgroundColor(Color.TRANSPARENT);
		try {
			textView.setTextColor(unSelectedColor);
			image.setImageResource(unSelectImage);
		 
		} catch (Exception e) {
			// Exceptions are only printed, so a tab can end up half-switched.
			utility.printException(e);
		}
	}

	public void setOnClickListener(View.OnClickListener listener) {
		layout.setOnClickListener(listener);
	}
}
