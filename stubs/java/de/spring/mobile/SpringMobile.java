/*
 * A stand-in for the Kantar Spring mobile library (SpringMobile), because no registry serves it. Each commit is
 * kept and sent, with the site and application, to the endpoint named by the app's manifest meta-data
 * "spring_endpoint"; start/stop mark the app in the foreground and background. A commit that fails stays for
 * the next one.
 */
package de.spring.mobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpringMobile {

    private final String mSite;
    private final String mApplication;
    private final Context mContext;
    private final List<String> mPending = new ArrayList<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private boolean mForeground;

    public SpringMobile(String site, String application, Context context) {
        mSite = site;
        mApplication = application;
        mContext = context.getApplicationContext();
    }

    public void start() {
        mForeground = true;
    }

    public void stop() {
        mForeground = false;
    }

    public void commit(Map<String, Object> data) {
        Bundle meta = metaData(mContext);
        if (meta == null || meta.getString("spring_endpoint") == null) {
            return;
        }
        Uri.Builder hit = Uri.parse(meta.getString("spring_endpoint")).buildUpon()
                .appendQueryParameter("site", mSite)
                .appendQueryParameter("app", mApplication)
                .appendQueryParameter("fg", mForeground ? "1" : "0");
        for (Map.Entry<String, Object> e : data.entrySet()) {
            hit.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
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
