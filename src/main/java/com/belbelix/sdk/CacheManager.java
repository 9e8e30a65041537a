/*
 * Keeps decoded bitmaps in memory under their URL, with an LRU limit counted in bytes. sizeOf
 * reports each bitmap's byte count, so the capacity is a byte budget rather than an entry count.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.belbelix.sdk.logger.Logger;

/**
 * The in-memory cache of loaded images, keyed by URL and bounded in bytes.
 */
class CacheManager {

    private static final int FALLBACK_CACHE_SIZE_BYTES = 4 * 1024 * 1024;

    private final LruCache<String, Bitmap> memoryCache;

    CacheManager(Context context) {
        int cacheSize;
        try {
            cacheSize = Utils.getAvailableMemoryCacheSizeBytes(context);
        } catch (Exception e) {
            Logger.error("CacheManager, could not read the memory class", e);
            // Falls back to a budget of 4 MiB (4 × 1024 × 1024 bytes) when the memory class cannot
            // be read.
            cacheSize = FALLBACK_CACHE_SIZE_BYTES;
        }
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    Bitmap getBitmapFromMemCache(String url) {
        return url == null ? null : memoryCache.get(url);
    }

    void addBitmapToMemoryCache(String url, Bitmap bitmap) {
        // An existing entry is kept rather than replaced, and the lookup also marks it as recently
        // used; a null url or bitmap is ignored.
        if (url != null && bitmap != null && getBitmapFromMemCache(url) == null) {
            memoryCache.put(url, bitmap);
        }
    }
}
