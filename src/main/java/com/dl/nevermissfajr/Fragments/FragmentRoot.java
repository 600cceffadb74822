/*
 * Base fragment that gives subclasses shared helpers: new database handles from dbHelper, layout
 * inflation, a non-cancelable dialog, and a progress dialog kept in the static
 * utility.universalDialog field. showProcessDialog first hides any dialog already held in that
 * field, then creates and shows a new one. This keeps a single tracked progress dialog across all
 * fragments that use the field. hideProcessDialog dismisses that dialog and clears the field.
 */
package com.dl.nevermissfajr.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.R;
import com.dl.nevermissfajr.Utility.utility;

public class FragmentRoot extends Fragment implements View.OnClickListener {

	public FragmentRoot() {
		super();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Each call builds a new dbHelper, so every call returns its own database object.
	 */
	public SQLiteDatabase getReadOnlyDatabase() {
		return new dbHelper(getActivity()).getReadableDatabase();
	}

	public SQLiteDatabase getWriteOnlyDatabase() {
		return new dbHelper(getActivity()).getWritableDatabase();
	}

	protected void showLog(String msg) {
		utility.showLog(msg);
	}

	public View getInflatedView(int layout) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root layout parameters are not applied.
		return inflater.inflate(layout, null);
	}

	public Dialog getDialogBox(View view) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setView(view);
		// The back button cannot close it; the caller has to dismiss it.
		b.setCancelable(false);
		return b.create();
	}

	public void showProcessDialog() {
		hideProcessDialog();
		View v = getInflatedView(R.layout.progress_dialog);
		utility.universalDialog = getDialogBox(v);
		if (utility.universalDialog != null)
			utility.universalDialog.show();
	}

	public void hideProcessDialog() {
		try {
			if (utility.universalDialog != null) {
				if (utility.universalDialog.isShowing())
					utility.universalDialog.hide();
				utility.universalDialog.dismiss();
				utility.universalDialog = null;
			}
		} catch (Exception e) {
			utility.printException(e);
			// The field is cleared even when dismissal throws, so the next showProcessDialog
			// starts without a stale dialog.
			utility.universalDialog = null;
		}
	}
}
