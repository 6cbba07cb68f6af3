package com.zenrerel.taoren;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Daemon service running in the ":YLR" process. SplashScreen starts it, and LovesService starts
 * it again when that process is not running. It only stays alive: the system restarts it after
 * it is killed.
 */
public class LService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
