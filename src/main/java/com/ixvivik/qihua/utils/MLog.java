package com.ixvivik.qihua.utils;

import android.util.Log;

/**
 * Log.i wrapper used throughout the app.
 */
public class MLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
