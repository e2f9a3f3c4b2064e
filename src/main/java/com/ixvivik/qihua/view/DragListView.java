package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class DragListView extends android.widget.ListView {
    public DragListView(android.content.Context c) { super(c); }
    public DragListView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface onRefreshAndLoadMoreListener { void onRefresh(); void onLoadMore(); }
    public void completeLoadMore() {  }
    public void completeRefresh() {  }
    public void setOnRefreshAndLoadMoreListener(com.ixvivik.qihua.view.DragListView.onRefreshAndLoadMoreListener p0) {  }
    public void setRefreshableAndLoadMoreable(boolean p0, boolean p1) {  }
}
