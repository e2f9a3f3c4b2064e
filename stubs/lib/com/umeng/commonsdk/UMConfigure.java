package com.umeng.commonsdk;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class UMConfigure {
    public static int DEVICE_TYPE_PHONE;
    public static void init(android.content.Context p0, int p1, String p2) {  }
    public static void setLogEnabled(boolean p0) {  }
}
