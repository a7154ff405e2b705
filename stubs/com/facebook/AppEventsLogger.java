package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook's app event logger: the ad service is not on this machine, so the
 * calls only log what they are given.
 */
public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";
	private final String applicationId;

	private AppEventsLogger(String applicationId) {
		this.applicationId = applicationId;
	}

	public static void activateApp(Context context, String applicationId) {
		Log.d(TAG, "activateApp " + applicationId);
	}

	public static AppEventsLogger newLogger(Context context, String applicationId) {
		return new AppEventsLogger(applicationId);
	}

	public void logEvent(String eventName) {
		Log.d(TAG, applicationId + " logEvent " + eventName);
	}
}
