/*
 * Keeps bitmaps in an LruCache keyed by string. It skips null keys and values, because LruCache
 * itself throws on them.
 */
package us.feras.motion.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapMemCache {

    public LruCache<String, Bitmap> memoryCache;

    /**
     * LruCache's sizeOf is not overridden here, so cacheSize caps the number of bitmaps, not their
     * bytes.
     */
    public BitmapMemCache(int cacheSize) {
        memoryCache = new LruCache<>(cacheSize);
    }

    public void clearAll() {
        memoryCache.evictAll();
    }
    public void add(String key, Bitmap value) {
        if (key != null && value != null) {
            memoryCache.put(key, value);
        }
    }

    public Bitmap remove(String key) {
        return key == null ? null : memoryCache.remove(key);
    }

    public Bitmap get(String key) {
        return key == null ? null : memoryCache.get(key);
    }

}
