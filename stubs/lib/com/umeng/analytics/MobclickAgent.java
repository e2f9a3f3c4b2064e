// Stand-in for the UMeng analytics SDK (com.umeng.analytics): plain no-ops, nothing is collected
// or sent; only the members this app calls.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
