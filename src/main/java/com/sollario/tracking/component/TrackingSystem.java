/*
 * Forms the base for a tracking backend: it loads a configuration, then helps subclasses turn
 * schemes and parameter maps into final values. loadConfig either reads a JSON asset and passes it
 * to loadLocalConfig, or starts a download through the subclass's getDownloader and
 * getDownloadListener. An empty URL, an empty asset or a downloader without a URL each end in
 * mTrackingListener.ready(), which is skipped while the listener is null, so it should be set
 * before loading. Subclasses implement trackEvent and trackState, using populateDefaultParams to
 * fill token values and applyParams to substitute placeholders into a scheme.
 */
package com.sollario.tracking.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DateManipUtils;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.MiscUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class TrackingSystem {

    protected static final String TAG = TrackingSystem.class.getSimpleName();
    protected Application mApplication;
    /**
     * Receives ready() when loading ends without a config handled here; every call site checks it
     * for null first.
     */
    public Listeners.Listener_TrackingSystem mTrackingListener;
    protected String mFeedUrl;
    /**
     * Set from outside this class; populateDefaultParams uses it for an "ip" value only when it is
     * non-empty.
     */
    public String mExternalIpAddress;

    protected abstract void loadConfigComplete();

    public abstract void trackEvent(Activity activity, String eventName, HashMap<String, Object> params);

    public abstract void trackState(Activity activity, String stateName, HashMap<String, Object> params);

    public abstract Downloader_Feed getDownloader();

    public abstract com.sollario.feeds.component.Listeners.Listener_FeedDownloads getDownloadListener();

    public TrackingSystem(Application application) {
        mApplication = application;
    }

    /**
     * Ignores mFeedUrl and starts a download directly; whether a URL exists is decided by the
     * downloader's own mFeedUrl.
     */
    public void loadConfig() {
        try {
            downloadTrackingConfig(mApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadConfig(String localOrRemoteConfigFileUrl) {
        try {
            if (!TextUtils.isEmpty(localOrRemoteConfigFileUrl)) {
                // Stored before branching, so subclass code that reads mFeedUrl, such as
                // getDownloader, sees the new URL.
                mFeedUrl = localOrRemoteConfigFileUrl;
                //Check if asset file
                if (mFeedUrl.startsWith("file:///android_asset/")) {
                    if (Consts.isDebug) {
                        Log.w(TAG, "Local asset file detected, loading from assets...");
                    }
                    // With a null application nothing is called; an empty or missing asset counts
                    // as a failed load.
                    if (mApplication != null) {
                        final String json = FileManipUtils.loadAssetTextAsString(mApplication, mFeedUrl.replace("file:///android_asset/", ""));
                        if (!TextUtils.isEmpty(json)) {
                            loadLocalConfig(json);
                        } else loadConfigFailed();
                    }
                } else {
                    downloadTrackingConfig(mApplication);
                }
            } else {
                // A null or empty URL skips loading entirely and reports ready at once.
                if (mTrackingListener != null) mTrackingListener.ready();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadTrackingConfig(Context context) {
        try {
            final Downloader_Feed feedDownloader = getDownloader();
            // If getDownloader returns null, this line throws; the catch prints the error and,
            // unlike the empty-URL case, ready() is never called.
            if (!TextUtils.isEmpty(feedDownloader.mFeedUrl)) {
                feedDownloader.download(context, getDownloadListener());
            } else {
                //Failed
                loadConfigFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void loadLocalConfig(String json);

    /**
     * Does nothing here; a subclass can override it to react to connectivity changes.
     */
    public void onConnectionChanged(boolean isOnline) {

    }

    protected void loadConfigFailed() {
        try {
            if (Consts.isDebug) {
                Log.e(TAG, this.getClass().getSimpleName() + " download failed");
            }
            //If no default config, set interface enabled
            if (mTrackingListener != null) {
                // ready() is called even after a failure, so code waiting on the listener can go
                // on without a config.
                mTrackingListener.ready();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String applyParams(String trackingScheme, HashMap<String, Object> params) {
        try {
            //Replace any extra params
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() instanceof String) {
                    // Non-String values are skipped, so an Integer value leaves its token in
                    // place; replace swaps every literal occurrence of the key.
                    trackingScheme = trackingScheme.replace(param.getKey(), (String) param.getValue()); //Replace %params like %DEVICE_TYPE%
                }
            }
            //Unreplaced placeholders left (more than one %) make the scheme unusable
            if (trackingScheme.contains("%")) {
                final int strlen = trackingScheme.length();
                int percentChar = 0;
                for (int i = 0; i < strlen; i++) {
                    if (trackingScheme.charAt(i) == '%') percentChar++;
                }
                // A single stray % is allowed. With only %EDNAME% mapped to "sun",
                // "%EDNAME%:%PAGENUM%" becomes "sun:%PAGENUM%", which has two % and so returns
                // null, while "50% off" is returned as it is.
                if (percentChar > 1) return null;
            }
        } catch (Exception e) {
            // A null params map throws on entrySet, and the unchanged scheme is then returned.
            e.printStackTrace();
        }
        return trackingScheme;
    }

    /**
     * Treats each value as a token naming a default, overwrites that entry in the same map and
     * returns the map. Putting a value for an existing key is not a structural change to a
     * HashMap, so it does not trigger a ConcurrentModificationException during the loop.
     */
    protected HashMap<String, Object> populateDefaultParams(HashMap<String, Object> params) {
        try {
            //Populate default global params on any event/state
            for (Map.Entry<String, Object> param : params.entrySet()) {
                final String key = param.getKey();
                // A null value throws here, and the catch ends the loop, so later entries keep
                // their tokens. Unknown tokens, and "pageType", are left unchanged.
                switch (param.getValue().toString()) {
                    case "ip":
                        if (!TextUtils.isEmpty(mExternalIpAddress)) {
                            params.put(key, mExternalIpAddress);
                        }
                        break;
                    case "User Agent":
                        params.put(key, getUserAgent(mApplication));
                        break;
                    case "day":
                        params.put(key, DateManipUtils.getDayOfWeek(Calendar.getInstance()));
                        break;
                    case "hour":
                        // HOUR_OF_DAY runs from 0 to 23, so 2:30 pm gives "14".
                        params.put(key, Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
                        break;
                    case "pageType":
                        break;
                    case "orientation":
                        int orientation = mApplication.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            params.put(key, "portrait");
                        } else {
                            // Any orientation other than portrait, including
                            // ORIENTATION_UNDEFINED, is reported as landscape.
                            params.put(key, "landscape");
                        }
                        break;
                    case "IdentifierForVendorID":
                        params.put(key, DeviceUtils.getUdid(mApplication));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * This version returns an empty string for any duration; it is not final, so a subclass can
     * override it.
     */
    public String convertTimestamp(long duration) {
        return "";
    }


    public String getUserAgent(Context context) {
        try {

            final String deviceType = (DeviceUtils.isTablet(context) ? "androidtablet" : "androidphone") + "#";
            final String osVersion = "android:" + Build.VERSION.RELEASE;
            final int screenSize[] = DeviceUtils.getScreenSize(context);
            final String version = ":v" + MiscUtils.getAppVersion(context);
            final String width = "#width:" + screenSize[0];
            final String height = "#height:" + screenSize[1];
            // Only the second "_"-separated part is kept. A density string with no underscore
            // makes split[1] throw, and the method then returns null.
            final String split[] = DeviceUtils.getScreenDensity(context).split("_");
            final String density = "#density:" + split[1].toLowerCase();
            // For example, a tablet on Android 9 with app version 2.1, a 1200x1920 screen and
            // density X_HDPI gives
            // "androidtablet#android:9:v2.1#width:1200#height:1920#density:hdpi#".
            return deviceType + osVersion + version + width + height + density + "#";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
