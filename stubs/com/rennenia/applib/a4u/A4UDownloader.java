// Stand-in for the maker's "apps for you" update service: no server can be had here, so the
// service stops at once.
package com.rennenia.applib.a4u;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class A4UDownloader extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
