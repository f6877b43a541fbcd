package com.sollario.httputils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.MiscUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

/**
 * Fetches a feed's text and keeps a copy on disk: files/&lt;folder&gt;/&lt;md5 of the normalised
 * url&gt; holds the last copy the caller parsed. A fresh download is written beside it as
 * "&lt;name&gt;.new"; fileParsedCorrectly makes it the kept copy, fileDidNotParse drops it.
 * With useCache, a failed fetch hands on the kept copy (fromCache true); with cacheOnly, the
 * kept copy is handed on without fetching when there is one. Offline, the kept copy is used
 * if there is one. The listener is told on the main thread.
 */
public class PS_HttpRetrieverV25 {

    public interface HttpRetrieverListenerV25 {
        void finished(String result, boolean fromCache);

        void cancelled();

        void failed(DownloaderException exception);
    }

    protected static final String NEW_SUFFIX = ".new";

    protected Context mContext;
    protected String mUrl;
    protected String mFolder;
    protected boolean mSaveFile;
    protected boolean mUseCache;
    protected boolean mCacheOnly;
    protected HttpRetrieverListenerV25 mListener;
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    public PS_HttpRetrieverV25(Context context, String url, String folder, Boolean saveFile, HttpRetrieverListenerV25 listener) {
        this(context, url, folder, saveFile, Boolean.FALSE, Boolean.FALSE, listener);
    }

    public PS_HttpRetrieverV25(Context context, String url, String folder, Boolean saveFile, Boolean useCache, Boolean cacheOnly, HttpRetrieverListenerV25 listener) {
        mContext = context;
        mUrl = url;
        mFolder = folder;
        mSaveFile = saveFile != null && saveFile;
        mUseCache = useCache != null && useCache;
        mCacheOnly = cacheOnly != null && cacheOnly;
        mListener = listener;
    }

    /**
     * The kept copy's file for the url.
     */
    protected static File getFile(Context context, String url, String folder) {
        File dir = new File(context.getFilesDir(), folder);
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, MiscUtils.makeMd5(PS_HttpUtils.normalizeUrl(url)));
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                retrieve();
            }
        }, "PS_HttpRetrieverV25").start();
    }

    protected void retrieve() {
        File kept = getFile(mContext, mUrl, mFolder);
        boolean online = NetworkUtils.isConnected(mContext);
        if ((mCacheOnly || !online) && kept.exists()) {
            deliverKept(kept);
            return;
        }
        if (!online) {
            fail(DownloaderException.ERROR.NO_NETWORK_NOCACHE);
            return;
        }

        DownloaderException.ERROR error;
        try {
            HttpURLConnection connection = PS_HttpUtils.open(mUrl);
            try {
                int status = connection.getResponseCode();
                if (status >= 200 && status < 300) {
                    final String body = PS_HttpUtils.readBody(connection.getInputStream(), PS_HttpUtils.charsetOf(connection.getContentType()));
                    if (mSaveFile) {
                        FileOutputStream out = new FileOutputStream(new File(kept.getPath() + NEW_SUFFIX));
                        try {
                            out.write(body.getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    }
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null)
                                mListener.finished(body, false);
                        }
                    });
                    return;
                }
                error = status == HttpURLConnection.HTTP_NOT_FOUND ? DownloaderException.ERROR.FILE_NOTFOUND : DownloaderException.ERROR.BADDOWNLOAD_NOCACHE;
            } finally {
                connection.disconnect();
            }
        } catch (java.net.SocketTimeoutException e) {
            error = DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW;
        } catch (java.io.IOException e) {
            error = DownloaderException.ERROR.IOEXCEPTION;
        } catch (Exception e) {
            e.printStackTrace();
            error = DownloaderException.ERROR.EXCEPTION;
        }

        if (mUseCache && kept.exists())
            deliverKept(kept);
        else
            fail(kept.exists() ? error : DownloaderException.ERROR.BADDOWNLOAD_NOCACHE);
    }

    protected void deliverKept(File kept) {
        final String body = FileManipUtils.loadFileAsString(mContext, kept.getAbsolutePath());
        if (body == null) {
            fail(DownloaderException.ERROR.IOEXCEPTION);
            return;
        }
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.finished(body, true);
            }
        });
    }

    protected void fail(final DownloaderException.ERROR error) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.failed(new DownloaderException(error));
            }
        });
    }

    /**
     * The text handed on parsed: a fresh download becomes the url's kept copy.
     */
    public void fileParsedCorrectly(Context context, String url, String folder, boolean fromCache) {
        try {
            if (!fromCache) {
                File kept = getFile(context, url, folder);
                File fresh = new File(kept.getPath() + NEW_SUFFIX);
                if (fresh.exists()) {
                    kept.delete();
                    fresh.renameTo(kept);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text handed on didn't parse: drops the fresh download when deleteDownload, and the kept
     * copy too when it was the one handed on (fromCache); with retry, fetches again.
     */
    public void fileDidNotParse(Context context, String url, String folder, boolean fromCache, boolean deleteDownload, boolean retry) {
        try {
            File kept = getFile(context, url, folder);
            if (deleteDownload) {
                new File(kept.getPath() + NEW_SUFFIX).delete();
                if (fromCache)
                    kept.delete();
            }
            if (retry)
                execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
