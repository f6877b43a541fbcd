package com.sollario.downloads.cache;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The permanent disk cache: entries stay until they are replaced, removed or the cache is
 * cleared, whatever their expiry.
 */
public class BufferedDiskBasedCache extends DiskBasedCache {

    public BufferedDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    /**
     * Whether a file is stored for the key (without reading it).
     */
    public boolean hasEntry(String key) {
        return key != null && getFileForKey(key).exists();
    }
}
