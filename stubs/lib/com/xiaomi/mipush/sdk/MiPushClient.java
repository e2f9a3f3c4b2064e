package com.xiaomi.mipush.sdk;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public abstract class MiPushClient {
    public static void registerPush(android.content.Context p0, String p1, String p2) {  }
}
