package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class KeyboardLayout extends android.widget.RelativeLayout {
    public KeyboardLayout(android.content.Context c) { super(c); }
    public KeyboardLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface onKybdsChangeListener { void onKeyBoardStateChange(int state); }
    public void setOnkbdStateListener(com.ixvivik.qihua.view.KeyboardLayout.onKybdsChangeListener p0) {  }
}
