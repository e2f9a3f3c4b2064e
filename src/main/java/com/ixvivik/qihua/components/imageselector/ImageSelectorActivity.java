package com.ixvivik.qihua.components.imageselector;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ImageSelectorActivity extends android.app.Activity {
    public static void openActivity(android.app.Activity p0, int p1, boolean p2, int p3) {  }
}
