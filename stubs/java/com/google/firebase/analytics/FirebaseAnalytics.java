/*
 * A stand-in for Firebase Analytics, because the registry serves only versions whose FirebaseAnalytics class
 * lives in play-services-measurement-api, which it does not serve, and which no longer have setCurrentScreen.
 * It keeps each logged event and sends it, with the current screen, to the endpoint named by the app's
 * manifest meta-data "firebase_endpoint".
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final Context mContext;
    private final List<String> mPending = new ArrayList<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private String mScreenName;

    private FirebaseAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // One instance per application.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new FirebaseAnalytics(context);
        }
        return sInstance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mScreenName = screenName;
    }

    public void logEvent(String name, Bundle params) {
        Bundle meta = metaData(mContext);
        if (meta == null || meta.getString("firebase_endpoint") == null) {
            return;
        }
        Uri.Builder hit = Uri.parse(meta.getString("firebase_endpoint")).buildUpon().appendQueryParameter("en", name);
        if (mScreenName != null) {
            hit.appendQueryParameter("screen", mScreenName);
        }
        if (params != null) {
            for (String key : params.keySet()) {
                hit.appendQueryParameter("ep." + key, String.valueOf(params.get(key)));
            }
        }
        synchronized (mPending) {
            mPending.add(hit.build().toString());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    /** Sends the kept hits in order; one that fails stays for the next event. */
    private void send() {
        while (true) {
            String hit;
            synchronized (mPending) {
                if (mPending.isEmpty()) return;
                hit = mPending.get(0);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(hit).openConnection();
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code < 200 || code >= 300) return;
            } catch (Exception e) {
                return;
            }
            synchronized (mPending) {
                mPending.remove(0);
            }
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
