package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class BitmapUtils {
    public static void getThumbUploadPath(String p0, String p1, int p2) {  }
    public static void saveBitmap(android.graphics.Bitmap p0, String p1) {  }
}
