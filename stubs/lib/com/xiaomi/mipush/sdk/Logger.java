// Stand-in for the Mi Push SDK (com.xiaomi.mipush.sdk): there is no push service here, so the SDK
// writes no log and the logger is not called; only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	public static void setLogger(Context context, LoggerInterface logger) {
	}
}
