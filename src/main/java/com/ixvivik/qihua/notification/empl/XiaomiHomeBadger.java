package com.ixvivik.qihua.notification.empl;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class XiaomiHomeBadger {
    public static void xiaoMiBadge(android.app.Notification p0, int p1) {  }
}
