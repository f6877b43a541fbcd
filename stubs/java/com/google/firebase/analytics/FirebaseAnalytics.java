/*
 * A stand-in for Firebase Analytics, because the registry serves only versions whose FirebaseAnalytics class
 * lives in play-services-measurement-api, which it does not serve, and which no longer have setCurrentScreen.
 * It keeps each logged event and sends it, with the current screen, to the endpoint named by the app's
 * manifest meta-data "firebase_endpoint".
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import standin.sdk.HitQueue;


public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final Context mContext;
    private final HitQueue mHits = new HitQueue();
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
        Bundle meta = HitQueue.metaData(mContext);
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
        mHits.add(hit.build().toString());
        mHits.send();
    }


}
