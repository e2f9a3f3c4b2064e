package com.ixvivik.qihua.components.photo;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class GroupAdapter extends android.widget.BaseAdapter {
    public int getCount() { return 0; }
    public Object getItem(int p) { return null; }
    public long getItemId(int p) { return 0; }
    public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g) { return null; }
    public GroupAdapter(android.content.Context p0, List<com.ixvivik.qihua.components.photo.ImageBean> p1, android.widget.ListView p2) { }
}
