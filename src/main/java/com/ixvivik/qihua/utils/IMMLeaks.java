package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class IMMLeaks {
    public static void fixInputMethodManagerLeak(android.content.Context p0) {  }
}
