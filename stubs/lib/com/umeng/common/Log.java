package com.umeng.common;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Log {
    public static void d(String p0, String p1) {  }
}
