package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ImageLoaderUtils {
    public static com.ixvivik.qihua.utils.ImageLoaderUtils getinstance(android.content.Context p0) { return null; }
    public void getImage(android.widget.ImageView p0, String p1, int p2) {  }
}
