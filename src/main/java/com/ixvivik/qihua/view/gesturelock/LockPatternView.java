package com.ixvivik.qihua.view.gesturelock;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class LockPatternView extends android.view.View {
    public LockPatternView(android.content.Context c) { super(c); }
    public LockPatternView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface OnPatternListener { void onPatternStart(); void onPatternCleared(); void onPatternCellAdded(java.util.List<Cell> pattern); void onPatternDetected(java.util.List<Cell> pattern); }
    public static class Cell { }
    public enum DisplayMode { Correct, Animate, Wrong }
    public void clearPattern() {  }
    public void setDisplayMode(com.ixvivik.qihua.view.gesturelock.LockPatternView.DisplayMode p0) {  }
    public void setOnPatternListener(android.content.Context p0) {  }
}
