/*
 * Quiz screen that must be passed before it lets go: it shows over the lock screen, ignores key
 * presses and the back button, and asks random questions read from a CSV in assets. Each correct
 * answer raises a count kept in the "tsCounter" preferences. Reaching the limit stored there under
 * "tri" clears the alarm flags in dbHelper and finishes the screen. Leaving early instead asks
 * SystemTimeTickTock to bring the screen back.
 */
package com.dl.nevermissfajr;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Models.TriviaInfo;
import com.dl.nevermissfajr.Parents.NMFSubParent;
import com.dl.nevermissfajr.Service.SystemTimeTickTock;
import com.dl.nevermissfajr.Utility.utility;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import au.com.bytecode.opencsv.CSVReader;

public class Trivia extends NMFSubParent {

	private TextView correctAnswerCounter;
	private TextView question;
	private RadioGroup group;

	private TriviaInfo element = null;
	private int tickCounter = 0;
	private String selectedAnswer = null;
	String next[] = {};
	private ArrayList<String[]> list = new ArrayList<String[]>();

	private Random random = new Random();
	private int triviaCounterLimit = 5;
	private boolean isAnswerChecking = false;
	private TextView triviaCounterLimitView;
	private Typeface font;
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These window flags let the screen show over the lock screen, turn the display on and
		// keep it on; only btnCrossTest clears them.
		addFlags();
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		float dp = display.widthPixels / display.density;
		if (dp >= 700) {
			setContentView(R.layout.trivia_10);
			Log.e("Tab", " 10 inch Tab" + display.widthPixels / display.density);
		} else if (dp >= 600) {
			setContentView(R.layout.trivia_7);
			Log.e("Tab", " 7 inch Tab" + display.widthPixels / display.density);
		} else {
			setContentView(R.layout.trivia);
			Log.e("Tab-All", "All mobile other devices"
					+ display.widthPixels / display.density);
		}

		question = (TextView) findViewById(R.id.question);
		group = (RadioGroup) findViewById(R.id.answerList);
		correctAnswerCounter = (TextView) findViewById(R.id.answerText);
		group.setOnCheckedChangeListener(new OnCheckedChangeListenerImpl());

		SharedPreferences pref = getTSPref();
		// The limit is the text saved by TSCounter, so "5" gives 5; text that is not a whole
		// number makes parseInt throw here.
		triviaCounterLimit = Integer.parseInt(pref.getString("tri",
				triviaCounterLimit + ""));
		findViewById(R.id.submit).setOnClickListener(this);

		font = Typeface.createFromAsset(getAssets(),
				getString(R.string.fontName));

		question.setTypeface(font);
		// Every child of the group is cast to RadioButton, so the group must hold only radio
		// buttons, and populateNextQuestion needs at least four of them.
		for (int i = 0; i < group.getChildCount(); i++) {
			((RadioButton) group.getChildAt(i)).setTypeface(font);
		}
		triviaCounterLimitView = (TextView) findViewById(R.id.textView2);
		triviaCounterLimitView.setText(triviaCounterLimit + "");
		// The CSV must be loaded before the first question is drawn; if opening it fails, the list
		// stays empty and getQuestionID throws.
		parserCSV();

		populateNextQuestion();

