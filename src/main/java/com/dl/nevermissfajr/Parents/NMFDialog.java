/*
 * A DialogFragment that adds no behaviour of its own: onCreateDialog returns the superclass dialog
 * unchanged.
 */
package com.dl.nevermissfajr.Parents;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class NMFDialog extends DialogFragment {

	public NMFDialog() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		return super.onCreateDialog(savedInstanceState);
		
	}

}
