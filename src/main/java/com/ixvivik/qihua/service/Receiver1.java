package com.ixvivik.qihua.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the main process in the keep-alive pair (QIhuaAPP.getDaemonConfigurations): the
 * daemon side calls it when the main process has to come back, and it restarts MyService.
 */
public class Receiver1 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, MyService.class));
	}
}
