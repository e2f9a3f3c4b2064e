package com.ixvivik.qihua.setting.gesturelock;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class GesturePref {
    public static void clearGesture(android.content.Context p0) {  }
    public static boolean getBoolean(String p0, boolean p1) { return false; }
    public static String getGesturePassword(android.content.Context p0) { return null; }
    public static int getInt(String p0, int p1) { return 0; }
    public static void putBoolean(String p0, boolean p1) {  }
    public static void putInt(String p0, int p1) {  }
}
