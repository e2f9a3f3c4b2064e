package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class AppIconNumUtils {
    public static void hineNum(android.content.Context p0) {  }
}
