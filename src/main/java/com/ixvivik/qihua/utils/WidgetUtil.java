/*
 * Converts dp and sp sizes to whole pixels; dp goes through Utility.dip2px, while sp is multiplied
 * by the display's scaledDensity and rounded to nearest.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;

public class WidgetUtil {

	public static int Dp2Px(Context context, float dp) {
		return Utility.dip2px(context, dp);
	}

	public static int Dp2Px(Context context, int dp) {
		return Utility.dip2px(context, dp);
	}

	public static int sp2px(Context context, int sp) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * fontScale + 0.5f);
	}
}
