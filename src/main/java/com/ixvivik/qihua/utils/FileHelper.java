package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FileHelper {
    public static boolean checkFileExists(String p0) { return false; }
    public static void copyFile(String p0, String p1) throws java.io.FileNotFoundException {  }
    public static void creatDir(String p0) {  }
    public static void deleteFile(String p0) {  }
    public static void deleteFileDirectory(java.io.File p0) {  }
}
