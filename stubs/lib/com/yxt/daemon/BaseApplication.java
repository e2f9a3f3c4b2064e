package com.yxt.daemon;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public abstract class BaseApplication extends android.app.Application {
    protected abstract DaemonConfigurations getDaemonConfigurations();
    public void attachBaseContextByDaemon(android.content.Context base) {  }
    public BaseApplication(boolean p0) { }
    public void startRun(android.content.Context p0, int p1) {  }
}
