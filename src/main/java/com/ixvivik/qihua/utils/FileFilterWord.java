package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FileFilterWord implements java.io.FileFilter {
    public boolean accept(java.io.File f) { return false; }
}
