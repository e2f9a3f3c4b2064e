package com.umeng.analytics;

import java.util.*;

// SKELETON: umeng analytics
public class MobclickAgent {
    public static void updateOnlineConfig(android.content.Context c) { }
    public static void onError(android.content.Context c) { }
    public static void onResume(android.content.Context c) { }
    public static void onPause(android.content.Context c) { }
}
