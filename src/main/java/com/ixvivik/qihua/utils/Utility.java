package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Utility {
    public static String addTimestampToPath(String p0) { return null; }
    public static String CreatSdcard() { return null; }
    public static int dip2px(android.content.Context p0, int p1) { return 0; }
    public static int dip2px(android.content.Context p0, float p1) { return 0; }
    public static String formatChatTime(long p0, long p1) { return null; }
    public static String formatDate(long p0, String p1) { return null; }
    public static String formatDuration(int p0) { return null; }
    public static String formatThemeSize(long p0) { return null; }
    public static String formatThemeSize(Integer p0) { return null; }
    public static String getRealPathFromUri(android.content.Context p0, android.net.Uri p1) { return null; }
    public static boolean isDateAvailable(String p0) { return false; }
    public static boolean isEnd(String p0) { return false; }
    public static int isNetworkAvailable(android.content.Context p0) { return 0; }
    public static boolean isRunningForeground(android.content.Context p0) { return false; }
    public static void OpenFile(String p0, android.content.Context p1) {  }
    public static String secToTime(int p0) { return null; }
    public static void setFujianIcon(android.widget.ImageView p0, String p1) {  }
    public static void showToast(android.content.Context p0, String p1, int p2) {  }
}
