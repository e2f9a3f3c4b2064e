package com.ixvivik.qihua.components.filechoose;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FileChildListAdapter extends android.widget.BaseAdapter {
    public int getCount() { return 0; }
    public Object getItem(int p) { return null; }
    public long getItemId(int p) { return 0; }
    public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g) { return null; }
    public FileChildListAdapter(android.content.Context p0, ArrayList<com.ixvivik.qihua.enty.Document> p1) { }
}
