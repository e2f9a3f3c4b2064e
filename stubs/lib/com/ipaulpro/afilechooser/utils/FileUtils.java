package com.ipaulpro.afilechooser.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FileUtils {
    public static String getPath(android.content.Context p0, android.net.Uri p1) { return null; }
}
