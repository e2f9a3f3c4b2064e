package com.huawei.push;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class HuaweiPushUtil {
    public static com.huawei.push.HuaweiPushUtil getInstance() { return null; }
    public void init(android.content.Context p0) {  }
    public void setTags(android.content.Context p0, com.ixvivik.qihua.jni.QihuaJni p1) {  }
}
