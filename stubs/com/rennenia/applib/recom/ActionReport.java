// Stand-in for the maker's report of user actions to its recommendation server: no server can be
// had here; the report is only logged.
package com.rennenia.applib.recom;

import android.content.Context;
import android.util.Log;

public class ActionReport {

	public ActionReport(Context context) {
	}

	public void send() {
		Log.d("ActionReport", "send");
	}
}
