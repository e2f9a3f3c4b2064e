package com.ixvivik.qihua.components.photo;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class NativeImageLoader {
    public interface NativeImageCallBack { void onImageLoader(android.graphics.Bitmap bitmap, String path); }
    public static com.ixvivik.qihua.components.photo.NativeImageLoader getInstance() { return null; }
    public android.graphics.Bitmap loadNativeImage(String p0, android.graphics.Point p1, com.ixvivik.qihua.components.photo.NativeImageLoader.NativeImageCallBack p2) { return null; }
}
