package com.ixvivik.qihua.notification.screenpopup.popups;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class RemindPopup {
    public static com.ixvivik.qihua.notification.screenpopup.popups.RemindPopup getInstance() { return null; }
    public void close() {  }
    public void next() {  }
}
