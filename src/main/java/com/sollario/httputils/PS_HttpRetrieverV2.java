/*
 * Fetches one url's text on a new thread and delivers on the main thread: finished with the body
 * for a 2xx answer, otherwise failed with a DownloaderException whose ERROR names the cause. The
 * offline check runs on the caller's thread before any thread starts, yet its failure is still
 * posted to the main looper.
 */
package com.sollario.httputils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.utilities.NetworkUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * Fetches a url's text on a worker thread and tells the listener on the main thread.
 */
public class PS_HttpRetrieverV2 {

    public interface HttpRetrieverListenerV2 {
        void finished(String result);

        void failed(DownloaderException exception);

        void cancelled();
    }

    protected Context mContext;
    protected String mUrl;
    protected HttpRetrieverListenerV2 mListener;
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * The listener is checked for null only at delivery, so a null listener silently drops the
     * result.
     */
    public PS_HttpRetrieverV2(Context context, String url, HttpRetrieverListenerV2 listener) {
        mContext = context;
        mUrl = url;
        mListener = listener;
    }

    public void execute() {
        // With no network, no thread is started and the call ends with NO_NETWORK_NOCACHE.
        if (!NetworkUtils.isConnected(mContext)) {
            fail(DownloaderException.ERROR.NO_NETWORK_NOCACHE);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = PS_HttpUtils.open(mUrl);
                    try {
                        int status = connection.getResponseCode();
                        // A 404 is told apart from other non-2xx answers: 404 gives FILE_NOTFOUND,
                        // while 500 or 403 gives BADDOWNLOAD_NOCACHE.
                        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                            fail(DownloaderException.ERROR.FILE_NOTFOUND);
                        } else if (status < 200 || status >= 300) {
                            fail(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE);
                        } else {
                            // The body is read off the main thread and held in a final local so
                            // the posted runnable can hand it over.
                            final String body = PS_HttpUtils.readBody(connection.getInputStream(), PS_HttpUtils.charsetOf(connection.getContentType()));
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null)
                                        mListener.finished(body);
                                }
                            });
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException and FileNotFoundException are IOExceptions, so their
                    // catches must precede the IOException catch or they would be unreachable and
                    // not compile.
                    fail(DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW);
                } catch (FileNotFoundException e) {
                    fail(DownloaderException.ERROR.FILE_NOTFOUND);
                } catch (IOException e) {
                    fail(DownloaderException.ERROR.IOEXCEPTION);
                } catch (Exception e) {
                    e.printStackTrace();
                    fail(DownloaderException.ERROR.EXCEPTION);
                }
            }
        }, "PS_HttpRetrieverV2").start();
    }

    /**
     * Posts the failure to the main looper from whichever thread calls it, matching how finished
     * is delivered.
     */
    protected void fail(final DownloaderException.ERROR error) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.failed(new DownloaderException(error));
            }
        });
    }
}
