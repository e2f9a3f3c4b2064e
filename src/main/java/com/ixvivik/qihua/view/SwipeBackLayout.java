package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class SwipeBackLayout extends android.widget.FrameLayout {
    public SwipeBackLayout(android.content.Context c) { super(c); }
    public SwipeBackLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void attachToActivity(android.app.Activity p0) {  }
    public void setEnableGesture(boolean p0) {  }
}
