// Stand-in for the maker's analytics tracker: no analytics service can be had here; what it would
// send is only logged.
package com.rennenia.applib.logic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLibTracker {

	private static final String TAG = "AppLibTracker";
	private static AppLibTracker instance;

	public static AppLibTracker getInstance(Context context) {
		if (instance == null)
			instance = new AppLibTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void send(String category, String action, String label, long value) {
		Log.d(TAG, category + " " + action + " " + label + " " + value);
	}
}
