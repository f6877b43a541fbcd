package com.sollario.feeds;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.downloads.interfaces.Listeners.DownloadListener;
import com.sollario.feeds.component.Listeners;
import com.sollario.utilities.Consts;
import com.sollario.utilities.NetworkUtils;

import java.io.UnsupportedEncodingException;

/**
 * Base of the feed downloaders. download() sets the url (setFeedUrl, or mFeedUrl set from
 * outside), fetches the feed and hands its text to parseResult. A subclass calls downloadWasOk()
 * once the text parsed, which keeps it as the good copy; the next download then asks the host
 * whether the feed changed since (Last-Modified / ETag) and, when it didn't, parses the kept copy
 * again without fetching the body. Offline, or when the fetch fails, the kept copy is given
 * (giveCachedCopy); with none, the listener's downloadFailed is called.
 */
public abstract class Downloader_Feed {
    public static final String TAG = "Downloader_Feed";

    public String mFeedUrl;
    protected Context context;
    protected Listeners.Listener_FeedDownloads downloadListener;

    /** The entry whose text is being parsed, and whether it is the kept copy. */
    protected Cache.Entry mEntry;
    protected boolean mFromCache;

    /**
     * Sets mFeedUrl from resources; runs inside download(), after context is set.
     */
    protected void setFeedUrl() {
    }

    protected abstract void parseResult(String result);

    public void download(Context context, Listeners.Listener_FeedDownloads listener) {
        try {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            downloadListener = listener;
            mEntry = null;
            mFromCache = false;
            setFeedUrl();

            if (TextUtils.isEmpty(mFeedUrl)) {
                if (downloadListener != null)
                    downloadListener.downloadFailed();
                return;
            }

            RequestQueueSingleton.getInstance().initaliseMeOnce(this.context, this.context.getCacheDir().getAbsolutePath());

            if (!NetworkUtils.isConnected(this.context) || !hasFileExpired(mFeedUrl)) {
                giveCachedCopy();
                return;
            }

            RequestQueueSingleton.getInstance().download(mFeedUrl, new DownloadListener() {
                @Override
                public void onSuccess(String url, boolean fromCache, Cache.Entry entry) {
                    handleEntry(entry, fromCache);
                }

                @Override
                public void onFailure(String url, DownloadErrorHolder.DownloadError error) {
                    if (Consts.isDebug)
                        Log.e(TAG, "Feed failed (" + error + "): " + url);
                    giveCachedCopy();
                }

                @Override
                public void onAddedToDownloadQueue() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (downloadListener != null)
                downloadListener.downloadFailed();
        }
    }

    /**
     * True when there is no kept copy of the url or its freshness time (from the host's cache
     * headers) has passed, so it must be asked for again.
     */
    public boolean hasFileExpired(String url) {
        Cache.Entry entry = RequestQueueSingleton.getInstance().getPermCacheEntry(url);
        return entry == null || entry.refreshNeeded();
    }

    /**
     * Keeps the entry being parsed as the feed's good copy.
     */
    protected void downloadWasOk() {
        if (mEntry != null && !TextUtils.isEmpty(mFeedUrl))
            RequestQueueSingleton.getInstance().fileWasGood(mFeedUrl, mEntry);
    }

    /**
     * Parses the kept copy; with none (or when it is the copy that just failed), tells the
     * listener the download failed.
     */
    protected void giveCachedCopy() {
        Cache.Entry entry = mFromCache ? null : RequestQueueSingleton.getInstance().getPermCacheEntry(mFeedUrl);
        if (entry != null && entry.data != null) {
            handleEntry(entry, true);
        } else if (downloadListener != null) {
            downloadListener.downloadFailed();
        }
    }

    protected void handleEntry(Cache.Entry entry, boolean fromCache) {
        mEntry = entry;
        mFromCache = fromCache;
        parseResult(entry == null || entry.data == null ? null : entryToString(entry));
    }

    protected static String entryToString(Cache.Entry entry) {
        try {
            return new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(entry.data);
        }
    }
}
