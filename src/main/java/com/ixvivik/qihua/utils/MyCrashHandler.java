package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class MyCrashHandler implements java.lang.Thread.UncaughtExceptionHandler {
    public void uncaughtException(Thread t, Throwable e) {  }
    public static com.ixvivik.qihua.utils.MyCrashHandler getInstance() { return null; }
    public void init(android.content.Context p0) {  }
}
