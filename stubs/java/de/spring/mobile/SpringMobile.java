/*
 * A stand-in for the Kantar Spring mobile library (SpringMobile), because no registry serves it. Each commit is
 * kept and sent, with the site and application, to the endpoint named by the app's manifest meta-data
 * "spring_endpoint"; start/stop mark the app in the foreground and background. A commit that fails stays for
 * the next one.
 */
package de.spring.mobile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import standin.sdk.HitQueue;

public class SpringMobile {

    private final String mSite;
    private final String mApplication;
    private final Context mContext;
    private final HitQueue mHits = new HitQueue();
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
        Bundle meta = HitQueue.metaData(mContext);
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
        mHits.add(hit.build().toString());
        mHits.send();
    }


}
