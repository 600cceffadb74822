/*
 * Runs the app's main screen: a digital clock, today's prayer times, alarm controls, and the
 * screen shown while the azan is ringing. onCreate picks a layout by screen width and binds views
 * and a shake listener. Each onResume registers the minute tick, schedules a timer that reaches
 * calPrayerTime through the handler, and, when dbHelper reports an active azan, starts playback in
 * SystemTimeTickTock and shows either the shake counter or the Trivia activity. A location fix
 * flows through onLocationListenerImpl into NfmPreferences, reverse geocoding and a timezone web
 * request that ends in setTimezone and calPrayerTime. Alarms are scheduled and cancelled only by
 * sending intents to the service, and the isAzan and isResume flags decide which user actions take
 * effect.
 */
package com.dl.nevermissfajr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dl.nevermissfajr.AbstractInterfaceImplementation.ShakeEventListener;
import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Downloads.Downloads;
import com.dl.nevermissfajr.Downloads.OnWebRequestComplete;
import com.dl.nevermissfajr.Downloads.WebRequestParms;
import com.dl.nevermissfajr.Models.NfmPreferences;
import com.dl.nevermissfajr.Models.PrayTime;
import com.dl.nevermissfajr.Parents.NMFParent;
import com.dl.nevermissfajr.Service.SystemTimeTickTock;
import com.dl.nevermissfajr.Utility.utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends NMFParent {

	/**
	 * Request code for the Trivia activity. When it returns, onActivityResult stops playback,
	 * re-arms the alarm and shows the main container, whatever the result code.
	 */
	public static final int AlarmActive = 2;
	/**
	 * Request code for SettingReborn. Its return reloads the time format and shake limit, then
	 * redraws the clock and prayer times.
	 */
	private static final int SettingAction = 3;
	/**
	 * 0 makes doWork use 24-hour "HH:mm" with no suffix; 1 makes it use 12-hour with an AM/PM
	 * suffix. Read from dbHelper in onResume and after settings.
	 */
	private int TimeFormat;
	private String azanID;
	/**
	 * Mirrors dbHelper.isAzan while the azan rings. While true, shakes are counted, back presses
	 * are ignored, toggle changes are dropped, and the splash and container stay hidden after a
	 * prayer time calculation.
	 */
	private boolean isAzan = false;
	private TextView hourOne, hourTwo, minuteOne, minuteTwo, clockTimerFormater,
			timeText, city;
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	private float clockPercent = 6.77f;
	private int height = 0;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;
	private Location location;
	/**
	 * Seven per-time tuning values passed to PrayTime.tune before each calculation. They stay at
	 * zero here because nothing in this class writes them.
	 */
	private int[] offsets = new int[7];
	/**
	 * One entry per prayer index. 1 writes the time into that slot's layout, 2 does the same and
	 * also stores the time as sunrise, and 0 skips the index.
	 */
	private int[] slotModes = { 1, 2, 1, 1, 0, 1, 1 };
	/**
	 * Parallel to slotModes. Index 4 holds 0 and is never looked up, because its mode is 0.
	 */
	private int[] clockIDs = { R.id.fajrLayout, R.id.shuruqLayout,
			R.id.dhuhrLayout, R.id.asrLayout, 0, R.id.magribLayout,
			R.id.ishaLayout };
	protected LocationManager locationManager;
	private onLocationListenerImpl locationListener;
	private RelativeLayout container, shakeCounterLayout;
	private onClickListenerImple clickListener;
	private onOnCheckedChangeListenerImpl checkListener;
	private RelativeLayout splashView;
	private ImageView settingBtn, infoBtn;
	private CompoundButton setAlarmToggle;
	private int shakeCounter = 0, alarmAction = 0;
	/**
	 * 1000 * 60 * 3 = 180000 ms, so location updates are requested at most every three minutes. A
	 * minimum distance of 0 means distance never holds an update back.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 3;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
	private Button TriggerText;
	private Typeface font;
	private Region[] btnRegions = new Region[2];
	private Dialog universalDialog = null;
	/**
	 * Single timer for the activity. onResume schedules the delayed calculation on it, and
	 * onDestroy cancels it.
	 */
	private Timer timer;
	/**
	 * isResume is false while onResume restores state and true once it finishes. onCheckedChanged
	 * uses it to ignore toggle changes that arrive before that point.
	 */
	private boolean isTimer = false, isCity = false, isResume = false,
			isAppStart = false;

	/**
	 * AlarmDelayAction is the request code (1) for the AlarmDelay activity. shakeCounterLimit
	 * starts at 20 and getShakeLimit replaces it with the stored value.
	 */
	private int AlarmDelayAction = 1, shakeCounterLimit = 20;
	private LinearLayout prayerTitleContainer;
	private NfmPreferences pref;
	private PrayTime prayers;
	private String result;
	/**
	 * isTrivia is set when the Trivia activity is launched, and stops checkAndActiveAppAgain from
	 * restarting the app. isActive is set when playback starts, and keeps the calculations from
	 * revealing the container.
	 */
	private boolean isTrivia = false, isActive = false;
	/**
	 * A Handler built with no looper argument binds to the thread that creates the activity, which
	 * is the main thread. The timer thread can therefore send any message here and calPrayerTime
	 * still runs on the UI thread. Exceptions are only printed.
	 */
	private Handler handle = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			utility.showLog("dispacthMsg");
			try {
				calPrayerTime();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window flags are set before the layout, so a screen woken by the azan shows this
		// activity over the keyguard and stays on.
		addFlags();

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Width is measured in dp. For example, 1600 px at density 2.0 is 800 dp, which picks
		// activity_main_10; 1200 px at 2.0 is 600 dp, which picks activity_main_7; 1080 px at 3.0
		// is 360 dp, which picks the default layout.
		if (metrics.widthPixels / metrics.density >= 700) {
			setContentView(R.layout.activity_main_10);
		} else if (metrics.widthPixels / metrics.density >= 600) {
			setContentView(R.layout.activity_main_7);
		} else {
			setContentView(R.layout.activity_main);
		}

		// The listeners must exist before getAllFields runs, because it attaches them to the views
		// it looks up.
		clickListener = new onClickListenerImple();
		locationListener = new onLocationListenerImpl();
		checkListener = new onOnCheckedChangeListenerImpl();
		height = getResources().getDisplayMetrics().heightPixels;

		container = (RelativeLayout) findViewById(R.id.container);
		splashView = (RelativeLayout) findViewById(R.id.splashView);
		shakeCounterLayout = (RelativeLayout) findViewById(R.id.shakeCounter);

		// If getInstance throws, pref stays null. Later uses then fail inside their own try
		// blocks, which for the city label means the MAKKAH fallback.
		try {
			pref = NfmPreferences.getInstance(getApplicationContext());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		prayers = new PrayTime();
		timer = new Timer();

		prayerTitleContainer = (LinearLayout) findViewById(R.id.prayerTitleContainer);
		// The font is loaded before getAllFields because that method applies it to the buttons and
		// labels.
		font = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
		isAppStart = false;
		isTimer = false;

		try {
			getAllFields();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The stored limit is loaded before the shake listener is installed, so the first counter
		// text shows the right total.
		getShakeLimit();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		// Shakes count only while isAzan is true, and each one updates the "n /limit" label. With
		// a limit of 20, the twentieth shake calls fajrtimehitsCrossed, which stops the azan.
		// Passing null as the view is fine because that method never reads it.
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

			@Override
			public void onShake() {
				utility.showLog("onShake");
				if (isAzan) {
					shakeCounter++;
					((TextView) findViewById(R.id.shakeCounterText)).setText(shakeCounter + " /" + shakeCounterLimit);
					showLog(shakeCounter + " times--");
					if (shakeCounter >= shakeCounterLimit) {
						utility.showLog("Shake Off");
						// Stop The service

						fajrtimehitsCrossed(null);

					} else {
						utility.showLog("shakeCounter < 20");
					}
				} else {
					utility.showLog("isAzan=false");
				}

			}
		});

		// TESTING BUTTON
		try {
			View testingBtn = findViewById(R.id.testingBtn);
			if (testingBtn != null) {
				testingBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			utility.printException(e);
		}

		// GPS TESTING BUTTON
		try {
			View testingBtn = findViewById(R.id.gpsTestingBtn);
			if (testingBtn != null) {
				testingBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			utility.printException(e);
		}

		try {
			// infoBtn is assigned in getAllFields, so it is still null here if that method failed
			// before reaching the assignment.
			if (infoBtn != null) {
				infoBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			utility.printException(e);
		}
		try {
			// The city label is kept to one left-aligned line, and long names are cut with an
			// ellipsis.
			city.setMaxLines(1);
			city.setEllipsize(TextUtils.TruncateAt.END);
			city.setGravity(Gravity.LEFT);
		} catch (Exception e) {
			utility.printException(e);
		}
	}

	/**
	 * Function to get the shake limit
	 */
	private void getShakeLimit() {

		SharedPreferences pref = getTSPref();
		// The limit is stored as a string under "sha". When no value is stored, the current limit
		// is the default. A stored value that is not a decimal integer makes parseInt throw here.
		shakeCounterLimit = Integer.parseInt(pref.getString("sha", "" + shakeCounterLimit));

	}

	/**
	 * Function to get the Shared Preference File holding the shake limit
	 */
	private SharedPreferences getTSPref() {

		return getSharedPreferences("tsCounter", Context.MODE_PRIVATE);
	}

	/**
	 * Sends one boolean extra, named by tag, to SystemTimeTickTock. This is how "STOP" ends
	 * playback.
	 */
	private void startService(String tag, boolean value) {

		Intent intent = new Intent(this, SystemTimeTickTock.class);
		intent.putExtra(tag, value);
		startService(intent);
	}

	/**
	 * Ends a ringing azan in this order: stop playback, clear the in-memory and stored azan flags,
	 * reset the shake count, stop listening to the sensor, schedule the next alarm, swap back to
	 * the main container, clear the fajrtimehits flag, and drop the lock-screen flags. It takes a
	 * View so a layout can call it on click.
	 */
	public void fajrtimehitsCrossed(View v) {

		startService("STOP", true);
		isAzan = false;
		dbHelper.IsAzan(this, false);
		shakeCounter = 0;
		mSensorManager.unregisterListener(mSensorListener);
		setAlarm();
		shakeCounterLayout.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
		dbHelper.setfajrtimehits(getWriteOnlyDatabase(), false);
		clearFlags();
	}

	/**
	 * Looks up every control and attaches the shared click and check listeners. It needs font and
	 * both listeners to be set first, and it leaves the city label filled in or set to MAKKAH.
	 */
	private void getAllFields() {

		this.city = (TextView) findViewById(R.id.city);
		this.TriggerText = (Button) findViewById(R.id.triggerText);
		TriggerText.setTypeface(font);
		setAlarmToggle = (CompoundButton) findViewById(R.id.setAlarmToggle);
		timeText = (TextView) findViewById(R.id.timeText);
		timeText.setOnClickListener(clickListener);
		setAlarmToggle.setOnCheckedChangeListener(checkListener);

		hourOne = (TextView) findViewById(R.id.hourOne);
		hourTwo = (TextView) findViewById(R.id.hourTwo);
		minuteOne = (TextView) findViewById(R.id.minuteOne);
		minuteTwo = (TextView) findViewById(R.id.minuteTwo);
		clockTimerFormater = (TextView) findViewById(R.id.clockTimeFormater);

		TriggerText.setOnClickListener(clickListener);
		((Button) findViewById(R.id.alarmDelaySpinner)).setTypeface(font);
		findViewById(R.id.alarmDelaySpinner).setOnClickListener(clickListener);
		findViewById(R.id.crossBtn).setOnClickListener(clickListener);

		settingBtn = (ImageView) findViewById(R.id.btnSetting);
		infoBtn = (ImageView) findViewById(R.id.infoBtn);

		settingBtn.setOnClickListener(clickListener);

		// The stored wake-up method indexes the alertSelectionMethod labels. shakeToWake stores 0
		// and trivia stores 1.
		alarmAction = dbHelper.getWakeUpMethod(getReadOnlyDatabase());
		TriggerText.setText(getResources().getStringArray(R.array.alertSelectionMethod)[alarmAction] + " >");

		Boolean ended = false;

		// Any exception while reading or showing the stored city, such as a null pref or a null
		// city, falls back to showing MAKKAH.
		try {
			setCityNameText(pref.getCity());
		} catch (Exception ex) {
			ended = true;
			ex.printStackTrace();
		} finally {
			if (ended) {
				setCityNameText("MAKKAH");
			}
		}

		timeText.setTypeface(font);
		city.setTypeface(font);

	}

	@Override
	protected void onResume() {

		try {

			super.onResume();
			// Cleared first so that any setChecked call during the restore is not written back as
			// a user toggle.
			isResume = false;

			TimeFormat = dbHelper.getTimeFormat(getReadOnlyDatabase());
			// ACTION_TIME_TICK arrives once a minute, and the receiver redraws the clock through
			// doWork.
			registerReceiver(timeTickReceiver, timeTick);

			if (!isAppStart) {
				// After 5000 ms the timer thread sends an empty message, and the handler then runs
				// calPrayerTime on the main thread.
				timer.schedule(new TimerTask() {
					public void run() {
						showLog("timer task for handle");
						handle.sendEmptyMessage(0);
					}
				}, (5 * 1000));
			}

			SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd");
			((TextView) findViewById(R.id.clockTimeText)).setText(df.format(new Date()).toUpperCase().replace(",", ""));
			checkAndReleaseWakeLock();

			azanID = dbHelper.getAzanID(getReadOnlyDatabase());
			// A stored id that is missing or no longer a resource, as after an update, gives way
			// to the seeded azan, which is stored for the service to play.
			try {
				getResources().getResourceEntryName(Integer.parseInt(azanID));
			} catch (Exception e) {
				azanID = String.valueOf(R.raw.adhan1);
				dbHelper.setAzanID(getWriteOnlyDatabase(), azanID);
			}
			// The label shows the raw resource's entry name with its first letter capitalised,
			// followed by " >".
			timeText.setText(utility.toFirstLetterCapital(this.getResources().getResourceEntryName(Integer.parseInt(this.azanID))).concat(" >"));
			isAzan = dbHelper.isAzan(this);

			// An active azan restores the stored shake count, starts playback of the selected raw
			// resource through the service, and then shows the challenge: the shake counter for
			// method 0, or the Trivia activity for any other method.
			if (isAzan) {
				isTimer = false;
				volumeObserver();

				utility.showLog("isAzan=true");
				if (this.azanID != null) {
					// The count comes from the "xyz" preferences written in onPause, so an
					// interrupted shake session keeps its progress.
					shakeCounter = getPref().getInt("shakeCounter", 0);
					isActive = true;
					Intent ip = new Intent(this, SystemTimeTickTock.class);
					ip.putExtra("PLAY", true);
					ip.putExtra("AZAN_NAME", Integer.parseInt(this.azanID));
					startService(ip);

					if (alarmAction == 0) {

						showLog("ShakeToWake Active");

						((TextView) findViewById(R.id.shakeCounterText)).setText(shakeCounter + " /" + shakeCounterLimit);

						splashView.setVisibility(View.INVISIBLE);
						container.setVisibility(View.INVISIBLE);
						shakeCounterLayout.setVisibility(View.VISIBLE);
						// The accelerometer listener is registered here and unregistered in
						// onPause and fajrtimehitsCrossed, so it only runs while the shake screen
						// is visible.
						mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
						checkSimulateButton();

					} else {
						isTrivia = true;
						showLog("Trivia Active");

						Intent triviaIntent = new Intent(this, Trivia.class);
						startActivityForResult(triviaIntent, AlarmActive);

					}

				} else {
					utility.showLog("Alarm is already active.");
				}
			} else {

				// With no azan ringing, the lock-screen and keep-on flags set in onCreate are
				// removed so the device can lock normally.
				clearFlags();

			}
			int minIndex = dbHelper.getminIndex(getReadOnlyDatabase());
			((TextView) findViewById(R.id.alarmDelaySpinner)).setText(minIndex + " min");

			isResume = true;
			SharedPreferences pref = getSharedPreferences("SPAppStartUp", MODE_PRIVATE);
			// A missing key defaults to true, so only the first resume after install takes this
			// branch. It turns on automatic location, commits the flag as false, starts a location
			// request and opens the Info screen.
			boolean isAppInstalled = pref.getBoolean("isAppInstalled", true);
			if (isAppInstalled) {
				this.pref.setAuto(true);
				this.pref.save(getApplicationContext());

				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("isAppInstalled", false);
				edit.commit();

				getLocation();

				// Redirecting the user to OnBoarding Screen
				Intent intent = new Intent(this, Info.class);
				startActivity(intent);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Check and release the wake lock
	 */
	private void checkAndReleaseWakeLock() {

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Builds a screen-bright wake lock tagged with the app name and releases it if it reports
		// being held. Any failure is logged.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getString(R.string.app_name));
		try {
			if (wl.isHeld()) {

				wl.release();

			}
		} catch (Exception e) {

			utility.printException(e);
		}

	}

	SettingsContentObserver settingObserver;

	/**
	 * Watches the whole system settings tree, descendants included, while the azan is active.
	 * onChange only logs. The observer is unregistered in onPause.
	 */
	private void volumeObserver() {

		try {
			settingObserver = new SettingsContentObserver(new Handler());
			getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingObserver);

		} catch (Exception e) {

			utility.printException(e);
		}

	}

	private void volumeObserverDisable() {

		try {
			getApplicationContext().getContentResolver().unregisterContentObserver(settingObserver);
		} catch (Exception e) {

			utility.printException(e);
		}

	}

	/** Function to decide that either to show the cross simulate button or not */
	private void checkSimulateButton() {

		// The btnCrossTest button is shown only while the stored fajrtimehits flag is set.
		// fajrtimehitsCrossed clears that flag.
		boolean fajrtimehits = dbHelper.getfajrtimehits(getReadOnlyDatabase());
		showLog("fajrtimehits=" + fajrtimehits);
		if (fajrtimehits) {
			findViewById(R.id.btnCrossTest).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnCrossTest).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onPause() {
		utility.showLog("onPause");
		// The sensor and volume observer are released on every pause. onResume registers them
		// again if the azan is still active.
		mSensorManager.unregisterListener(mSensorListener);
		// onResume registers the volume observer again while the azan is active.
		volumeObserverDisable();
		stopUsingGPS();
		// Saves the shake progress so that onResume can restore it when the azan is still active.
		SharedPreferences.Editor edit = getPref().edit();
		edit.putInt("shakeCounter", shakeCounter);
		edit.commit();

		super.onPause();
	}

	private SharedPreferences getPref() {
		return getSharedPreferences("xyz", MODE_PRIVATE);
	}

	/**
	 * Formats the current time and splits it on ":" into one label per digit. For example, 24-hour
	 * "07:05" fills the labels with 0, 7, 0 and 5, while 12-hour "hh:mm:a" gives "07:05:PM" and
	 * puts "PM" in the suffix label. A part shorter than two characters gets a leading "0". The
	 * work is posted to the UI thread because the broadcast receiver and other callers reach it
	 * too.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Date dt = new Date();

					SimpleDateFormat df;

					if (TimeFormat == 0) {

						df = new SimpleDateFormat("HH:mm");
						clockTimerFormater.setText("");

					} else {
						df = new SimpleDateFormat("hh:mm:a");
					}

					String[] time = df.format(dt).split(":");

					String hours = time[0];
					String minutes = time[1];
					if (hours.length() == 2) {
						hourOne.setText(String.valueOf(hours.charAt(0)));
						hourTwo.setText(String.valueOf(hours.charAt(1)));
					} else {
						hourOne.setText("0");
						hourTwo.setText(hours);
					}

					if (minutes.length() == 2) {
						minuteOne.setText(String.valueOf(minutes.charAt(0)));
						minuteTwo.setText(String.valueOf(minutes.charAt(1)));
					} else {
						minuteOne.setText("0");
						minuteTwo.setText(minutes);
					}

					if (TimeFormat == 1) {
						clockTimerFormater.setText(time[2]);
					}
				} catch (Exception e) {
					utility.printException(e);
				}
			}
		});
	}

	private void onClick(View v) {

		if (v.getId() == R.id.btnSetting) {
			showLog("btnSetting");
			Intent intent = new Intent(this, SettingReborn.class);
			startActivityForResult(intent, SettingAction);

		} else if (v.getId() == R.id.infoBtn) {

			showLog("btnInfo");
			Intent intent = new Intent(this, SettingReborn.class);
			startActivity(intent);

		} else if (v.getId() == R.id.crossBtn) {

			showLog("cross");
			this.finish();

		} else if (v.getId() == R.id.triggerText) {

			View inflate = getInflatedView(R.layout.alarm_action_selector);
			universalDialog = getDialogBox(inflate);
			universalDialog.show();

		} else if (v.getId() == R.id.timeText) {

			showLog("triggerText");
			// isShowChild blocks a second launch from a repeated tap until onActivityResult resets
			// it. Request code 127 has no branch of its own there.
			if (!isShowChild) {
				isShowChild = true;
				Intent intent = new Intent(this, AzanSeletorLayout.class);
				startActivityForResult(intent, 127);
			}

		} else if (v.getId() == R.id.alarmDelaySpinner) {

			if (!isShowChild) {
				isShowChild = true;

				Intent intent = new Intent(this, AlarmDelay.class);
				startActivityForResult(intent, AlarmDelayAction);
			}

		}
	}

	/**
	 * Stores wake-up method 0 (shake) for the next azan, updates the trigger label and closes the
	 * selector dialog opened from triggerText.
	 */
	public void shakeToWake(View v) {

		dbHelper.setWakeUpMethod(getWriteOnlyDatabase(), 0);
		alarmAction = 0;
		TriggerText.setText(getString(R.string.stw) + " >");
		dismissDialog(v);

	}

	public void finishSelection(View v) {
		dismissDialog(v);
	}

	public void cross(View v) {
		dismissDialog(v);
	}

	/**
	 * Stores wake-up method 1, so the next azan opens the Trivia activity instead of the shake
	 * screen.
	 */
	public void trivia(View v) {
		dbHelper.setWakeUpMethod(getWriteOnlyDatabase(), 1);
		alarmAction = 1;
		TriggerText.setText(getString(R.string.trivia) + " >");
		dismissDialog(v);
	}

	/**
	 * The IsSetGetAlarm extra marks this as a schedule request, and setGetAlarm true asks the
	 * service to set the alarm. removeAlarm sends false instead. Callers pair removeAlarm then
	 * setAlarm to reschedule after the times change.
	 */
	protected void setAlarm() {

		Intent intent = new Intent(this, SystemTimeTickTock.class);
		intent.putExtra(getString(R.string.IsSetGetAlarm), true);
		intent.putExtra(getString(R.string.setGetAlarm), true);
		startService(intent);
	}

	private void removeAlarm() {

		Intent intent = new Intent(this, SystemTimeTickTock.class);
		intent.putExtra(getString(R.string.IsSetGetAlarm), true);
		intent.putExtra(getString(R.string.setGetAlarm), false);
		startService(intent);
	}

	private boolean isShowChild;

	@Override
	public void onBackPressed() {
		showLog("onBackPress: " + isAzan);
		// The back key does nothing while the azan is ringing, so the challenge cannot be skipped
		// that way.
		if (!isAzan) {
			super.onBackPressed();
		}
	}

	class SettingsContentObserver extends ContentObserver {
		public SettingsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			showLog("deliverSelfNotifications()");
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			showLog("Settings change detected");

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		utility.showLog("isAzan from keyDown: " + isAzan);
		boolean vol = false;

		// While utility.isAzanOccur is set, the method returns true and consumes every key, volume
		// keys included. Otherwise back is routed to onBackPressed and false is returned, so other
		// keys get their default handling.
		if (!utility.isAzanOccur) {
			utility.showLog("A");
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
			}
		} else {
			utility.showLog("B");
			vol = true;
		}

		return vol;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == AlarmDelayAction) {
			if (resultCode == Activity.RESULT_OK) {
				int minIndex = dbHelper.getminIndex(getReadOnlyDatabase());
				((TextView) findViewById(R.id.alarmDelaySpinner)).setText(minIndex + (minIndex > 1 ? " mins" : " mint"));

				// Change the alaram according to the new pref changes
				if (setAlarmToggle.isChecked()) {
					removeAlarm();
					setAlarm();
				}
				if (dbHelper.getSystemAlarmTrigger(new dbHelper(getApplicationContext()).getReadableDatabase()) == 1) {
					SettingScreen.setSleepAlarm(getApplicationContext(), true);
				}

			} else {
				showLog("Result Cancel");
			}
		} else if (requestCode == SettingAction) {

			// Settings may have changed the time format, shake limit, calculation method or alarm
			// trigger, so all of them are reloaded and the clock and prayer times are redrawn
			// before rescheduling.
			TimeFormat = dbHelper.getTimeFormat(getReadOnlyDatabase());
			getShakeLimit(); // Countdown in Shake to Wake Screen
			doWork();
			calPrayerTime();
			int trigger = dbHelper.getAlarmTrigger(getReadOnlyDatabase());

			if (trigger == 1) {
				removeAlarm();
				setAlarm();
			}
		} else if (requestCode == AlarmActive) {

			// The Trivia challenge has ended: playback stops, the next alarm is scheduled and the
			// main container returns.
			startService("STOP", true);
			setAlarm();
			splashView.setVisibility(View.INVISIBLE);
			container.setVisibility(View.VISIBLE);
			clearFlags();
		}

		// Cleared for every request code, which re-enables the child launches guarded in onClick.
		isShowChild = false;

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void changeFajrTimeText(String todayJson2) {

	}

	/**
	 * Shared helper that closes the dialog held in utility.universalDialog and clears the
	 * reference, so that only one such dialog exists at a time. It is separate from this class's
	 * own universalDialog field.
	 */
	private void checkAndHideUniversalDialog() {
		if (utility.universalDialog != null) {
			if (utility.universalDialog.isShowing()) {
				utility.universalDialog.hide();
			}
			utility.universalDialog.dismiss();
		}
		utility.universalDialog = null;
	}

	private void showInfoDialog(String title, String msg) {

		checkAndHideUniversalDialog();

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(title);
		build.setMessage(msg);
		build.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				checkAndHideUniversalDialog();

			}
		});
		utility.universalDialog = build.create();
		utility.universalDialog.show();

	}

	// SPINNER ...
	private String selectManualTimeZoneString = null;

	/**
	 * Opens a dialog that cannot be cancelled, with a spinner over every TimeZone ID. A selected
	 * ID is kept in selectManualTimeZoneString, and the button starts setThisAsTimeZone behind a
	 * progress dialog.
	 */
	public void setTimeForThisCity(View v) {

		showLog("setTimeForThisCity");

		ViewGroup view = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.set_time_for_this_city, null);

		String[] idArray = TimeZone.getAvailableIDs();
		Spinner spinnerAvailableID = (Spinner) view.findViewById(R.id.spinner1);

		ArrayAdapter<String> idAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, idArray);
		idAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAvailableID.setAdapter(idAdapter);

		spinnerAvailableID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String selectedId = (String) parent.getItemAtPosition(position);
				selectManualTimeZoneString = selectedId;
				showLog(selectedId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Button btn = (Button) view.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				checkAndHideUniversalDialog();
				showProcessDialog();
				setThisAsTimeZone();
			}
		});

		checkAndHideUniversalDialog();

		utility.universalDialog = new Dialog(this);
		utility.universalDialog.setContentView(view);
		utility.universalDialog.setCancelable(false);
		utility.universalDialog.show();

	}

	private void setThisAsTimeZone() {

		// Does nothing when no zone has been selected. Otherwise the zone ID is used as the
		// address text for a geocoding request.
		if (selectManualTimeZoneString != null) {

			WebRequestParms params = new WebRequestParms("http://maps.googleapis.com/maps/api/geocode/json?address=" + selectManualTimeZoneString + "&sensor=false");
			params.setCompleteListener(new OnWebRequestComplete() {

				@Override
				public void onWebRequestComplete(String webReply) {

					TimeZone timezone = TimeZone.getTimeZone(selectManualTimeZoneString);
					showLog("TimeZone   " + timezone.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + timezone.getID());
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(timezone);
					int offsetInMillis = timezone.getOffset(cal.getTimeInMillis());
					// The offset is converted to decimal hours. For example, +5:30 is 19800000 ms:
					// mint = 330 % 60 = 30, mintD = 30 * 100 / 60 = 50, which gives "5.50", or
					// 5.5. For -3:30, the abs calls give "3.50", which the next line negates to
					// -3.5.
					final int mint = Math.abs((offsetInMillis / 60000) % 60);
					int mintD = (mint * 100 / 60);
					String TimeZoneOffset = Math.abs(offsetInMillis / 3600000) + "." + mintD;
					String TimeZoneName = timezone.getDisplayName();
					Double tZone = utility.getDoubleFromString(TimeZoneOffset);
					tZone = offsetInMillis < 0 ? -tZone : tZone;
					showLog("TimeZoneName:" + TimeZoneName + " TimeZoneOffSet:" + tZone + " offsetInMillis:" + offsetInMillis);
					showLog("DayLightSavingInfo:" + cal.getTime().toString());
					showLog(timezone.useDaylightTime() + ":" + timezone.inDaylightTime(cal.getTime()));
					showLog(timezone.getDisplayName());
					showLog("TimeZoneOffset-DayLightSaving:" + TimeZoneOffset);

					if (webReply != null) {
						showLog(webReply);
						try {
							JSONObject obj = new JSONObject(webReply);
							// Takes the first result's geometry location as the coordinates and
							// calculates prayer times with the zone's offset. The stored
							// preferences are not changed.
							JSONObject result = obj.getJSONArray("results").getJSONObject(0);

							obj = result.getJSONObject("geometry").getJSONObject("location");
							Double lat = utility.getDoubleFromString(obj.getString("lat"));
							Double lng = utility.getDoubleFromString(obj.getString("lng"));
							showLog("lat:" + lat + " ,lng:" + lng);
							calPrayerTime(tZone, lat, lng);
							hideProcessDialog();

						} catch (Exception e) {
							utility.printException(e);
						}

					}
					// No reply, no result or a reply that fails to parse ends the wait too.
					hideProcessDialog();

				}

			});
			new Downloads(params).execute();

		}

	}

	/**
	 * Collects diagnostic text (current time, the next Fajr alarm from the service, the
	 * calculation method name and the last stored alarm) into an info dialog. A method index
	 * outside the array is only logged.
	 */
	public void testingBtn(View v) {

		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss a z");
		String timeZoneInfoReplica = simpleDateFormat.format(new Date());
		String formatString = "CurrentTime: " + timeZoneInfoReplica + "\n\n";

		formatString += "AlarmTime: " + SystemTimeTickTock.getFreshFajrTime(Calendar.getInstance(), this);

		try {
			String[] data = getResources().getStringArray(R.array.nimazCalculationMethods);
			formatString += "SelectedMethod: " + data[dbHelper.getCalculationMethod(getReadOnlyDatabase())] + "\n\n";
		} catch (Exception e) {
			utility.printException(e);
		}

		formatString += "LastAlarmTime: " + dbHelper.getFajrTimeAlarmBackup(this) + "\n\n";
		formatString += "End;";
		showInfoDialog(getString(R.string.app_name), formatString);
	}

	/**
	 * Reverse geocodes the point into at most one address, then stores and saves its locality and
	 * country and shows the city. An empty result or any exception only logs.
	 */
	private void setCityName(double lat, double lng) {

		Geocoder gc = new Geocoder(this);

		try {
			List<Address> addresses = gc.getFromLocation(lat, lng, 1);
			StringBuilder sb = new StringBuilder();
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				sb.append(address.getLocality()).append(" , ");
				sb.append(address.getCountryName());

				pref.setCity(address.getLocality());
				pref.setCountry(address.getCountryName());
				pref.save(getApplicationContext());
				setCityNameText(pref.getCity().toUpperCase());
				utility.showLog(sb.toString());

			} else {
				utility.showLog("Address Failed!");
			}

		} catch (Exception e) {

			utility.printException(e);
		}

	}

	/**
	 * Configures PrayTime from stored settings (time format, calculation method, Shafii Asr,
	 * angle-based high-latitude rule, tuning offsets) and computes today's times for the given
	 * coordinates and decimal zone.
	 */
	private void calPrayerTime(final double tZone, final double lat, final double lng) {

		int timeF = dbHelper.getTimeFormat(getReadOnlyDatabase());
		showLog("TimeFormat: " + timeF);
		prayers.setTimeFormat(timeF);
		prayers.setCalcMethod(dbHelper.getCalculationMethod(getReadOnlyDatabase()));
		prayers.setAsrJuristic(prayers.getShafii());

		prayers.setAdjustHighLats(prayers.getAngleBased());
		prayers.tune(offsets);

		final Calendar cal = Calendar.getInstance();
		final ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, lat, lng, tZone);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showLog("FinalDoubleTimeZone: " + tZone);
				ArrayList<String> prayerNames = prayers.getTimeNames();
				// Index 0 is saved as the Fajr time, and the mode-2 slot is also saved as sunrise.
				// Each slot with a non-zero mode is drawn in its layout.
				for (int i = 0; i < prayerTimes.size(); i++) {
					String time = prayerTimes.get(i);
					showLog(prayerNames.get(i) + " - " + time);
					if (slotModes[i] == 1) {

						LinearLayout layout = (LinearLayout) findViewById(clockIDs[i]);
						setTime(layout, time, timeF);

					} else if (slotModes[i] == 2) {

						dbHelper.setSunRise(getWriteOnlyDatabase(), time.trim());
						LinearLayout layout = (LinearLayout) findViewById(clockIDs[i]);
						setTime(layout, time, timeF);

					}
					if (i == 0) {
						utility.showLog("fajrTime:" + time);
						dbHelper.setFajrTime(getWriteOnlyDatabase(), time);
					}

				}

			}

		});
		// When the alarm switch is stored as on, the toggle is checked and the alarm is
		// rescheduled for the new times. If checking changes the toggle after onResume,
		// onCheckedChanged also stores the trigger and calls setAlarm.
		if (dbHelper.getAlarmTrigger(getReadOnlyDatabase()) == 1) {

			setAlarmToggle.setChecked(true);
			removeAlarm();
			setAlarm();
		}

		hideProcessDialog();
		doWork();
		// The splash is replaced by the container only when no azan is playing. Otherwise the
		// shake or Trivia screen stays in front.
		if (!isActive && !isAzan) {
			splashView.setVisibility(View.INVISIBLE);
			container.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Unlike the overload, this reads coordinates from pref and gets the offset from the stored
	 * zone ID through utility.getTimezoneOffset. It also leaves the Asr setting as PrayTime
	 * already holds it.
	 */
	private void calPrayerTime() {

		int timeF = dbHelper.getTimeFormat(getReadOnlyDatabase());
		showLog("TimeFormat: " + timeF);
		prayers.setTimeFormat(timeF);
		prayers.setCalcMethod(dbHelper.getCalculationMethod(getReadOnlyDatabase()));
		prayers.setAdjustHighLats(prayers.getAngleBased());
		prayers.tune(offsets);

		// runOnUiThread runs its task at once when called on the main thread, as it is from the
		// handler. The Fajr time is therefore stored before the reschedule below asks the service
		// to set the alarm.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showLog("Thread run for!!!!");
				final Calendar cal = Calendar.getInstance();
				utility.showLog("calPrayerTime: " + pref.toString());
				final ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, pref.getLatitude(), pref.getLongitude(), utility.getTimezoneOffset(pref.getTimeZonePattern()));

				Boolean ended = false;
				try {
					setCityNameText(pref.getCity());
				} catch (Exception ex) {
					ended = true;
					ex.printStackTrace();
				} finally {
					if (ended) {
						setCityNameText("MAKKAH");
					}
				}

				ArrayList<String> prayerNames = prayers.getTimeNames();
				for (int i = 0; i < prayerTimes.size(); i++) {

					String time = prayerTimes.get(i);
					showLog(prayerNames.get(i) + " - " + time);

					if (slotModes[i] == 1) {

						LinearLayout layout = (LinearLayout) findViewById(clockIDs[i]);
						setTime(layout, time, timeF);

					} else if (slotModes[i] == 2) {

						dbHelper.setSunRise(getWriteOnlyDatabase(), time.trim());
						LinearLayout layout = (LinearLayout) findViewById(clockIDs[i]);
						setTime(layout, time, timeF);
					}
					if (i == 0) {
						utility.showLog("fajrTime:" + time);
						dbHelper.setFajrTime(getWriteOnlyDatabase(), time);
					}
				}

			}

		});
		int trigger = dbHelper.getAlarmTrigger(getReadOnlyDatabase());

		if (trigger == 1) {
			setAlarmToggle.setChecked(true);
			removeAlarm();
			setAlarm();

		}

		hideProcessDialog();
		doWork();

		if (!isActive && !isAzan) {
			splashView.setVisibility(View.INVISIBLE);
			container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In 12-hour mode, a time such as "05:12 am" is split on whitespace into "05:12" and "AM",
	 * which go into children 1 and 2. If child 1 is not a TextView, the fallback writes into the
	 * LinearLayout at child 1 instead. In 24-hour mode the suffix view is hidden: INVISIBLE in the
	 * flat layout, GONE in the nested one.
	 */
	private void setTime(LinearLayout layout, String time, int timeF) {

		if (timeF == 1) {

			String[] timeParts = time.split("\\s");
			try {
				((TextView) layout.getChildAt(1)).setText(timeParts[0]);
				((TextView) layout.getChildAt(2)).setVisibility(View.VISIBLE);
				((TextView) layout.getChildAt(2)).setText(timeParts[1].toUpperCase());
			} catch (Exception e) {
				try {
					LinearLayout lt = (LinearLayout) layout.getChildAt(1);
					((TextView) lt.getChildAt(0)).setText(timeParts[0]);
					((TextView) lt.getChildAt(1)).setVisibility(View.VISIBLE);
					((TextView) lt.getChildAt(1)).setText(timeParts[1].toUpperCase());
				} catch (Exception ee) {
					utility.printException(ee);
				}
			}

		} else {
			try {
				((TextView) layout.getChildAt(1)).setText(time);
				((TextView) layout.getChildAt(2)).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				LinearLayout lt = (LinearLayout) layout.getChildAt(1);
				((TextView) lt.getChildAt(0)).setText(time);
				((TextView) lt.getChildAt(1)).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Removes location updates and drops the manager. getLocation looks the manager up again, so
	 * it can be called after this.
	 */
	public void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	}

	/**
	 * Both getters return the coordinates saved in preferences, not the latest fix held in
	 * location.
	 */
	public double getLatitude() {
		return pref.getLatitude();
	}

	public double getLongitude() {
		return pref.getLongitude();
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		showLog("Gps Dialog Box");
		alertDialog.setTitle("GPS is settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * Returns null when automatic location is off. With no provider enabled, it calculates from
	 * stored settings and shows the settings prompt unless dbHelper.isAppStart is true. Otherwise
	 * the network provider is tried first, and a cached fix is passed straight to the listener.
	 * GPS is tried only when no fix was found. The return value is the location field, which may
	 * hold an earlier fix.
	 */
	public Location getLocation() {

		utility.showLog(getClass().getName() + ": " + "getLocation()");

		if (!pref.isAuto()) {
			return null;
		}

		try {
			locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);

			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled
				showLog("===> no network provider is enabled");
				calPrayerTime();

				if (dbHelper.isAppStart(getReadOnlyDatabase()) != true) {

					showSettingsAlert();
				}

			} else {
				showLog("===> Gps/Netword enabled");
				// either gps or network provider or both are enabled
				this.canGetLocation = true;

				if (isNetworkEnabled) {
					showLog("===> NetWork enabled");
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
					if (locationManager != null) {
						showLog("Network");

						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (location != null) {
							showLog("location is not null");
							// Feeding a cached fix to the listener also makes it remove updates,
							// which ends the request just made.
							locationListener.onLocationChanged(location);
						} else {
							showLog("location is null");
						}
					} else {
						showLog("LocationManager is null");
					}

				}

				// if GPS Enabled get lat/long using GPS Services

				if (isGPSEnabled) {
					if (location == null) {
						showLog("===> Gps enabled");

						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						// The best provider for fine accuracy is chosen with enabledOnly false, so
						// it may name a disabled provider. The cached fix, however, is read from
						// GPS_PROVIDER.
						final String bestProvider = locationManager.getBestProvider(criteria, false);
						showLog("bestProvider: " + bestProvider);
						locationManager.requestLocationUpdates(bestProvider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

						Log.d("GPS Enabled", "GPS Enabled");
						if (locationManager != null) {
							location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

							if (location != null) {
								locationListener.onLocationChanged(location);
							} else {
								showLog("location is null");
							}
						} else {
							showLog("LocationManager is null");
						}
					}
				}

			}

		} catch (Exception e) {
			utility.printException(e);
		}

		return location;
	}

	class onLocationListenerImpl implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {

			// Coordinates are stored only in automatic mode. The city is then geocoded and the
			// timezone requested, and that reply recalculates the prayer times.
			if (pref.isAuto()) {

				pref.setLatitude(location.getLatitude());
				pref.setLongitude(location.getLongitude());
				pref.save(getApplicationContext());
				setCityName(location.getLatitude(), location.getLongitude());
				googleTimezoneApiCall(location.getLatitude(), location.getLongitude());
			}

			try {
				// Updates are removed after each fix, so every getLocation call yields at most one
				// fix. If stopUsingGPS has already dropped the manager, the resulting exception is
				// only logged.
				locationManager.removeUpdates(locationListener);
			} catch (Exception e) {
				utility.printException(e);
			}

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			showLog("GPS_Status: " + status);
			switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					showLog("GPS out of service\n");
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					showLog("GPS temporarily unavailable\n");
					break;
				case LocationProvider.AVAILABLE:
					showLog("GPS available again\n");
					break;
			}

		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Closes the action selector opened from triggerText. Its View parameter lets layout onClick
	 * attributes call it.
	 */
	public void dismissDialog(View v) {

		if (universalDialog != null) {

			universalDialog.dismiss();
			universalDialog = null;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	class onOnCheckedChangeListenerImpl implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			MainActivity.this.onCheckedChanged(buttonView, isChecked);
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		 // Only user changes after onResume count, and none while the azan rings. Switching on
		 // stores trigger 1 and schedules the alarm; switching off stores 0 and cancels it.
		 if (isResume) {
			if (!isAzan) {
				if (isChecked) {
					showLog("toggle on");
					dbHelper.setAlarmTrigger(getWriteOnlyDatabase(), 1);
					setAlarm();

				} else {
					showLog("toggle off");
					dbHelper.setAlarmTrigger(getWriteOnlyDatabase(), 0);
					removeAlarm();
				}
			}
		}
	}

	class onClickListenerImple implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			MainActivity.this.onClick(v);
		}
	}

	@Override
	protected void onStop() {

		utility.getAlarmVolumeLevel(getApplicationContext());
		utility.showLog("onStop");

		stopUsingGPS();
		super.onStop();
		// Runs after super.onStop, so it fires each time this activity leaves the screen during a
		// shake-mode azan.
		checkAndActiveAppAgain();
	}

	/**
	 * Function to enable app again if its stop when alarm is Active
	 */

	private void checkAndActiveAppAgain() {

		// Azan is still active in shake mode while the app is stopped
		if (isAzan && !isTrivia) {
			// Asks the service with "activeApp" to bring the app back. Trivia mode is excluded
			// because launching Trivia itself stops this activity.
			showLog("MainActivity-Shake:checkAndActiveAppAgain()");
			Intent intent = new Intent(getApplicationContext(), SystemTimeTickTock.class);
			intent.putExtra("activeApp", true);
			startService(intent);
		}

	}

	/**
	 * Adds window flags to show over the lock screen and keep the screen on
	 */
	private void addFlags() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	/**
	 * Function to remove flags
	 */
	private void clearFlags() {

		// Removes exactly the four flags that addFlags sets. It is called when no azan is active,
		// and after the azan is stopped by shake or Trivia.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Static filter for the once-a-minute time tick, shared by every instance and registered in
	 * onResume.
	 */
	private static IntentFilter timeTick = new IntentFilter();
	static {
		timeTick.addAction(Intent.ACTION_TIME_TICK);
	}
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				doWork();
			}
		}
	};

	@Override
	protected void onDestroy() {
		utility.showLog("onDestroy");
		// unregisterReceiver throws if the receiver was never registered, and that error is
		// ignored. The start-up timer goes, and STOP then ends playback when the activity goes
		// away.
		try {
			unregisterReceiver(timeTickReceiver);
		} catch (Exception e) {
		}
		timer.cancel();
		startService("STOP", true);

		super.onDestroy();
	}

	private void googleTimezoneApiCall(double latitude, double longitude) {

		// Builds a timezone request for the coordinates at the current Unix time in seconds
		// (milliseconds / 1000), so the reply reflects daylight saving at the moment of the call.
		// The reply uses the TYPE2 completion and goes to onWebRequestComplete2.
		String link = "https://maps.googleapis.com/maps/api/timezone/json?location=";
		link += latitude + "," + longitude + "&";
		link += "timestamp=" + new Date().getTime() / 1000 + "&sensor=false";

		WebRequestParms params = new WebRequestParms(link);
		params.setType(WebRequestParms.COMPLETION.TYPE2);
		params.setCompleteListener2(new OnWebRequestComplete() {

			@Override
			public void onWebRequestComplete(String webReply) {

				onWebRequestComplete2(webReply);
			}

		});

		new Downloads(params).execute();
	}

	private void onWebRequestComplete2(String webReply) {

		if (webReply != null) {
			utility.showLog(webReply);
			try {
				JSONObject obj = new JSONObject(webReply);
				// Only "timeZoneId" is read. A missing key or invalid JSON throws, is logged, and
				// leaves the stored zone unchanged.
				String timeZoneId = obj.getString("timeZoneId");
				setTimezone(timeZoneId);

			} catch (Exception e) {

				utility.printException(e);

			}

		}
	}

	private void setTimezone(String timeZoneId) {

		TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
		Calendar cal = GregorianCalendar.getInstance(timeZone);
		int offsetInMillis = timeZone.getOffset(cal.getTimeInMillis());
		// The absolute offset is formatted as "HH:MM" and turned into a decimal by swapping the
		// colon for a dot. For example, +03:00 gives "03:00", then "03.00", which is stored as
		// 3.0. The sign appears only in the log line.
		String offset = String.format(Locale.US, "%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
		String decimalOffset = offset.replace(":", ".");
		utility.showLog((offsetInMillis >= 0 ? "+" : "-") + offset);
		pref.setTimeZonePattern(timeZoneId);
		pref.setTimeZone(utility.getDoubleFromString(decimalOffset));
		pref.save(getApplicationContext());
		// Both the zone ID and the offset are saved before recalculating. calPrayerTime reads the
		// ID, so the new zone takes effect.
		calPrayerTime();

	}

	private void setCityNameText(String name) {
		// Shows "IN " and the uppercased name. A null name throws here, which is why callers wrap
		// the stored city in a try block that falls back to MAKKAH.
		city.setText("IN " + name.toUpperCase());
	}
}
