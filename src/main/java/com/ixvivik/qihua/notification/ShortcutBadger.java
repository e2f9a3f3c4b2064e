package com.ixvivik.qihua.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the unread count on the launcher icon (0 hides it) through the badge broadcast that
 * launchers listen to. Launchers that do not support it ignore the broadcast.
 */
public final class ShortcutBadger {

	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	private ShortcutBadger() {
	}

	public static void applyCount(Context context, int badgeCount) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null || launchIntent.getComponent() == null) {
			return;
		}
		ComponentName component = launchIntent.getComponent();
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count", badgeCount);
		intent.putExtra("badge_count_package_name", component.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(intent);
	}
}
