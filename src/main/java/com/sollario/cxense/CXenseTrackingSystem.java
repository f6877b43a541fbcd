/*
 * Sends Cxense Insight events for the app. The constructor starts the SDK, creates a tracker for
 * the given site ID, tags it with the app name and version, and attaches a user ID that is kept in
 * SharedPreferences through updateUserId. trackEvent and trackState both go to track, which either
 * reports active time or sends a page view built from a link param. The feed-config hooks do
 * nothing and return null, so this system never loads a remote config. Each step catches and
 * prints its own exceptions, so a failure in the constructor can leave mTracker null, and later
 * calls then fail inside their own catch blocks.
 */
package com.sollario.cxense;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cxense.insight.CxenseInsight;
import com.cxense.insight.PageViewEventBuilder;
import com.cxense.insight.Tracker;
import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.utilities.DeviceUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CXenseTrackingSystem extends TrackingSystem {

    protected Tracker mTracker;
    protected String siteID;

    public CXenseTrackingSystem(Application application, String cXense_siteID, String appName, String preferencesName) {
        super(application);
        try {
            siteID = cXense_siteID;

            CxenseInsight.init(mApplication);
            // This runs before the tracker is created, so if the package lookup throws, mTracker
            // stays null.
            String version = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
            mTracker = CxenseInsight.newTracker(cXense_siteID);
            mTracker.setCustomParameter("xyz-app", appName);
            mTracker.setCustomParameter("xyz-appv", version);
            updateUserId(preferencesName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call makes an ID with DeviceUtils and stores it under "cxense_myuserid". Later
     * calls reuse the stored value, so the ID holds across launches while the preferences remain.
     */
    protected void updateUserId(String preferencesName) {
        try {
            //UserId
            SharedPreferences preferences = mApplication.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            String userID = "";
            if (preferences.contains("cxense_myuserid")) {
                userID = preferences.getString("cxense_myuserid", "");
            } else {
                userID = DeviceUtils.generateUdid(mApplication, "");

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("cxense_myuserid", userID);
                // commit writes synchronously, so the new ID is saved before it is given to the
                // tracker.
                editor.commit();
            }

            if (!TextUtils.isEmpty(userID)) {
                boolean needsSetting = true;
                // Checks the tracker's five external-ID slots, eit0/eid0 through eit4/eid4. If any
                // slot with both a type and an ID set already holds userID, for example eid2 equal
                // to it, nothing is re-sent.
                for (int x = 0; x < 5; x++) {
                    if (!TextUtils.isEmpty(mTracker.get("eit" + x)) && !TextUtils.isEmpty(mTracker.get("eid" + x))) {
                        if (mTracker.get("eid" + x).equals(userID)) {
                            needsSetting = false;
                        }
                    }
                }
                if (needsSetting) {
                    // Only the "xyz" ID type is sent, holding the stored user ID.
                    Map<String, String> externalUserIds = new LinkedHashMap<>();
                    externalUserIds.put("xyz", userID);
                    mTracker.setExternalUserIds(externalUserIds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(Activity callingActivity, String trackingState, HashMap<String, Object> trackingParams) {
        try{
            track(trackingState, trackingParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void trackState(Activity callingActivity, String trackingState, HashMap<String, Object> trackingParams) {
        try{
            track(trackingState, trackingParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void track(String trackingState, HashMap<String, Object> trackingParams) {
        try {
            // A null trackingState throws here and is caught below.
            if (trackingState.equals("ActiveTime")) {
                String activeTime = "";
                // Uses the String value under key "ActiveTime". For example, {"ActiveTime":"30"}
                // leads to trackActiveTime("30"); a missing or non-String value sends nothing.
                for (HashMap.Entry<String, Object> param : trackingParams.entrySet()) {
                    if (param.getValue() instanceof String) {
                        if (param.getKey().equals("ActiveTime")) {
                            activeTime = (String) param.getValue();
                        }
                    }
                }
                if (!TextUtils.isEmpty(activeTime)) {
                    mTracker.trackActiveTime(activeTime);
                }
            } else {
                String link = "";
                String eventId = "";
                for (HashMap.Entry<String, Object> param : trackingParams.entrySet()) {
                    if (param.getValue() instanceof String) {
                        if (param.getKey().equals("cxense_link")) {
                            link = (String) param.getValue();
                        }
                        if (param.getKey().equals("cxense_eventid")) {
                            eventId = (String) param.getValue();
                        }
                    }
                }
                // Both params are required. The link serves as both the page location and the
                // referral URL, and eventId names the event.
                if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(eventId)) {
                    Map<String, String> properties = new PageViewEventBuilder().setLocation(link)
                            .setReferralUrl(link).build();
                    mTracker.trackEvent(eventId, properties);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The config hooks are left empty because this system is fully set up in its constructor.
     */
    @Override
    protected void loadConfigComplete() {
    }

    @Override
    public Downloader_Feed getDownloader() {
        return null;
    }

    @Override
    public Listeners.Listener_FeedDownloads getDownloadListener() {
        return null;
    }

    @Override
    protected void loadLocalConfig(String localConfig) {
    }
}
