package com.ixvivik.qihua.soft.collect;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The process's memory cache of decoded bitmaps (group avatars, collected pictures), keyed by
 * name and limited to an eighth of the heap.
 */
public class LruCacheUtil {

    private static LruCacheUtil instance;

    private final LruCache<String, Bitmap> cache;

    private LruCacheUtil() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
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
        if (key != null && bitmap != null && cache.get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromCache(String key) {
        return key == null ? null : cache.get(key);
    }
}
