package com.ixvivik.qihua.setting.gesturelock;

import android.content.Context;

import com.ixvivik.qihua.utils.PreferenceHelper;

/**
 * Preferences of the wake protection: the lock flags, counters and the drawn gesture, kept in the
 * application's default preferences through PreferenceHelper. The gesture is stored as the
 * Arrays.toString text of its cells, the form ResetGestureAuthActivity compares with.
 */
public class GesturePref extends PreferenceHelper {

    private static final String KEY_GESTURE_PASSWORD = "gesturePassword";

    /** The stored gesture, or "" when none is set. */
    public static String getGesturePassword(Context context) {
        return getString(KEY_GESTURE_PASSWORD, "");
    }

    public static void setGesturePassword(Context context, String gesture) {
        putString(KEY_GESTURE_PASSWORD, gesture);
    }

    public static void clearGesture(Context context) {
        remove(KEY_GESTURE_PASSWORD);
    }
}
