package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class DataTools {
    public static int dip2px(android.content.Context p0, float p1) { return 0; }
}
