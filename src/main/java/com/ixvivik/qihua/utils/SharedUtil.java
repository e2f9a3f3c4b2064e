package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class SharedUtil {
    public SharedUtil(android.content.Context p0) { }
    public boolean getBooleanValueByKey(String p0) { return false; }
    public int getIntValueByKey(String p0) { return 0; }
    public String getStringValueByKey(String p0) { return null; }
    public void removeSharePreferences(String p0) {  }
    public void saveBooleanValue(String p0, boolean p1) {  }
    public void saveIntValue(String p0, int p1) {  }
    public void saveStringValue(String p0, String p1) {  }
}
