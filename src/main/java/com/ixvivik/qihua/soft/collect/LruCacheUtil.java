/*
 * Keeps bitmaps in memory by string key in one lazily created, process-wide LruCache whose size is
 * counted in kilobytes; callers store with addBitmapToCache and read with getBitmapFromCache.
 */
package com.ixvivik.qihua.soft.collect;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存：一个进程共用一个，最多占用八分之一的可用内存，超出时最久未用的图片先被移除。
 */
public class LruCacheUtil {

    private static LruCacheUtil instance;

    private LruCache<String, Bitmap> cache;

    private LruCacheUtil() {
        // 以KB计算大小
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // With a 256 MB heap limit, maxMemory is 262144 KB and the budget is 32768 KB.
        cache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in KB to match the budget's unit.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized LruCacheUtil getInstance() {
        if (instance == null) {
            instance = new LruCacheUtil();
        }
        return instance;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // A cached key keeps its first bitmap; later puts are ignored.
        if (getBitmapFromCache(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromCache(String key) {
        return cache.get(key);
    }
}
