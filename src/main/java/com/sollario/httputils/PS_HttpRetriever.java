/*
 * Fetches a url on a new named thread for each call, then posts the outcome to the main looper.
 * The listener is read at delivery, not when execute starts, so setting or clearing it afterwards
 * still counts.
 */
package com.sollario.httputils;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;

/**
 * Fetches a url's text on a worker thread. The listener is told on the main thread: finished
 * with the body for a 2xx answer, cancelled for any other answer or no answer.
 */
public class PS_HttpRetriever {

    public interface HttpRetrieverListener {
        void cancelled();

        void finished(String result);
    }

    protected HttpRetrieverListener mListener;
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    public void setCompletionListener(HttpRetrieverListener listener) {
        mListener = listener;
    }

    /**
     * Each call starts its own thread, so several calls may run at once and deliver in any order.
     */
    public void execute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                boolean ok = false;
                try {
                    HttpURLConnection connection = PS_HttpUtils.open(url);
                    try {
                        int status = connection.getResponseCode();
                        ok = accepts(status);
                        // A subclass may widen accepts, but only a 2xx body is read, so an
                        // accepted non-2xx status reaches finished with a null body.
                        if (ok && status >= 200 && status < 300)
                            result = PS_HttpUtils.readBody(connection.getInputStream(), PS_HttpUtils.charsetOf(connection.getContentType()));
                    } finally {
                        // Disconnect runs even when reading throws, releasing the connection
                        // before the outcome is posted.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reset because ok may already be true when reading the body throws; without
                    // it, finished would get a null body.
                    ok = false;
                }
                final boolean success = ok;
                final String body = result;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener == null)
                            return;
                        if (success)
                            mListener.finished(body);
                        else
                            mListener.cancelled();
                    }
                });
            }
        }, getClass().getSimpleName()).start();
    }

    /**
     * Whether the answer's status counts as success.
     */
    protected boolean accepts(int status) {
        return status >= 200 && status < 300;
    }
}
