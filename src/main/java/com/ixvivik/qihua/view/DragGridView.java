package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class DragGridView extends android.widget.GridView {
    public DragGridView(android.content.Context c) { super(c); }
    public DragGridView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface OnChanageListener { void onChange(int from, int to); }
    public void removeDragImage() {  }
    public void setOnChangeListener(com.ixvivik.qihua.view.DragGridView.OnChanageListener p0) {  }
    public void showAllItem() {  }
}
