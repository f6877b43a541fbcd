package com.sollario.images;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The ImageHandler's memory cache: an LRU of drawables sized to an eighth of the heap. Urls in
 * mIgnoredRecycler (loaded with doNotRecycle) are not lost when the LRU evicts them: they are
 * set aside and come back on the next get.
 */
public class ImageCache {
    public final Set<String> mIgnoredRecycler = Collections.synchronizedSet(new HashSet<String>());
    public final LruCache<String, BitmapDrawable> mMemoryCache;
    protected final Map<String, BitmapDrawable> mKept = Collections.synchronizedMap(new HashMap<String, BitmapDrawable>());

    public ImageCache() {
        final int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                if (value.getBitmap() == null)
                    return 1;
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                if (evicted && mIgnoredRecycler.contains(key))
                    mKept.put(key, oldValue);
            }

            @Override
            protected BitmapDrawable create(String key) {
                return mKept.remove(key);
            }
        };
    }
}
