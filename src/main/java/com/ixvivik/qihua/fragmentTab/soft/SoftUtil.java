package com.ixvivik.qihua.fragmentTab.soft;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class SoftUtil {
    public static com.ixvivik.qihua.fragmentTab.soft.SoftUtil getInstance() { return null; }
    public List<com.ixvivik.qihua.fragmentTab.soft.SoftBean> getSoftBeans() { return null; }
    public void saveSoft(android.content.Context p0, List<com.ixvivik.qihua.fragmentTab.soft.SoftBean> p1) {  }
}
