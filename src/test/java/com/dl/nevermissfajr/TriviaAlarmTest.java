/*
 * Plays a Fajr alarm in trivia mode with two right answers required. The Trivia screen is opened
 * from the alarm, an empty submit is refused, and answers taken from the app's own question file
 * move the count on. Once done, the screen must close with RESULT_OK and no started service may
 * ask for the app again. The keyguard must be on again, the player gone and the next alarm set.
 */
package com.dl.nevermissfajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dl.nevermissfajr.BroadcastReceivers.AlarmReceiver;
import com.dl.nevermissfajr.Database.dbHelper;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import au.com.bytecode.opencsv.CSVReader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;

public class TriviaAlarmTest extends AppTest {

	@Test
	public void alarmAsksTriviaUntilEnoughRightAnswers() throws Exception {
		// Two right answers are needed, stored as a string under tri, and wake-up method 1 is
		// trivia.
		app.getSharedPreferences("tsCounter", 0).edit().putString("tri", "2").commit();
		dbHelper.setWakeUpMethod(new dbHelper(app).getWritableDatabase(), 1);
		ActivityController<MainActivity> main = alarmFires();
		assertTrue(player().isPlaying());

		ActivityController<Trivia> trivia = open(Trivia.class, main);
		Map<String, String> answers = answersFromFile();
		Trivia screen = trivia.get();
		// textView2 shows the required count, 2, and the keyguard lock is disabled while questions
		// are shown.
		assertEquals("2", text(screen, R.id.textView2));
		assertFalse(keyguardEnabled());
		screen.findViewById(R.id.submit).performClick();
		// A submit with no choice shows this message and counts nothing.
		assertEquals("Choose choice.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		for (int right = 1; right <= 2; right++) {
			String question = text(screen, R.id.question);
			assertTrue(question, answers.containsKey(question));
			RadioGroup group = (RadioGroup) screen.findViewById(R.id.answerList);
			for (int i = 0; i < 4; i++) {
				RadioButton button = (RadioButton) group.getChildAt(i);
				// The four children of answerList are the choices, and only the one whose text
				// equals the file's answer is clicked.
				if (button.getText().toString().equals(answers.get(question))) {
					button.performClick();
				}
			}
			screen.findViewById(R.id.submit).performClick();
			if (right < 2) {
				// answerText counts the right answers so far; after the last one the screen
				// finishes instead.
				assertEquals("1", text(screen, R.id.answerText));
			}
		}
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertFalse(azanFlag());

		back(trivia, main);
		// Done, the screen neither asks to come back nor leaves the phone unlocked.
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			// No service started at any point may carry activeApp set to true.
			assertFalse(started.getBooleanExtra("activeApp", false));
		}
		assertTrue(keyguardEnabled());
		runServices();
		assertEquals(null, player());
		assertEquals(1, alarmsFor(AlarmReceiver.class).size());
		assertNotEquals("null", dbHelper.getFajrTimeAlarm(app));
	}

	private boolean keyguardEnabled() {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		return ((ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled();
	}

	private Map<String, String> answersFromFile() throws Exception {
		Map<String, String> answers = new HashMap<String, String>();
		// Each CSV row must have six fields, the question first and the right answer last, and the
		// map is keyed by the question text.
		CSVReader reader = new CSVReader(new InputStreamReader(app.getAssets().open("NeverMissFajrAQ.csv")));
		String[] row;
		while ((row = reader.readNext()) != null) {
			assertEquals(6, row.length);
			answers.put(row[0], row[5]);
		}
		return answers;
	}
}
