/*
 * A stand-in for the Cxense Insight SDK's Tracker, because no registry serves the SDK. It keeps the custom
 * parameters and external user ids ("eit0"/"eid0", ...) and sends each event, with them, to the endpoint named
 * by the app's manifest meta-data "cxense_endpoint"; an event that fails stays for the next one.
 */
package com.cxense.insight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {

    private final Context mContext;
    private final String mSiteId;
    private final Map<String, String> mParameters = new LinkedHashMap<>();
    private final List<String> mPending = new ArrayList<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    Tracker(Context context, String siteId) {
        mContext = context;
        mSiteId = siteId;
    }

    public void setCustomParameter(String key, String value) {
        mParameters.put("cp_" + key, value);
    }

    public String get(String key) {
        return mParameters.get(key);
    }

    public void setExternalUserIds(Map<String, String> externalUserIds) {
        int slot = 0;
        for (Map.Entry<String, String> id : externalUserIds.entrySet()) {
            if (slot > 4) break;
            mParameters.put("eit" + slot, id.getKey());
            mParameters.put("eid" + slot, id.getValue());
            slot++;
        }
    }

    public void trackActiveTime(String activeTime) {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("typ", "upd");
        properties.put("ltm", activeTime);
        trackEvent("", properties);
    }

    public void trackEvent(String eventId, Map<String, String> properties) {
        Bundle meta = metaData(mContext);
        if (meta == null || meta.getString("cxense_endpoint") == null) {
            return;
        }
        Uri.Builder hit = Uri.parse(meta.getString("cxense_endpoint")).buildUpon()
                .appendQueryParameter("sid", String.valueOf(mSiteId))
                .appendQueryParameter("eid", eventId);
        for (Map.Entry<String, String> p : mParameters.entrySet()) {
            hit.appendQueryParameter(p.getKey(), p.getValue());
        }
        for (Map.Entry<String, String> p : properties.entrySet()) {
            hit.appendQueryParameter(p.getKey(), p.getValue());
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
