package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's analytics logger, which is not rebuilt here: NMFParent reports
 * each activation through it, and this stand-in records nothing and sends nothing.
 */
public class AppEventsLogger {

	/**
	 * The applicationId argument is ignored here, whereas the Facebook SDK uses it to credit the
	 * activation event to that Facebook app.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
