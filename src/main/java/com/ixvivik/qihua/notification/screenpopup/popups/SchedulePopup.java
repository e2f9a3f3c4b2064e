package com.ixvivik.qihua.notification.screenpopup.popups;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class SchedulePopup {
    public static com.ixvivik.qihua.notification.screenpopup.popups.SchedulePopup getInstance() { return null; }
    public void close() {  }
}