		// If getting the keyguard lock fails, the error is logged and keyguardLock stays null,
		// which onDestroy checks before re-enabling.
		try {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			keyguardLock = keyguardManager
					.newKeyguardLock("keyguard");
			keyguardLock.disableKeyguard();
		} catch (Exception ex) {
			utility.printException(ex);
		}

	}

	private void takeLock() {

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock lock = keyguardManager
				.newKeyguardLock("trivia:NFM");
		lock.disableKeyguard();

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
		wakeLock.acquire();

	}

	private void releaseLock() {
		try {
			wakeLock.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private SharedPreferences getTSPref() {
		return getSharedPreferences("tsCounter", MODE_PRIVATE);
	}

	private void parserCSV() {
		try {
			CSVReader csvReader = new CSVReader(new InputStreamReader(
					getAssets().open("NeverMissFajrAQ.csv")));
			while ((next = csvReader.readNext()) != null) {
				list.add(next);
			}
			csvReader.close();
		} catch (IOException e) {
			utility.printException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count is restored here and saved in onPause, so leaving and coming back does not
		// reset progress toward the limit.
		tickCounter = getTSPref().getInt("tickCounter", 0);
		correctAnswerCounter.setText(tickCounter + "");
		boolean fajrtimehits = dbHelper.getfajrtimehits(this.getReadOnlyDatabase());
		// The cross button stays hidden unless SettingScreen.fajrtimehits set the flag; this
		// method only ever makes it visible.
		if (fajrtimehits) {
			findViewById(R.id.btnCrossTest).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		SharedPreferences.Editor editor = getTSPref().edit();
		editor.putInt("tickCounter", tickCounter);
		editor.commit();
		super.onPause();
		// This runs after the count is saved, so a screen brought back by the service resumes with
		// the same count.
		checkAndActiveAppAgain();
	}

	private TriviaInfo getRandomQuestion() {
		int qid = getQuestionID();
		next = list.get(qid);
		TriviaInfo info = new TriviaInfo();
		// Each row needs at least six columns: the question, four answer texts, and at column 5
		// the text of the right answer, because onClick compares that column with the chosen
		// button's label.
		info.question = next[0];
		info.answerList = new String[] { next[1], next[2], next[3], next[4] };
		info.answerID = next[5];
		return info;
	}

	private int getQuestionID() {
		// The index runs from 0 to size-1, so every row can be asked. An empty list makes nextInt
		// throw IllegalArgumentException.
		return random.nextInt(list.size());
	}

	public void btnCrossTest(View v) {

		// Reaching the limit or pressing the cross resets the count to 0, which onPause then
		// saves, so the next quiz starts from zero. finish makes isFinishing true, so
		// checkAndActiveAppAgain does not restart the screen.
		tickCounter = 0;
		dbHelper.IsAzan(this, false);
		dbHelper.setfajrtimehits(this.getWriteOnlyDatabase(), false);

		setResult(RESULT_OK);
		clearFlags();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key press, so none of them get the default handling.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			showLog("submit section");
			if (selectedAnswer != null && isAnswerChecking == false) {
				showLog("isAnswerChecking = true");
				isAnswerChecking = true;
				// The comparison ignores case, so a label "Yes" matches an answer field "yes".
				if (selectedAnswer.equalsIgnoreCase(element.answerID)) {
					tickCounter++;
					showLog("Tick: " + tickCounter);
					correctAnswerCounter.setText(tickCounter + "");
					// With a limit of 5, the fifth correct answer finishes the screen; wrong
					// answers neither add to nor subtract from the count.
					if (tickCounter >= triviaCounterLimit) {
						btnCrossTest(null);
					}
				}
				selectedAnswer = null;
				// clearCheck fires the group listener with -1, which also sets selectedAnswer to
				// null.
				group.clearCheck();
				populateNextQuestion();
			} else {
				showLog("selectedAnswer == null || isAnswerChecking");

				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.app_name);
				alert.setMessage("Choose choice.");
				alert.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alert.create().show();
			}
		}
	}

	private void populateNextQuestion() {
		element = getRandomQuestion();
		question.setText(element.question);
		// Exactly four buttons are filled, matching the four answer columns taken from each CSV
		// row.
		for (int i = 0; i < 4; i++) {
			showLog(i + " ==> " + element.answerList[i]);
			RadioButton button = (RadioButton) group.getChildAt(i);
			button.setText(element.answerList[i]);
		}
		isAnswerChecking = false;
	}

	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The keyguard disabled in onCreate comes back once this screen is gone.
	 */
	@Override
	protected void onDestroy() {
		if (keyguardLock != null)
			keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	class OnCheckedChangeListenerImpl implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup p_group, int checkedId) {
			showLog(checkedId + " is click????");
			// -1 means no button is checked, as after clearCheck.
			if (checkedId != -1) {
				RadioButton btn = (RadioButton) p_group
						.findViewById(checkedId);
				selectedAnswer = btn.getText().toString();
				showLog(selectedAnswer + ": is answer.");
			} else {
				selectedAnswer = null;
			}
		}
	}

	private void checkAndActiveAppAgain() {
		// If the user leaves with fewer correct answers than the limit, the service is asked to
		// bring this screen back. A finishing screen is done: btnCrossTest has already reset the
		// count.
		if (!isFinishing() && tickCounter < triviaCounterLimit) {
			showLog("ag1: Trivia:checkAndActiveAppAgain()");
			Intent sysTimeService = new Intent(getApplicationContext(),
					SystemTimeTickTock.class);
			sysTimeService.putExtra("activeApp", true);
			sysTimeService.putExtra("activeAppTrivia", true);
			startService(sysTimeService);
		}
	}
	private void addFlags(){
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	private void clearFlags(){
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
