package com.ixvivik.qihua.message;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class MessageListAdapter extends android.widget.BaseAdapter {
    public int getCount() { return 0; }
    public Object getItem(int p) { return null; }
    public long getItemId(int p) { return 0; }
    public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g) { return null; }
    public MessageListAdapter(ArrayList<com.ixvivik.qihua.enty.Message> p0, com.ixvivik.qihua.jni.QihuaJni p1, android.content.Context p2) { }
    public void setPcLogin(boolean p0) {  }
}
