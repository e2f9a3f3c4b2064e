// Stand-in for the Mi Push SDK (com.xiaomi.mipush.sdk): there is no push service here, so
// registering does nothing and no registration result comes back; only the members this app
// calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public abstract class MiPushClient {

	public static void registerPush(Context context, String appID, String appToken) {
	}
}
