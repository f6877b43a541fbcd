/*
 * Runs one request per execute call. A new thread builds an OkHttp client with 30-second timeouts
 * and the optional cookie jar, lets the subclass's addMethod set the method, sends the call
 * synchronously and keeps only the status code. The outcome is posted to the main thread: the
 * listener hears finished for any HTTP answer, whatever its status, and cancelled when an
 * exception left no response. The public fields must be set before execute.
 */
package com.sollario.httputils.simple;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A one-shot HTTP request to mUrl with mCustomHeaders, sent on a worker thread through OkHttp
 * (with the cookie jar, if set). The listener is told on the main thread: finished with the
 * status for any answer, cancelled when there was none. Subclasses set the method.
 */
public abstract class SimpleHttp {

    public interface HttpResponseListener {
        void finished(SimpleResponse response);

        void cancelled();
    }

    protected static final int TIMEOUT_SECONDS = 30;

    public HttpResponseListener mListener;
    public HashMap<String, String> mCustomHeaders;
    public String mUrl;

    protected CookieJar mCookieJar;
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    public void setCookieJar(CookieJar cookieJar) {
        mCookieJar = cookieJar;
    }

    /**
     * Sets the request's method (and body) on the builder.
     */
    protected abstract Request.Builder addMethod(Request.Builder builder) throws Exception;

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleResponse result = null;
                try {
                    // Each call builds a new client, so these timeouts and the jar apply only to
                    // this request.
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    if (mCookieJar != null)
                        clientBuilder.cookieJar(mCookieJar);

                    Request.Builder builder = new Request.Builder().url(mUrl);
                    if (mCustomHeaders != null) {
                        for (Map.Entry<String, String> header : mCustomHeaders.entrySet()) {
                            // Null keys or values are skipped, and header replaces any earlier
                            // value with the same name.
                            if (header.getKey() != null && header.getValue() != null)
                                builder.header(header.getKey(), header.getValue());
                        }
                    }
                    // An exception from addMethod, the url or the network lands in the catch below
                    // with result still null, which the listener hears as cancelled.
                    Response response = clientBuilder.build().newCall(addMethod(builder).build()).execute();
                    try {
                        result = new SimpleResponse();
                        // Only the status is kept and closing the response discards the body, so a
                        // 404 or 500 still arrives as finished.
                        result.mStatusCode = response.code();
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final SimpleResponse response = result;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mListener is read when the post runs on the main thread, not when
                        // execute was called.
                        if (mListener == null)
                            return;
                        if (response != null)
                            mListener.finished(response);
                        else
                            mListener.cancelled();
                    }
                });
            }
        }, getClass().getSimpleName()).start();
    }
}
