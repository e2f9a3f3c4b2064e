package com.ixvivik.qihua.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * InputMethodManager keeps the last focused views in its fields, which holds a destroyed activity
 * in memory. Clears those that still point into the given context.
 */
public class IMMLeaks {

	private static final String[] FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

	public static void fixInputMethodManagerLeak(Context context) {
		if (context == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		for (String name : FIELDS) {
			try {
				Field field = InputMethodManager.class.getDeclaredField(name);
				field.setAccessible(true);
				Object value = field.get(imm);
				if (value instanceof View && ((View) value).getContext() == context) {
					field.set(imm, null);
				}
			} catch (Throwable t) {
				// the field is not there on this Android version
			}
		}
	}
}
