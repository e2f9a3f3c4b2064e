package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class EnvironmentStateUtils {
    public static java.io.File getExternalStorageDirectory() { return null; }
}
