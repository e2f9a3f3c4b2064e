/*
 * Converts dp values, float or int, to pixels; both overloads delegate to Utility.dip2px.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;

public class UnitConversionUtils {

	public static int dip2px(Context context, float dpValue) {
		return Utility.dip2px(context, dpValue);
	}

	public static int dip2px(Context context, int dpValue) {
		return Utility.dip2px(context, dpValue);
	}
}
