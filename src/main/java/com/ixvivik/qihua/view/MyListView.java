package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class MyListView extends android.widget.ListView {
    public MyListView(android.content.Context c) { super(c); }
    public MyListView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
