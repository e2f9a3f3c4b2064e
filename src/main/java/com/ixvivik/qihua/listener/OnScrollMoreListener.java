package com.ixvivik.qihua.listener;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class OnScrollMoreListener implements android.widget.AbsListView.OnScrollListener {
    public interface OnLoadMoreListener { void onLoadMore(android.widget.AbsListView view); }
    public void onScrollStateChanged(android.widget.AbsListView v, int s) {  }
    public void onScroll(android.widget.AbsListView v, int a, int b, int c) {  }
    public OnScrollMoreListener(android.content.Context p0) { }
    public void setLoadingMore(boolean p0) {  }
}
