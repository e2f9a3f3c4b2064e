package com.nostra13.universalimageloader.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public final class DiscCacheUtils {
    public static java.io.File findInCache(String p0, com.nostra13.universalimageloader.cache.disc.DiskCache p1) { return null; }
}
