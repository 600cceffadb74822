/*
 * A started service that keeps one wake-up alarm at the calculated Fajr time and an optional
 * earlier sleep reminder, and plays the azan in a loop. onStartCommand reads boolean extras in a
 * fixed order: open the main activity, play, stop, refresh the sleep reminder, then set or remove
 * the Fajr alarm. The alarm time comes from getFreshFajrTime, which runs PrayTime on stored
 * settings and location, and from getCalAlarm, which applies the stored before, after or sunrise
 * offset and moves the result into the future. Once an alarm is set, a receiver for clock and
 * time-zone changes re-runs removeAlarm and then setAlarm. The MediaPlayer, the pause-for-call
 * flag and the saved volume are static, so every instance and the static call-handling methods
 * share them.
 */
package com.dl.nevermissfajr.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.dl.nevermissfajr.BroadcastReceivers.AlarmReceiver;
import com.dl.nevermissfajr.BroadcastReceivers.SystemAlarmNotificationReceiver;
import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.MainActivity;
import com.dl.nevermissfajr.Models.NfmPreferences;
import com.dl.nevermissfajr.Models.PrayTime;
import com.dl.nevermissfajr.Parents.NMFParent;
import com.dl.nevermissfajr.R;
import com.dl.nevermissfajr.Utility.utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SystemTimeTickTock extends Service{
	/**
	 * Boolean extras read by checkAndPlay and checkAndStop, which run in that order, so an intent
	 * carrying both starts the azan and then stops it.
	 */
	public static final String STOP = "STOP";
	public static final String PLAY = "PLAY";
	public static final String AZAN_ID = "AZAN_NAME";
	
	
	/**
	 * Actions after which the scheduled alarm is stale: a manual clock change or a time-zone
	 * change; setAlarm registers this filter.
	 */
	private static IntentFilter timeTick = new IntentFilter();
	static {
		timeTick.addAction(Intent.ACTION_TIME_CHANGED);
		timeTick.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	}
	
	/**
	 * Whatever action arrives, doWork cancels the alarm and computes it again from the new clock.
	 */
	private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
	    @Override public void onReceive(Context c, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
	        	utility.showLog("TimeZone Changed");
	        } else if(action.equals(Intent.ACTION_TIME_TICK)){
	        	utility.showLog("TimeTick Changed");
	        }
	        doWork();
	    }
	};

	/**
	 * Guards registerReceiver in setAlarm so the time-change receiver is registered at most once
	 * per service instance; onCreate resets it to false.
	 */
	private boolean isReceiverRegistered = false;
	/**
	 * Removal comes first because setAlarm uses a matching PendingIntent, and removeAlarm writes
	 * "null" as the stored time, which setAlarm then overwrites.
	 */
	private void doWork() {
		removeAlarm();
		setAlarm();
	}
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		utility.showLog("ag1: service created");
		isReceiverRegistered = false;
	}
	private void activeApp() {
		utility.showLog("ag1: activeApp:new Intent(getApplicationContext(), MainActivity.class)");
 
    	// A Service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an
    	// activity; SINGLE_TOP with CLEAR_TOP brings back an existing MainActivity instead of
    	// stacking another one.
    	Intent iApp = new Intent(getApplicationContext(), MainActivity.class);
		iApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP  
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iApp);
	}
  @Override
public int onStartCommand(Intent intent, int flags, int startId) {
	  utility.showLog("ag1: service onStartCommand");
	  
	  // A null intent, as on a sticky restart, skips every step.
	  if (intent!=null) {
		  checkAndActiveApp(intent);
		  checkAndPlay(intent);
		  checkAndStop(intent);
		  
		  checkAndSetSleepAlarmNotification(intent);
		  
	  // If reading the flag or setting or removing the alarm throws, checkTriggerAndHitIt falls
	  // back to the stored trigger.
	  try {  
		  boolean isAlarm = intent.getBooleanExtra(getString(R.string.IsSetGetAlarm), false);
		  
		  if (isAlarm) 
			  checkAndSetAlarm(intent);
		  
	  }catch (Exception ee) {
		  utility.printException(ee);
		  checkTriggerAndHitIt();
	  }
	  }
	  
	  // START_STICKY asks the system to recreate the service after it is killed, delivering a null
	  // intent.
	  return START_STICKY; 
	    
}
/**
 * Only a stored trigger of exactly 1 reschedules from scratch; any other value, or a database
 * error, leaves the current alarm as it is.
 */
