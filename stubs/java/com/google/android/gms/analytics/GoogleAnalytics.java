/*
 * A stand-in for the Google Analytics SDK (play-services-analytics), because the registry serves only its thin
 * AAR and not play-services-analytics-impl, where these classes live. It keeps the calls the app makes: each
 * tracker keeps its hits as Measurement Protocol parameters and posts them, every dispatch period, to the
 * endpoint named by the app's manifest meta-data "ga_endpoint".
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Bundle;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    /** The hits not sent yet, oldest first. */
    private final List<Map<String, String>> mPending = new ArrayList<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDispatchPeriod = 1800;
    private boolean mScheduled;
    private final Runnable mDispatch = new Runnable() {
        @Override
        public void run() {
            dispatch();
        }
    };

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // One instance per application.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new GoogleAnalytics(context);
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized void setLocalDispatchPeriod(int seconds) {
        mDispatchPeriod = seconds;
        if (mScheduled) {
            mHandler.removeCallbacks(mDispatch);
            mHandler.postDelayed(mDispatch, mDispatchPeriod * 1000L);
        }
    }

    synchronized void queue(Map<String, String> hit) {
        mPending.add(hit);
        schedule();
    }

    private synchronized void schedule() {
        if (!mScheduled) {
            mScheduled = true;
            mHandler.postDelayed(mDispatch, mDispatchPeriod * 1000L);
        }
    }

    /** Posts the kept hits; a hit that fails stays for the next dispatch. */
    synchronized void dispatch() {
        mScheduled = false;
        final List<Map<String, String>> hits = new ArrayList<>(mPending);
        mPending.clear();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Map<String, String> hit : hits) {
                    if (!post(hit)) {
                        synchronized (GoogleAnalytics.this) {
                            mPending.add(hit);
                        }
                        schedule();
                    }
                }
            }
        });
    }

    private boolean post(Map<String, String> hit) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : hit.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(metaData(mContext).getString("ga_endpoint")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        }
    }

    /** The manifest's meta-data as the SDK reads it: the package manager's copy when the context's has none. */
    private static Bundle metaData(Context context) {
        Bundle meta = context.getApplicationInfo().metaData;
        try {
            return meta != null ? meta : context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
