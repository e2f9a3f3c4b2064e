package com.xiaomi.mipush.sdk;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class MiPushCommandMessage implements java.io.Serializable {
    public String getCommand() { return null; }
    public List<String> getCommandArguments() { return null; }
    public long getResultCode() { return 0; }
}