private void checkTriggerAndHitIt() {
	try {
		if (dbHelper.getAlarmTrigger(this.getReadOnlyDatabase()) == 1){
			doWork();
		} 
	} catch (Exception ee) {
		utility.printException(ee);
	}
}
/**
 * setGetAlarm true schedules the next Fajr alarm; false cancels it, stores "null" as its time and
 * calls stopSelf.
 */
private void checkAndSetAlarm(Intent intent) {
	boolean setGetAlarm = intent.getBooleanExtra(getString(R.string.setGetAlarm), false);
	if (setGetAlarm){
		utility.showLog("setAlarm");
		setAlarm();
	} else {
		utility.showLog("removeAlarm");
		removeAlarm();
		stopSelf();
	}
}

/**
 * Keeps the sleep reminder in line with the stored system-alarm trigger: 1 schedules it at Fajr
 * minus the chosen sleep length, and any other value cancels it. Exceptions and Errors are logged
 * and swallowed, so the later steps of onStartCommand still run.
 */
private void checkAndSetSleepAlarmNotification(Intent intent) {
	utility.showLog("Cal_checkAndSetSleepAlarmNotification(Intent intent)");
	try {
		
		if (1 == dbHelper.getSystemAlarmTrigger(new dbHelper(getApplicationContext()).getReadableDatabase())) { // turned on
			Calendar cal = Calendar.getInstance();
			
			// The date only selects whose Fajr time of day is computed; getCalAlarm places that
			// time on the current date and moves it ahead only when it has already passed.
			cal.add(Calendar.DATE, 1);
			//set alarm for next day after that cal will return fajr for next day
			cal = getCalculatedFajrTime(cal, /*dayCounter*/ false);
			
			// minutes starts at 0 because the whole-hours branch never sets it.
			int hours, minutes = 0;
			
			String[] sleepAlertCounterValues = this.getResources().getStringArray(R.array.sleepAlertCounterValues);
			// The index comes from getSleepAlertLimit, which gives 20 when nothing is stored.
			String sleepHourValue = sleepAlertCounterValues[getSleepAlertLimit()];
			// An entry is read as hours, or as hours and minutes when it contains an underscore:
			// "8" gives 8:00 and "7_30" gives 7:30.
			if (sleepHourValue.contains("_")){
				String[] time = sleepHourValue.split("_");
				hours = Integer.parseInt(time[0]);
				minutes = Integer.parseInt(time[1]);
			} else {
				hours = Integer.parseInt(sleepHourValue);
			}
			
			SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
			
			utility.showLog("Cal_ fajrTime:" + df.format(cal.getTime()));
			
			// Subtracting crosses midnight when needed, e.g. Fajr 05:00 minus 7:30 lands at 21:30
			// on the day before.
			cal.add(Calendar.HOUR_OF_DAY, -hours);
			cal.add(Calendar.MINUTE, -minutes);

			
			utility.showLog("Cal_ SleepTime:" + df.format(cal.getTime()));
			
			Calendar cal_now = Calendar.getInstance();
			
			// A reminder moment that has already passed is pushed forward by one day, once.
			if (cal.before(cal_now)) {
				showLog("Cal_cal.before(cal_now):if its in the past increment");
				cal.add(Calendar.DATE, 1); //go to next day
			} else {
				showLog("Cal_cal.before(cal_now) else");
			}
			//now set the system alarm as described above
			
			utility.showLog("Cal_SystemAlarm : " + df.format(cal.getTime()) + " SleepHours: "+hours+" SleepMinuts: "+minutes+" cal_now:" + df.format(cal_now.getTime()));
			
		    AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		    Intent receiver = new Intent(this, SystemAlarmNotificationReceiver.class);
		    // Request code 2 with this receiver identifies the reminder, and the cancel branch
		    // builds the same intent so AlarmManager.cancel matches it. It differs from the Fajr
		    // alarm, which also uses code 2 but targets AlarmReceiver.
		    PendingIntent pi = PendingIntent.getBroadcast(this, 2, receiver, 0);
		    // RTC_WAKEUP fires at wall-clock time and wakes the device; set replaces any pending
		    // alarm with a matching PendingIntent.
		    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
			
		} else {// off is default
			AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		    Intent receiver = new Intent(this, SystemAlarmNotificationReceiver.class);
		    PendingIntent pi = PendingIntent.getBroadcast(this, 2, receiver, 0);
			try {
				am.cancel(pi);
				utility.showLog("Cal_checkAndSetSleepAlarmNotification: canceled the alarm!");
				
			} catch (Exception ex) {
				utility.showLog("Cal_checkAndSetSleepAlarmNotification: AlarmManager update was not canceled. ");
				utility.printException(ex);
			}
		}
		
		
	} catch (Exception ee) {
		utility.printException(ee);
	} catch (Error ee) {
		utility.printException(ee);
	}
}
private int getSleepAlertLimit() {
	// Reads private preferences "tsCounter", key "sysAlarm"; the value is used directly as an
	// array index.
	return this.getSharedPreferences("tsCounter", Context.MODE_PRIVATE).getInt("sysAlarm", 20);
}

