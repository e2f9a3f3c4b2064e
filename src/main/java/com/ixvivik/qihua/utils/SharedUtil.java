package com.ixvivik.qihua.utils;

import android.content.Context;

/**
 * Instance-style face of PreferenceHelper: the same default preferences of the application.
 * Missing keys read as false, 0 and "". The preferences are reached through the application, so
 * it may be created before an activity's context is attached (StartPageActivity builds one in its
 * constructor).
 */
public class SharedUtil {

	public SharedUtil(Context context) {
	}

	public void saveStringValue(String key, String value) {
		PreferenceHelper.putString(key, value);
	}

	public String getStringValueByKey(String key) {
		return PreferenceHelper.getString(key, "");
	}

	public void saveIntValue(String key, int value) {
		PreferenceHelper.putInt(key, value);
	}

	public int getIntValueByKey(String key) {
		return PreferenceHelper.getInt(key, 0);
	}

	public void saveBooleanValue(String key, boolean value) {
		PreferenceHelper.putBoolean(key, value);
	}

	public boolean getBooleanValueByKey(String key) {
		return PreferenceHelper.getBoolean(key, false);
	}

	public void removeSharePreferences(String key) {
		PreferenceHelper.remove(key);
	}
}
