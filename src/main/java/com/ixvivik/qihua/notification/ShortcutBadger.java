package com.ixvivik.qihua.notification;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public final class ShortcutBadger {
    public static void applyCount(android.content.Context p0, int p1) {  }
}
