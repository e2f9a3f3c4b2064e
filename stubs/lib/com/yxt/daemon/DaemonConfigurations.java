package com.yxt.daemon;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class DaemonConfigurations {
    public static class DaemonConfiguration { public DaemonConfiguration(String processName, String serviceCanonicalName, String receiverCanonicalName){} }
    public interface DaemonListener { void onPersistentStart(android.content.Context c); void onDaemonAssistantStart(android.content.Context c); void onWatchDaemonDaed(); }
    public DaemonConfigurations(com.yxt.daemon.DaemonConfigurations.DaemonConfiguration p0, com.yxt.daemon.DaemonConfigurations.DaemonConfiguration p1, com.yxt.daemon.DaemonConfigurations.DaemonListener p2) { }
}
