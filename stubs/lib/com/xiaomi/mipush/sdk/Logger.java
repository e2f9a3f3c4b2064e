package com.xiaomi.mipush.sdk;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Logger {
    public static void setLogger(android.content.Context p0, com.xiaomi.channel.commonutils.logger.LoggerInterface p1) {  }
}
