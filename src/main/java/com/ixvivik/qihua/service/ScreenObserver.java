package com.ixvivik.qihua.service;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ScreenObserver {
    public interface ScreenStateListener { void onScreenOn(); void onScreenOff(); }
    public ScreenObserver(android.content.Context p0) { }
    public void requestScreenStateUpdate(com.ixvivik.qihua.service.ScreenObserver.ScreenStateListener p0) {  }
    public void stopScreenStateUpdate() {  }
}
