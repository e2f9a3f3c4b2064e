package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ScreenManager {
    public static com.ixvivik.qihua.utils.ScreenManager getScreenManager() { return null; }
    public android.app.Activity currentActivity() { return null; }
    public android.app.Activity getActivity(Class<?> p0) { return null; }
    public void popActivity(android.app.Activity p0) {  }
    public void popActivity(Class<?> p0) {  }
    public void popAllActivityExceptOne(Class<?> p0) {  }
    public void popAllScreenNoticeActivity() {  }
    public void pushActivity(android.app.Activity p0) {  }
}
