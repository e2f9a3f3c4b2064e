package com.ixvivik.qihua.notification.screenpopup.popups;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ApprovalPopup {
    public static com.ixvivik.qihua.notification.screenpopup.popups.ApprovalPopup getInstance() { return null; }
    public void close() {  }
}