private void checkAndPlay(Intent intent) {
	boolean play = intent.getBooleanExtra(SystemTimeTickTock.PLAY, false);
	if (play){
		// The stored azan ID is parsed to an int and passed to MediaPlayer.create as a raw
		// resource id.
		int id = Integer.parseInt(dbHelper.getAzanID(this.getReadOnlyDatabase())) ;
		playAzan(id);
	}
}

private void checkAndStop(Intent intent) {
	boolean stop = intent.getBooleanExtra(SystemTimeTickTock.STOP, false);
	if (stop){
		stopPlayer();
	}
}
private void checkAndActiveApp(Intent intent) {
	// The main activity opens only when activeApp is true and activeAppTrivia is false.
	boolean isActive = intent.getBooleanExtra("activeApp", false);
	boolean isTrivia = intent.getBooleanExtra("activeAppTrivia", false);
	if (isActive){
		if (!isTrivia) {
			//if not only to play the trivia is the condition than start activity
			activeApp();
		}
	}
}
/**
 * Returns 0 for null or unparseable text, e.g. "abc" gives 0.0; the exception is only logged.
 */
public static double getDoubleFromString(String val){
	double value=0; 
	try{
		value = Double.parseDouble(val);
	}catch(Exception ee){
		utility.printException(ee);
	}
	return value;
}
/**
 * Computes the prayer list for the given date from the stored time format, calculation method,
 * location and time-zone pattern, and returns the first entry, Fajr, as text in that time format.
 * Each database read opens its own helper.
 */
public static String getFreshFajrTime(Calendar cal , Context context){
	  PrayTime prayers = new PrayTime();
	  prayers.setTimeFormat(dbHelper.getTimeFormat(new dbHelper(context).getReadableDatabase()));
	  prayers.setCalcMethod(dbHelper.getCalculationMethod(new dbHelper(context).getReadableDatabase()));
	  prayers.setAdjustHighLats(prayers.getAngleBased());
	  // With all tune offsets zero, the times are used exactly as calculated.
	  int[] offsets = {0, 0, 0, 0, 0, 0, 0}; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
	  prayers.tune(offsets);
	  
	  NfmPreferences pref = NfmPreferences.getInstance(context);
	  double tZone =  utility.getTimezoneOffset(pref.getTimeZonePattern());
	  
	  utility.showLog("Alarm:"+pref.toString());
	  
			ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, pref.getLatitude(), pref.getLongitude(), tZone);
			String fajrTime = prayerTimes.get(0);
			
			utility.showLog("End:getFreshFajrTime_Cal: " 
							+ cal.getTime().toString() + " ; fajrTime:"
							+ fajrTime);
	
			return fajrTime;
}

/**
 * Turns a Fajr time string into the next alarm moment: the hour and minute are placed on today's
 * date with seconds 0, then the stored mode is applied (catIndex 1 subtracts minIndex minutes, 2
 * adds them, 3 uses the stored sunrise minus minIndex, and other values keep Fajr), then a day is
 * added when dayCounter is set.
 */
