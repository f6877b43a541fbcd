package com.sollario.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley queue and its permanent cache.
 * Feeds are fetched with download(...): a stored copy of the url (put there by fileWasGood once
 * the caller has parsed it) makes the request conditional (If-Modified-Since / If-None-Match),
 * so an unchanged feed comes back from the stored copy with fromCache true.
 * Disk cache calls from the image loader run on getHandler()'s thread.
 */
public class RequestQueueSingleton {
    public static final String TAG = "RequestQueueSingleton";
    protected static final int PERM_CACHE_SIZE = 100 * 1024 * 1024;
    protected static final int QUEUE_CACHE_SIZE = 20 * 1024 * 1024;

    /** Sent as the Device-Type header of feed requests: "phone" or "tablet". */
    public static String DEVICE_TYPE = "phone";

    private static RequestQueueSingleton mInstance;

    protected RequestQueue mRequestQueue;
    protected BufferedDiskBasedCache mPermCache;
    protected DiskBasedCache mQueueCache;
    protected Handler mHandler;

    private RequestQueueSingleton() {
    }

    public static synchronized RequestQueueSingleton getInstance() {
        if (mInstance == null)
            mInstance = new RequestQueueSingleton();
        return mInstance;
    }

    /**
     * Sets up the queue, the caches under cacheDir and the disk thread; later calls do nothing.
     */
    public synchronized void initaliseMeOnce(Context context, String cacheDir) {
        if (mRequestQueue != null)
            return;
        try {
            DEVICE_TYPE = DeviceUtils.isTablet(context) ? "tablet" : "phone";

            mPermCache = new BufferedDiskBasedCache(new File(cacheDir, "permcache"), PERM_CACHE_SIZE);
            mPermCache.initialize();

            HandlerThread thread = new HandlerThread("RequestQueueDiskThread");
            thread.start();
            mHandler = new Handler(thread.getLooper());

            mQueueCache = new DiskBasedCache(new File(cacheDir, "volley"), QUEUE_CACHE_SIZE);
            mRequestQueue = new RequestQueue(mQueueCache, new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public void download(String url, Listeners.DownloadListener listener) {
        download(url, true, listener);
    }

    public void download(String url, boolean addHeaders, Listeners.DownloadListener listener) {
        download(url, addHeaders, false, null, listener);
    }

    /**
     * Fetches the url. addHeaders sends the feed headers (feed-version, Device-Type); ignoreStored
     * asks for the whole body even when a stored copy exists; cookies ("name=value") go in the
     * Cookie header.
     */
    public void download(final String url, boolean addHeaders, boolean ignoreStored, ArrayList<String> cookies, final Listeners.DownloadListener listener) {
        try {
            FeedRequest request = new FeedRequest(url, addHeaders, cookies == null ? null : TextUtils.join("; ", cookies), listener);
            request.setShouldCache(false);
            if (!ignoreStored) {
                Cache.Entry stored = getPermCacheEntry(url);
                if (stored != null)
                    request.setCacheEntry(stored);
            }
            addToRequestQueue(request);
            if (listener != null)
                listener.onAddedToDownloadQueue();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFailure(url, DownloadErrorHolder.DownloadError.UNKNOWN);
        }
    }

    public BufferedDiskBasedCache getPermCache() {
        return mPermCache;
    }

    /**
     * The stored copy of the url, or null.
     */
    public Cache.Entry getPermCacheEntry(String url) {
        try {
            if (mPermCache != null && !TextUtils.isEmpty(url))
                return mPermCache.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stored copy of the url, else the queue's own cached response, or null.
     */
    public Cache.Entry getEntryFromDisk(String url) {
        Cache.Entry entry = getPermCacheEntry(url);
        try {
            if (entry == null && mQueueCache != null && !TextUtils.isEmpty(url))
                entry = mQueueCache.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    public boolean isPermCached(String url) {
        return mPermCache != null && mPermCache.hasEntry(url);
    }

    /**
     * Stores the entry as the url's good copy, replacing any earlier one.
     */
    public void fileWasGood(String url, Cache.Entry entry) {
        try {
            if (mPermCache != null && !TextUtils.isEmpty(url) && entry != null && entry.data != null)
                mPermCache.put(url, entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As fileWasGood(url, entry); the permanent cache lives under the cache dir given at
     * initialisation, which is the dir the callers pass.
     */
    public void fileWasGood(String url, File dir, Cache.Entry entry) {
        fileWasGood(url, entry);
    }

    /**
     * Drops the url's stored copy, so the next download fetches it in full.
     */
    public void fileWasBad(String url) {
        try {
            if (mPermCache != null && !TextUtils.isEmpty(url))
                mPermCache.remove(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties both caches.
     */
    public void trashCaches() {
        try {
            if (mPermCache != null)
                mPermCache.clear();
            if (mQueueCache != null)
                mQueueCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static DownloadErrorHolder.DownloadError toDownloadError(VolleyError error) {
        if (error instanceof TimeoutError)
            return DownloadErrorHolder.DownloadError.TIMEOUT;
        if (error instanceof NoConnectionError)
            return DownloadErrorHolder.DownloadError.NO_CONNECTION;
        if (error instanceof ServerError || (error != null && error.networkResponse != null))
            return DownloadErrorHolder.DownloadError.SERVER_ERROR;
        return DownloadErrorHolder.DownloadError.UNKNOWN;
    }

    /**
     * A GET whose result is the response as a cache entry.
     */
    protected static class FeedRequest extends Request<Cache.Entry> {
        protected final boolean mAddHeaders;
        protected final String mCookies;
        protected final Listeners.DownloadListener mListener;
        protected volatile boolean mNotModified;

        public FeedRequest(final String url, boolean addHeaders, String cookies, final Listeners.DownloadListener listener) {
            super(Method.GET, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (Consts.isDebug)
                        Log.e(TAG, "Download failed: " + url);
                    if (listener != null)
                        listener.onFailure(url, toDownloadError(error));
                }
            });
            mAddHeaders = addHeaders;
            mCookies = cookies;
            mListener = listener;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            if (mAddHeaders) {
                headers.put("feed-version", "3.0");
                headers.put("Device-Type", DEVICE_TYPE);
            }
            if (!TextUtils.isEmpty(mCookies))
                headers.put("Cookie", mCookies);
            return headers;
        }

        @Override
        protected Response<Cache.Entry> parseNetworkResponse(NetworkResponse response) {
            mNotModified = response.notModified;
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            if (entry == null) {
                // no-cache / no-store: keep the body and validators all the same
                entry = new Cache.Entry();
                entry.data = response.data;
                entry.responseHeaders = response.headers;
                if (response.headers != null) {
                    entry.etag = response.headers.get("ETag");
                    String lastModified = response.headers.get("Last-Modified");
                    if (lastModified != null)
                        entry.lastModified = HttpHeaderParser.parseDateAsEpoch(lastModified);
                }
            }
            return Response.success(entry, null);
        }

        @Override
        protected void deliverResponse(Cache.Entry entry) {
            if (mListener != null)
                mListener.onSuccess(getUrl(), mNotModified, entry);
        }
    }
}
