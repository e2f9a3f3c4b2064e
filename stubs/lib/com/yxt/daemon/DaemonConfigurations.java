// Stand-in for the com.yxt.daemon process keep-alive library: the configuration of the two
// processes (persistent and daemon-assistant) and the listener; only the members this app calls.
package com.yxt.daemon;

import android.content.Context;

public class DaemonConfigurations {

	public final DaemonConfiguration PERSISTENT_CONFIG;
	public final DaemonConfiguration DAEMON_ASSISTANT_CONFIG;
	public final DaemonListener LISTENER;

	public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
			DaemonListener listener) {
		this.PERSISTENT_CONFIG = persistentConfig;
		this.DAEMON_ASSISTANT_CONFIG = daemonAssistantConfig;
		this.LISTENER = listener;
	}

	/**
	 * One side of the pair: the process name and the service and receiver that run in it.
	 */
	public static class DaemonConfiguration {

		public final String PROCESS_NAME;
		public final String SERVICE_NAME;
		public final String RECEIVER_NAME;

		public DaemonConfiguration(String processName, String serviceCanonicalName, String receiverCanonicalName) {
			this.PROCESS_NAME = processName;
			this.SERVICE_NAME = serviceCanonicalName;
			this.RECEIVER_NAME = receiverCanonicalName;
		}
	}

	public interface DaemonListener {
		void onPersistentStart(Context context);

		void onDaemonAssistantStart(Context context);

		void onWatchDaemonDaed();
	}
}
