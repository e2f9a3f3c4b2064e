// Stand-in for the com.yxt.daemon process keep-alive library: an Application base that calls the
// daemon hooks in order (attachBaseContext -> attachBaseContextByDaemon, then
// getDaemonConfigurations) and whose startRun starts the configured persistent service. No
// second process is forked and nothing watches the processes; only the members this app calls.
package com.yxt.daemon;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public abstract class BaseApplication extends Application {

	private final boolean startOnAttach;
	private DaemonConfigurations configurations;

	/**
	 * @param startOnAttach whether the daemon starts as soon as the application is attached;
	 *                      otherwise the app calls startRun itself.
	 */
	public BaseApplication(boolean startOnAttach) {
		this.startOnAttach = startOnAttach;
	}

	@Override
	protected final void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		attachBaseContextByDaemon(base);
		configurations = getDaemonConfigurations();
		if (startOnAttach) {
			startRun(base, 0);
		}
	}

	/**
	 * The app's part of attachBaseContext.
	 */
	public void attachBaseContextByDaemon(Context base) {
	}

	protected abstract DaemonConfigurations getDaemonConfigurations();

	/**
	 * Starts the persistent service of the configuration and tells the listener.
	 */
	public void startRun(Context context, int type) {
		if (configurations == null || configurations.PERSISTENT_CONFIG == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(context, configurations.PERSISTENT_CONFIG.SERVICE_NAME);
		context.startService(intent);
		if (configurations.LISTENER != null) {
			configurations.LISTENER.onPersistentStart(context);
		}
	}
}
