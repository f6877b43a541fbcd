package com.sollario.downloads.interfaces;

import com.android.volley.Cache;
import com.sollario.downloads.components.DownloadErrorHolder;

/**
 * Callbacks of RequestQueueSingleton downloads and of requests that hand on their cache entry.
 */
public class Listeners {

    /**
     * Told on the main thread. fromCache is true when the host answered "not modified" and the
     * entry holds the stored copy.
     */
    public interface DownloadListener {
        void onSuccess(String url, boolean fromCache, Cache.Entry entry);

        void onFailure(String url, DownloadErrorHolder.DownloadError error);

        void onAddedToDownloadQueue();
    }

    /**
     * Given the cache entry of a fresh response, on the network thread.
     */
    public interface CacheListener {
        void cacheEntry(Cache.Entry cache, String url);
    }
}
