/*
 * A stand-in for the Google Analytics SDK's Tracker, because the registry does not serve its implementation
 * (see GoogleAnalytics). It adds the tracking id, client id and current screen to each hit and hands it on.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private final String mClientId = UUID.randomUUID().toString();
    private String mScreenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        HashMap<String, String> hit = new HashMap<>(params);
        hit.put("v", "1");
        hit.put("tid", mTrackingId);
        hit.put("cid", mClientId);
        if (mScreenName != null) {
            hit.put("cd", mScreenName);
        }
        mAnalytics.queue(hit);
    }
}
