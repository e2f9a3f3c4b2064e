package com.ixvivik.qihua.dialog;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class PermissionSetDialog extends android.app.Dialog {
    public PermissionSetDialog(android.content.Context p0, String p1) { super(p0); }
    public void setSystemAlertType() {  }
}
