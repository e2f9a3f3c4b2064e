package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Instance-style SharedPreferences helper over one private file. The preferences are looked up on
 * each call, so it may be created before the context is attached (StartPageActivity builds one in
 * its constructor). Missing keys read as false, 0 and "".
 */
public class SharedUtil {

	private static final String SHARED_NAME = "qihua_shared";

	private Context context;

	public SharedUtil(Context context) {
		this.context = context;
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	public void saveStringValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public String getStringValueByKey(String key) {
		return getPreferences().getString(key, "");
	}

	public void saveIntValue(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public int getIntValueByKey(String key) {
		return getPreferences().getInt(key, 0);
	}

	public void saveBooleanValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public boolean getBooleanValueByKey(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public void removeSharePreferences(String key) {
		getPreferences().edit().remove(key).commit();
	}
}
