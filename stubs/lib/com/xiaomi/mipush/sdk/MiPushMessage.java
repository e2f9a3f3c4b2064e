package com.xiaomi.mipush.sdk;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class MiPushMessage implements java.io.Serializable {
    public String getAlias() { return null; }
    public String getContent() { return null; }
    public String getTopic() { return null; }
    public String getUserAccount() { return null; }
}
