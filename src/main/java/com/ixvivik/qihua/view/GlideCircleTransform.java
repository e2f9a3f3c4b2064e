package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class GlideCircleTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    protected android.graphics.Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, android.graphics.Bitmap toTransform, int outWidth, int outHeight) { return null; }
    public String getId() { return null; }
    public GlideCircleTransform(android.content.Context p0) { super(p0); }
}
