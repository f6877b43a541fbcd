/*
 * A stand-in for the Cxense Insight SDK's Tracker, because no registry serves the SDK. It keeps the custom
 * parameters and external user ids ("eit0"/"eid0", ...) and sends each event, with them, to the endpoint named
 * by the app's manifest meta-data "cxense_endpoint"; an event that fails stays for the next one.
 */
package com.cxense.insight;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.sdk.HitQueue;

public class Tracker {

    private final Context mContext;
    private final String mSiteId;
    private final Map<String, String> mParameters = new LinkedHashMap<>();
    private final HitQueue mHits = new HitQueue();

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
        Bundle meta = HitQueue.metaData(mContext);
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
        mHits.add(hit.build().toString());
        mHits.send();
    }


}
