package com.ixvivik.qihua.soft.collect;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class LruCacheUtil {
    public static com.ixvivik.qihua.soft.collect.LruCacheUtil getInstance() { return null; }
    public void addBitmapToCache(String p0, android.graphics.Bitmap p1) {  }
    public android.graphics.Bitmap getBitmapFromCache(String p0) { return null; }
}
