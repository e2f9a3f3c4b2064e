package com.ixvivik.qihua.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service of the ":daemonprocess" side of the keep-alive pair. It does no work of its own; it
 * keeps the daemon process alive.
 */
public class Service2 extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
