package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class VolumnView extends android.view.View {
    public VolumnView(android.content.Context c) { super(c); }
    public VolumnView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void setProgress(float p0) {  }
}
