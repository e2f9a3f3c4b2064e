package com.ixvivik.qihua.dialog;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class GroupNoticeDialog extends android.app.Dialog {
    public GroupNoticeDialog(android.content.Context p0, int p1, int p2, int p3, String p4, String p5, String p6) { super(p0); }
    public void resetView(android.content.Context p0, int p1, int p2, int p3, String p4, String p5, String p6) {  }
}
