// Stand-in for the UMeng common SDK (com.umeng.commonsdk): plain no-ops, nothing is collected or
// sent; only the members this app calls.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

	public static final int DEVICE_TYPE_PHONE = 1;

	public static void init(Context context, int deviceType, String pushSecret) {
	}

	public static void setLogEnabled(boolean enabled) {
	}
}
