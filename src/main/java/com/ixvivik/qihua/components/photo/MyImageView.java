package com.ixvivik.qihua.components.photo;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class MyImageView extends android.widget.ImageView {
    public MyImageView(android.content.Context c) { super(c); }
    public MyImageView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface OnMeasureListener { void onMeasureSize(int width, int height); }
    public void setOnMeasureListener(com.ixvivik.qihua.components.photo.MyImageView.OnMeasureListener p0) {  }
}
