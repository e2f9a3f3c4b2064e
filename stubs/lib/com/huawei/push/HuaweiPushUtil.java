// Stand-in for the app's helper around the Huawei push SDK (com.huawei.push): there is no push
// service here, so connecting and setting the tags do nothing; only the members this app calls.
package com.huawei.push;

import android.content.Context;

import com.ixvivik.qihua.jni.QihuaJni;

public class HuaweiPushUtil {

	private static HuaweiPushUtil instance;

	public static synchronized HuaweiPushUtil getInstance() {
		if (instance == null) {
			instance = new HuaweiPushUtil();
		}
		return instance;
	}

	public void init(Context context) {
	}

	public void setTags(Context context, QihuaJni qihuaJni) {
	}
}
