/*
 * Turns the system screen broadcasts into two listener calls. requestScreenStateUpdate stores the
 * listener and registers one receiver for SCREEN_ON, SCREEN_OFF and USER_PRESENT.
 * stopScreenStateUpdate unregisters that receiver and drops the listener, so each request is meant
 * to be paired with one stop on the same context.
 */
package com.ixvivik.qihua.service;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the screen: onScreenOff when it goes off; onScreenOn when the user unlocks it
 * (USER_PRESENT), or when it comes on without a lock screen.
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private Context context;
	private ScreenBroadcastReceiver screenReceiver;
	private ScreenStateListener screenStateListener;

	public ScreenObserver(Context context) {
		this.context = context;
		screenReceiver = new ScreenBroadcastReceiver();
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		screenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		context.unregisterReceiver(screenReceiver);
		screenStateListener = null;
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts that still arrive after stopScreenStateUpdate has cleared the
			// listener.
			if (screenStateListener == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				screenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// A SCREEN_ON while the keyguard is still locked is skipped, because USER_PRESENT
				// reports the screen once the user unlocks it. A missing KeyguardManager counts as
				// unlocked.
				KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
					screenStateListener.onScreenOn();
				}
			}
		}
	}
}
