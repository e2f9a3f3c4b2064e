package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ProgressWheel extends android.view.View {
    public ProgressWheel(android.content.Context c) { super(c); }
    public ProgressWheel(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void setProgress(int p0) {  }
}
