package com.ixvivik.qihua.notification.empl;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI shows the launcher badge from the notification itself: the count goes into the
 * notification's extraNotification before it is posted. Other systems have no such field, and the
 * notification is left as it is.
 */
public class XiaomiHomeBadger {

	public static void xiaoMiBadge(Notification notification, int count) {
		try {
			Field field = notification.getClass().getDeclaredField("extraNotification");
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
			method.invoke(extraNotification, count);
		} catch (Exception e) {
			// not MIUI
		}
	}
}
