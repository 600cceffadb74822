/*
 * Offers every raw sound resource as an azan, each row holding a name to select and a play button
 * to preview it. On each resume prepareScreen reads the resources by reflection, rebuilds the rows
 * and marks the one whose id matches the stored azan id. Name taps move the selection (selectPos),
 * and play taps start or stop a preview through one MediaPlayer, which stopPlayer releases. The
 * selection is written to the database only in onBackPressed, and pausing or stopping the screen
 * stops playback and, unless back was pressed, drops the selection.
 */
package com.dl.nevermissfajr;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Models.AzanSelectorAdapterInfo;
import com.dl.nevermissfajr.Parents.NMFSubParent;
import com.dl.nevermissfajr.Utility.utility;

import java.lang.reflect.Field;

public class AzanSeletorLayout extends NMFSubParent {

	private LinearLayout container;
	/**
	 * Rebuilt on every resume; an entry's position is the tag on both its name view and its play
	 * button.
	 */
	private AzanSelectorAdapterInfo[] azanNames = null;
	private TextView currentSelectedTV = null;
	private Button currentSelectedBtn = null;
	private boolean isPlay = false;
	/**
	 * selectPos is the chosen row, and -1 means nothing is saved on back; playPos is the row whose
	 * play button was last tapped.
	 */
	private int selectPos = -1;
	private int playPos = -1;
	/**
	 * At most one player is held at a time; stopPlayer releases it and sets it to null.
	 */
	private MediaPlayer player = null;

	/**
	 * Set by onBackPressed so that onPause and onStop keep selectPos; onResume clears it again.
	 */
	private boolean isBackPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.azan_selector_layour);
		container = (LinearLayout) findViewById(R.id.selector_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBackPressed = false;
		prepareScreen();
	}

	private void prepareScreen() {
		// every raw resource is offered as an azan sound
		final Field[] fields = R.raw.class.getFields();
		if (fields.length > 0) {
			azanNames = new AzanSelectorAdapterInfo[fields.length];
			int i = 0;
			for (Field field : fields) {

				azanNames[i] = new AzanSelectorAdapterInfo();
				azanNames[i].name = field.getName();
				try {
					// Resource ids are static fields, so they are read with a null receiver; if
					// reading fails, the error is logged and the entry keeps the id the model
					// starts with.
					azanNames[i].id = field.getInt(null);
				} catch (IllegalArgumentException e) {
					utility.printException(e);
				} catch (IllegalAccessException e) {
					utility.printException(e);
				}

				i++;
			}
			// The stored id is a string, so it is converted before being compared with each
			// resource id.
			int azanID = getIntFromString(dbHelper
					.getAzanID(this.getReadOnlyDatabase()));
			// Clears the rows from the previous resume, and the mark on one of them, before adding
			// new ones.
			container.removeAllViews();
			currentSelectedTV = null;
			for (i = 0; i < azanNames.length; i++) {
				final View row = getInflatedView(R.layout.azan_selector);
				final TextView tv = (TextView) row.findViewById(R.id.azanName);
				tv.setText(utility.toFirstLetterCapital(azanNames[i].name));
				tv.setTag(i);
				tv.setOnClickListener(this);
				if (azanNames[i].id == azanID) {
					// Clicking the matching name here sets selectPos, so backing out without any
					// tap saves the same id again.
					onClick(tv);
				}
				Button play = (Button) row.findViewById(R.id.play);
				play.setOnClickListener(this);
				play.setTag(i);
				container.addView(row);
			}
		}
	}

	@Override
	public void onClick(View v) {
		utility.showLog("clicked!");
		if (v instanceof Button) {
			showLog("v instanceof Button");
			playPos = (Integer) v.getTag();
			// Any preview in progress is stopped first, and tapping the same button again leaves
			// it stopped: with row 2 playing, tapping row 2 only stops it, while tapping row 3
			// stops row 2 and starts row 3.
			if (currentSelectedBtn != null) {
				int curPos = (Integer) currentSelectedBtn.getTag();
				isPlay = false;
				currentSelectedBtn.setBackgroundResource(R.drawable.av_play);
				currentSelectedBtn = null;
				stopPlayer();
				if (curPos == playPos)
					return;
			}
			currentSelectedBtn = (Button) v;
			playAzan(azanNames[playPos].id);
			isPlay = true;
			currentSelectedBtn.setBackgroundResource(R.drawable.av_pause);

		} else if (v instanceof TextView) {
			selectPos = (Integer) v.getTag();
			if (currentSelectedTV != null) {

				int curPos = (Integer) currentSelectedTV.getTag();
				// Tapping the name that is already selected changes nothing.
				if (curPos == selectPos)
					return;
				currentSelectedTV.setBackgroundResource(R.drawable.cell_bg);
				currentSelectedTV = null;
			}
			currentSelectedTV = (TextView) v;
			currentSelectedTV.setBackgroundResource(R.drawable.cell_bg_active);
		}

	}

	protected boolean playAzan(int id) {
		if (player != null && player.isPlaying()) {
			utility.showLog("Azan is paying");
			return false;
		} else {
			utility.showLog("playAzan:" + id);
			// MediaPlayer.create returns a player already prepared for the raw resource, so start
			// can follow directly.
			player = MediaPlayer.create(this, id);
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// When a preview finishes, stopPlayer releases the player and returns the
					// button to the play icon.
					player.stop();
					stopPlayer();
					utility.showLog("onCompletion");
				}
			});
			player.start();
			return true;
		}
	}

	protected void stopPlayer() {
		if (currentSelectedBtn != null) {
			isPlay = false;
			currentSelectedBtn.setBackgroundResource(R.drawable.av_play);
			currentSelectedBtn = null;
		}
		try {
			if (player != null) {
				utility.showLog("player is not null");
				player.setOnCompletionListener(null);
				if (player.isPlaying()) {
					utility.showLog("player is playing and going to stop");
					player.pause();
					player.stop();
				} else {
					utility.showLog("player is not playing or stoped");
				}
				player.reset();
				player.release();
				player = null;
				utility.showLog("player = null");
			} else {
				utility.showLog("player is null");
			}
		} catch (Exception e) {
			utility.printException(e);
		}
		// Cleared even if releasing threw, so the next playAzan creates a new player.
		player = null;
	}

	@Override
	public void onBackPressed() {
		showLog("id save to:" + selectPos);
		isBackPressed = true;
		// Saved as the resource id in string form, matching what prepareScreen reads on the next
		// resume.
		if (selectPos >= 0)
			dbHelper.setAzanID(this.getWriteOnlyDatabase(), String.valueOf(azanNames[selectPos].id));
		stopPlayer();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Leaving by any route other than back discards the selection.
		if (!isBackPressed)
			selectPos = -1;
		stopPlayer();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (!isBackPressed)
			selectPos = -1;
		stopPlayer();
		super.onStop();
	}
}
