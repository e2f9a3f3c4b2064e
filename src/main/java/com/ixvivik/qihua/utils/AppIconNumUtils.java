package com.ixvivik.qihua.utils;

import android.content.Context;

import com.ixvivik.qihua.notification.ShortcutBadger;

/**
 * Hides the unread count on the launcher icon.
 */
public class AppIconNumUtils {

	public static void hineNum(Context context) {
		ShortcutBadger.applyCount(context, 0);
	}
}