private Calendar getCalAlarm(String fajrTime,boolean dayCounter)
{
		utility.showLog("getCalAlarm(" + fajrTime+","+dayCounter + ")");
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
		// A 12-hour string such as "07:30 pm" becomes "19:30"; text that does not parse keeps only
		// what comes before the first whitespace, so a 24-hour "05:12" stays "05:12".
		try {
			Date d = dateFormat.parse(fajrTime);
			fajrTime = new SimpleDateFormat("HH:mm").format(d);
		} catch (Exception ee) {
			utility.printException(ee);
			fajrTime = fajrTime.split("\\s")[0];
		}
		
			utility.showLog("TimeFromDb:" + fajrTime);
			String[] temp = fajrTime.split(":");
			utility.showLog(temp[0] + ":" + temp[1]);
			int catIndex = dbHelper.getcatIndex(this.getReadOnlyDatabase());
			int minIndex = dbHelper.getminIndex(this.getReadOnlyDatabase());
			int timeF = dbHelper.getTimeFormat(this.getReadOnlyDatabase());
			
			// Parts that are not numbers become 0 instead of throwing.
			int h = NMFParent.getIntFromString(temp[0]);
			int m = NMFParent.getIntFromString(temp[1]);
			
			
			Calendar cal_alarm ;
			
			
			
			Date dat = new Date();
			cal_alarm = Calendar.getInstance();
			Calendar cal_now = Calendar.getInstance();
			cal_now.setTime(dat);
			cal_alarm.setTime(dat);
			
			
			cal_alarm.set(Calendar.HOUR_OF_DAY, h);
			cal_alarm.set(Calendar.MINUTE, m);
			cal_alarm.set(Calendar.SECOND, 0);//allways zero--
			
			// E.g. Fajr 05:12 with minIndex 10 gives 05:02 for catIndex 1 and 05:22 for catIndex
			// 2.
			switch (catIndex) {
			case 1://before
				cal_alarm.add(Calendar.MINUTE, -minIndex);
				break;
			case 2://after
				cal_alarm.add(Calendar.MINUTE, minIndex);
				break;
			case 3://sunrise
				String tempSunrise;
				int sunriseH;
				int sunriseM;
				// timeF 0 reads the stored sunrise as 24-hour "HH:mm"; otherwise the hour and
				// minute come from the text before the first space and are set through
				// Calendar.HOUR together with AM_PM.
				if (timeF == 0){
					utility.showLog("24 hours");
					//24 by system
					tempSunrise = dbHelper.getSunRise(this);
					temp = tempSunrise.split(":");
					
					 sunriseH = NMFParent.getIntFromString(temp[0]);
					 sunriseM = NMFParent.getIntFromString(temp[1]);
					
					cal_alarm.set(Calendar.HOUR_OF_DAY, sunriseH);
					cal_alarm.set(Calendar.MINUTE, sunriseM);
				} else {//12 
					utility.showLog("12 hours");
	
					tempSunrise = dbHelper.getSunRise(this);
					temp = tempSunrise.split("\\s")[0].split(":");
					
					 sunriseH = NMFParent.getIntFromString(temp[0]);
					 sunriseM = NMFParent.getIntFromString(temp[1]);
					
					cal_alarm.set(Calendar.HOUR, sunriseH);
					cal_alarm.set(Calendar.MINUTE, sunriseM);
					int toSet = temp[1].equalsIgnoreCase("pm") ? Calendar.PM : Calendar.AM;
						
					cal_alarm.set(Calendar.AM_PM, toSet);
				}
				utility.showLog("tempSunrise:"+ sunriseH + ":" + sunriseM);
				// In sunrise mode the alarm is minIndex minutes before sunrise, e.g. sunrise 06:40
				// with minIndex 30 gives 06:10.
				cal_alarm.add(Calendar.MINUTE, -minIndex);
				utility.showLog("tempSunrise:"+ sunriseH + ":" + sunriseM);
				break;
			default:
				break;
			}
			if (dayCounter) 
				cal_alarm.add(Calendar.DATE, 1);
			// A past moment moves to the next day: Fajr is recomputed for that date, and the
			// recursive call gets dayCounter true because it rebuilds the time on today's date and
			// must add the day itself. E.g. at 06:00 with Fajr at 05:12, the result falls tomorrow
			// at tomorrow's Fajr time.
			if (cal_alarm.before(cal_now)) {
					cal_alarm.add(Calendar.DATE, 1);
					fajrTime = getFreshFajrTime(cal_alarm , this.getApplicationContext());
					cal_alarm = getCalAlarm(fajrTime, true);
			}
			utility.showLog("CalNowAlarm:"+cal_alarm.getTimeInMillis() + ":"+ cal_now.getTimeInMillis());

			
			utility.showLog("End:getCalAlarm(" + fajrTime+","+dayCounter + ")");
	
			return cal_alarm;
	
}

	/**
	 * Schedules the next Fajr alarm from now, stores its formatted time through
	 * dbHelper.setFajrTimeAlarm, and registers the time-change receiver once so later clock
	 * changes reschedule it.
	 */
	protected void setAlarm() {
		if (!isReceiverRegistered){
			isReceiverRegistered = true;
			registerReceiver(m_timeChangedReceiver, timeTick);
		}
		
		
		Calendar cal = Calendar.getInstance();
		Calendar cal_alarm = getCalculatedFajrTime(cal, /*dayCounter*/ false);
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss aa");
		
		utility.showLog("Cal_: "+df.format(cal_alarm.getTime()));
		//set db alarm time
		dbHelper.setFajrTimeAlarm(getWriteOnlyDatabase(), df.format(cal_alarm.getTime()));
		
		
		
		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(this, AlarmReceiver.class);
	    // Extras do not take part in PendingIntent matching, so removeAlarm's intent carrying
	    // false still cancels this alarm.
	    intent.putExtra(getString(R.string.varDefault), true);
	    PendingIntent pi = PendingIntent.getBroadcast(this, 2, intent, 0);
	    
	    // AlarmManager.set replaces an earlier alarm with a matching PendingIntent, so repeated
	    // calls leave one Fajr alarm pending.
	    am.set(AlarmManager.RTC_WAKEUP, cal_alarm.getTimeInMillis(), pi);  //set the alarm    
	}
	/**
	 * dayAdd is passed through as getCalAlarm's dayCounter.
	 */
	private Calendar getCalculatedFajrTime(Calendar cal, boolean dayAdd) {
		String time = getFreshFajrTime(cal,this.getApplicationContext());
		return getCalAlarm(time,dayAdd);
	}
	protected void removeAlarm() {
		 // cancel any pending alarm
		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(this, AlarmReceiver.class);
	    intent.putExtra(getString(R.string.varDefault), false);
	    PendingIntent pi = PendingIntent.getBroadcast(this, 2, intent, 0);

	    try {
	    	am.cancel(pi);
	    	utility.showLog("canceled the alarm!");
	    } catch (Exception ex) {
			utility.showLog("AlarmManager update was not canceled. ");
			utility.printException(ex);
		}
	    // After cancelling, the string "null" is stored as the alarm time.
	    dbHelper.setFajrTimeAlarm(getWriteOnlyDatabase(), "null");
	    
	}

	//Azan

	private static MediaPlayer player = null; 
	
	/**
	 * True only when a player exists and reports playing; an exception from the player counts as
	 * not playing.
	 */
	protected static boolean isPlaying() {
		try {
			if (isAvailable()) 
				return player.isPlaying();
			else 
				utility.showLog("Player is null");
		} catch (Exception ee) {
			utility.printException(ee);
		}
		return false;
	}
	protected static boolean isAvailable() {
		boolean exists = false;
		try {
			if (player != null) exists = true;
		} catch (Exception ee) {utility.printException(ee);
		}
		return exists;
	}
	
	/**
	 * Set by pauseForCallRinging only when it actually paused the azan, so
	 * playForCallRejectOrFinish resumes only playback that a call interrupted.
	 */
	private static boolean isPauseForCall = false;
	public static void pauseForCallRinging(){
		if ( isPlaying()) {
			try {
				player.pause();
				isPauseForCall = true;
			} catch (Exception ee) {
				utility.printException(ee);
			}
		} else {
			isPauseForCall = false;
		}
	}
	
	public static void playForCallRejectOrFinish(){
		if (isAvailable()){
			try {
				if (isPauseForCall) 
					player.start();
				// The flag is cleared at every call end, so a later call end does not restart the
				// player.
				isPauseForCall = false;
			} catch (Exception ee) {
				utility.printException(ee);
			}
		}
		
	}
	

	/**
	 * Sets the music stream to the configured percentage of its maximum, as computed by
	 * getMaxVolume.
	 */
	public static void setMaxVolume(Context context){
		utility.showLog("setMaxVolume()");
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int settingMaxVolume = utility.getAlarmVolumeLevel(context);
		//upd by setting
		int volMax = getMaxVolume(audioMaxVolume, settingMaxVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volMax, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	public static int getMaxVolume(int audioMaxVolume, int settingMaxVolume){
		// Treats settingMaxVolume as a percentage, rounded; e.g. a maximum of 15 and a setting of 70
		// give 11.
		int volMax = (int)((audioMaxVolume * settingMaxVolume)/100.0+0.5);
		utility.showLog("Max Volume: " + volMax + " ; " + audioMaxVolume + " ; " + settingMaxVolume);
		return volMax;
	}
	
	/**
	 * Returns false and changes nothing while the azan is already playing; otherwise it sets the
	 * volume, routes audio to the speaker, loads the resource into a fresh looping player,
	 * requests focus, starts playback and returns true.
	 */
	protected boolean playAzan(int id) {
		boolean result = true;
		if (player!=null && player.isPlaying()){
			// if playing
			utility.showLog("Azan is paying");
			result = false;
		} else {
			//if not playing
			utility.showLog("playAzan:"+ id);
			
			AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			// The setting is divided by 6.666 and truncated, so 100 gives 15 and 50 gives 7.
			double vol = utility.getAlarmVolumeLevel(getApplicationContext()) / 6.666;
			// The current music volume is kept in volBack so releaseAudioFocus can restore it when
			// playback stops.
			volBack = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			showLog("restoredVolume: "+volBack);
			am.setStreamVolume(AudioManager.STREAM_MUSIC,(int) vol ,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			
			// releaseAudioFocus sets MODE_NORMAL and turns the speakerphone off again.
			am.setMode(AudioManager.MODE_IN_CALL);
			am.setSpeakerphoneOn(true);
			
			
			
			// A player paused for a call is let go before the new one takes its place.
			if (player != null)
				player.release();
			player = MediaPlayer.create(SystemTimeTickTock.this, id);
			// loop the azan until stopped
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					player.start();	
					utility.showLog("onCompletion");
				}
			});
			
			// Focus is requested as a transient gain on the music stream, and its result is
			// logged.
			reqAudioFocus();
			player.start();
		}
	return result;
	}
	private onAudioFocusChanges afChangeListener = new onAudioFocusChanges();
	protected void stopPlayer() {
		try {
		if (player != null) {
			utility.showLog("player is not null");
			// The completion listener is cleared first so the loop set up in playAzan cannot
			// restart the player while it is torn down.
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
			player=null;
			utility.showLog("player = null");
		}else {
			utility.showLog("player is null");
		}
		} catch (Exception ee) {
			utility.printException(ee);
		}
		// Set again after the catch so a failure in stop, reset or release still drops the
		// reference and the next playAzan creates a new player.
		player=null;
		
		// Runs even when no player existed, restoring volBack, normal mode and the speaker
		// setting.
		releaseAudioFocus();
	}

	/**
	 * Default used when releaseAudioFocus runs before any playAzan has saved the real volume.
	 */
	private static int volBack = 2; 
	/**
	 * Release the audio focus.
	 */
	private boolean releaseAudioFocus(){
		AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);   
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volBack, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	    showLog("restoredVolume1: "+volBack);
	    
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		
		int audioFocus = audioManager.abandonAudioFocus(afChangeListener);
	    // A result equal to AUDIOFOCUS_REQUEST_GRANTED or to AUDIOFOCUS_REQUEST_DELAYED counts as success.
	    return audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
	    		|| audioFocus == AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
	}
	/**
	 * Request the audio focus.
	 */
	private boolean reqAudioFocus(){
	    AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);   
		
		int audioFocus = audioManager.requestAudioFocus(afChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	    boolean result = audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
	    		|| audioFocus == AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
	    showLog("gotFocus:"+result);
	    return result;
	}
	
	/**
	 * Only logs focus changes; playback continues whatever focus is lost or gained.
	 */
	class onAudioFocusChanges implements AudioManager.OnAudioFocusChangeListener {

		@Override
	    public void onAudioFocusChange(int focusChange) {
	        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
	            showLog("AUDIOFOCUS_LOSS_TRANSIENT");
	        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
	            showLog("AUDIOFOCUS_GAIN");
	        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
	            showLog("AUDIOFOCUS_LOSS");
	        }
	    }
	}


	private void showLog(String msg){utility.showLog(msg);}
	@Override
		public void onDestroy() {
			super.onDestroy();
		}
	/**
	 * Each call opens a new dbHelper; these mirror NMFParent's helpers, since a Service is not
	 * that Activity subclass.
	 */
	private SQLiteDatabase getReadOnlyDatabase(){
			return new dbHelper(this).getReadableDatabase();
		}
	
	private SQLiteDatabase getWriteOnlyDatabase(){
		return new dbHelper(this).getWritableDatabase();
	}
	
	 
}
