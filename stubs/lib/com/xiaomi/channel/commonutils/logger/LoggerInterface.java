package com.xiaomi.channel.commonutils.logger;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface LoggerInterface {
    void setTag(String tag);
    void log(String content, Throwable t);
    void log(String content);
}
