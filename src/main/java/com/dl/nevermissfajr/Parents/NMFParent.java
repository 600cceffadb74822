/*
 * An abstract Activity base that activates Facebook app-event logging on each resume and offers
 * shared helpers. Activation failures, Errors included, are only logged, so onResume still
 * completes. The helpers inflate layouts, open databases through a new dbHelper on each call, wrap
 * a view in an AlertDialog, and parse numbers with 0 as the fallback. showProcessDialog and
 * hideProcessDialog share one progress dialog held in the static utility.universalDialog, so
 * showing a dialog dismisses the previous one first.
 */
package com.dl.nevermissfajr.Parents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.R;
import com.dl.nevermissfajr.Utility.utility;
import com.facebook.AppEventsLogger;

public abstract class NMFParent extends Activity {
	private String TAG = "AM"; 

	@Override
	protected void onResume() {
		super.onResume();
		try {
			AppEventsLogger.activateApp(getApplicationContext(),getString(R.string.applicationId));
		} catch (Exception ee) {
			utility.printException(ee);
		} catch (Error ee) {
			utility.printException(ee);
		}
	}
	protected void setLogTag(String tag) {
		TAG = tag;
	}
	protected void showLog(String msg){
		utility.showLog(msg);
	}
	public View getInflatedView(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(layoutId, null);
	}
	public SQLiteDatabase getReadOnlyDatabase(){
		return new dbHelper(this).getReadableDatabase();
	}
	public SQLiteDatabase getWriteOnlyDatabase(){
		return new dbHelper(this).getWritableDatabase();
	}
	public Dialog getDialogBox(View v){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(v);
		return b.create();
	}
	/**
	 * Returns 0 for null or non-numeric text, e.g. "12a" gives 0, and only logs the exception;
	 * SystemTimeTickTock calls it statically.
	 */
	public static int getIntFromString(String val){
		int tempInt=0; 
		try{
			tempInt = Integer.parseInt(val);
		}catch(Exception ee){
			utility.printException(ee);
		}
		return tempInt;
	}
	public double getDoubleFromString(String val){
		double value=0; 
		try{
			value = Double.parseDouble(val);
		}catch(Exception ee){
			utility.printException(ee);
		}
		return value;
	}
	public void showProcessDialog(){
		hideProcessDialog();
		
		View v = this.getInflatedView(R.layout.progress_dialog);
		
		utility.universalDialog = this.getDialogBox(v);
		if (utility.universalDialog!=null){
			utility.universalDialog.show();
		}
	}
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	/**
	 * Hides, dismisses and clears the shared dialog; if any step throws, the reference is still
	 * cleared, so the next show starts fresh.
	 */
	public void hideProcessDialog(){
		try {
			if (utility.universalDialog != null) {
				if (utility.universalDialog.isShowing()) {
					utility.universalDialog.hide();
				}
				utility.universalDialog.dismiss();
				utility.universalDialog=null;
			}
		} catch (Exception ee) {

			utility.printException(ee);
			utility.universalDialog=null;
		}
	}
}
