/*
 * Forwards the app's tracking calls to Firebase Analytics, using a config that maps tags to events
 * and is loaded from a downloaded feed or from local content. Either load path stores the config
 * and tells the tracking listener it is ready. A failed download, or a config that parses to null,
 * also reports ready, so ready does not mean a config exists. Tags marked as events are logged
 * with action, category and label parameters after placeholder substitution; other tags set the
 * current screen on the UI thread and also log an event. Both kinds then get custom dimensions
 * from the config, filled with the app version, the device type and the caller's parameters.
 */
package com.sollario.firebaseanalytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.firebaseanalytics.component.Downloader_FirebaseAnalytics;
import com.sollario.firebaseanalytics.component.FirebaseAnalyticsListeners;
import com.sollario.firebaseanalytics.component.Parser_FirebaseAnalytics;
import com.sollario.firebaseanalytics.object.Config_FirebaseAnalytics;
import com.sollario.firebaseanalytics.object.FirebaseEvent;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.MiscUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FirebaseTrackingSystem extends TrackingSystem {

    /**
     * Stays null until a load succeeds. trackWithFirebase does nothing while it is null or has no
     * events.
     */
    protected Config_FirebaseAnalytics mConfig;

    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseTrackingSystem(Application application) {
        super(application);

        // The analytics instance is taken at construction, so it exists before any config has
        // loaded.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    @Override
    public Downloader_Feed getDownloader() {

        // A non-empty inherited feed URL replaces the downloader's own, and an empty one leaves it
        // as is.
        Downloader_FirebaseAnalytics downloader = new Downloader_FirebaseAnalytics();

        if (!TextUtils.isEmpty(mFeedUrl))
            downloader.mFeedUrl = mFeedUrl;

        return downloader;
    }

    @Override
    public Listeners.Listener_FeedDownloads getDownloadListener() {

        return new FirebaseAnalyticsListeners.Listener_FirebaseAnalytics() {
            @Override
            public void downloadComplete(Config_FirebaseAnalytics config) {

                // The config is stored before readiness is signalled, so tracking calls made from
                // the ready callback already see it.
                mConfig = config;
                loadConfigComplete();
            }

            @Override
            public void downloadFailed() {

                // A failed download still reports ready and leaves mConfig as it was, so tracking
                // skips until a config exists.
                if (mTrackingListener != null)
                    mTrackingListener.ready();
            }
        };
    }

    @Override
    protected void loadLocalConfig(String localContent) {

        try {

            // A parse exception is only printed, so in that case the listener is never told it is
            // ready.
            Config_FirebaseAnalytics config = new Parser_FirebaseAnalytics().parseConfig(localContent);
            if (config != null) {
                mConfig = config;
                loadConfigComplete();
            } else {

                if (mTrackingListener != null)
                    mTrackingListener.ready();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadConfigComplete() {

        // No analytics setup here depends on the config, so completing the load only signals
        // readiness.
        if (mTrackingListener != null)
            mTrackingListener.ready();
    }

    @Override
    public void trackEvent(Activity activity, String tag, HashMap<String, Object> parameters) {

        // The activity matters only for screen tags, which need it to set the current screen.
        trackWithFirebase(activity, tag, parameters);
    }

    @Override
    public void trackState(Activity activity, String tag, HashMap<String, Object> parameters) {

        trackWithFirebase(activity, tag, parameters);
    }

    private void trackWithFirebase(final Activity activity, final String tag, final HashMap<String, Object> parameters) {
        try {
            // The tag must map to an enabled event in a non-empty config; any other tag is
            // ignored.
            if (mConfig != null && mConfig.mEvents != null && mConfig.mEvents.size() > 0) {
                final FirebaseEvent eventToBe = mConfig.mEvents.get(tag);
                if (eventToBe != null && eventToBe.isEnabled) {
                    if (eventToBe.isEvent) {
                        HashMap<String, String> valuePairs = new HashMap<>();
                        // Only non-empty config fields become parameters. If all three are empty,
                        // nothing is logged for this tag.
                        if (!TextUtils.isEmpty(eventToBe.action))
                            valuePairs.put("action", eventToBe.action);
                        if (!TextUtils.isEmpty(eventToBe.category))
                            valuePairs.put("category", eventToBe.category);
                        if (!TextUtils.isEmpty(eventToBe.label))
                            valuePairs.put("label", eventToBe.label);

                        if (valuePairs.size() > 0) {
                            //check for parameters
                            if (parameters != null && parameters.size() > 0) {
                                Set<Map.Entry<String, String>> paramList = valuePairs.entrySet();
                                Set<Map.Entry<String, Object>> valueList = parameters.entrySet();
                                for (Map.Entry<String, String> param : paramList) {
                                    for (Map.Entry<String, Object> value : valueList) {
                                        Object valueContent = value.getValue();
                                        if (valueContent instanceof String) {
                                            if (param.getKey().equalsIgnoreCase("action") || param.getKey().equalsIgnoreCase("category") || param.getKey().equalsIgnoreCase("label")) {
                                                if (param.getValue().contains(value.getKey())) {
                                                    // setValue writes into valuePairs in place, which a
                                                    // HashMap entry set allows during iteration.
                                                    param.setValue(param.getValue().replace(value.getKey(), (String) valueContent));
                                                    continue;
                                                }
                                            }

                                            if (value.getKey().equals(param.getValue())) {
                                                valuePairs.put(param.getKey(), (String) valueContent);
                                            }
                                        }

                                    }
                                }
                            }

                            // Each field is put as a string under its field name.
                            Bundle eventParams = new Bundle();
                            Set<Map.Entry<String, String>> paramList = valuePairs.entrySet();
                            for (Map.Entry<String, String> param : paramList) {
                                eventParams.putString(param.getKey(), param.getValue());
                            }

                            // Custom dimensions are added after the fields, so a dimension keyed
                            // action, category or label overwrites that field.
                            handleCustomDimensions(parameters, eventParams);

                            // The event name sent to Firebase is the event's config key, not the
                            // tag.
                            mFirebaseAnalytics.logEvent(eventToBe.configKey, eventParams);
                        }
                    } else {
                        // A screen tag without an activity is dropped, since the screen is set on
                        // that activity's UI thread.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // The label becomes the screen name, with each String
                                        // parameter key in it replaced by that parameter's value.
                                        // A null parameters map or a null label throws here; the
                                        // exception is caught and nothing is sent.
                                        String screenName = eventToBe.label;
                                        if (parameters.size() > 0) {
                                            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                                                String key = entry.getKey();
                                                Object value = entry.getValue();
                                                if (value instanceof String)
                                                    screenName = screenName.replace(key, (String) value);
                                            }
                                        }

                                        // The screen is set first. Then an event carrying only
                                        // custom dimensions is logged under the config key.
                                        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);

                                        Bundle eventParams = new Bundle();

                                        handleCustomDimensions(parameters, eventParams);

                                        mFirebaseAnalytics.logEvent(eventToBe.configKey, eventParams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void handleCustomDimensions(HashMap<String, Object> parameters, Bundle eventParams) {

        try {

            HashMap<String, String> valuePairs = new HashMap<>();
            // Builds the config's dimensions with the app version and device type filled in.
            replaceCustomDimensions(valuePairs);

            if (valuePairs.size() > 0) {
                if (eventParams != null) {

                    for (Map.Entry<String, String> entry : valuePairs.entrySet()) {

                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Each value then goes through the inherited applyParams together with the
                        // caller's parameters.
                        value = applyParams(value, parameters);

                        // Dimensions with an empty key or an empty value are left out of the
                        // bundle, as is any value equal to "-1", matched in any case.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !value.equalsIgnoreCase("-1"))
                            eventParams.putString(key, value);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void replaceCustomDimensions(HashMap<String, String> valuePairs) {

        try {
            if (mConfig != null && mConfig.mCustomDimensions != null && mConfig.mCustomDimensions.size() > 0) {
                // The version and device type are looked up once per call, and only when the
                // config has dimensions.
                String mAppVersion = MiscUtils.getAppVersion(mApplication);
                // The device type is one of two string resources, chosen by DeviceUtils.isPhone.
                String mDeviceType = DeviceUtils.isPhone(mApplication) ? mApplication.getString(R.string.fb_deviceType_phone) : mApplication.getString(R.string.fb_deviceType_tablet);
                for (Map.Entry<String, String> entry : mConfig.mCustomDimensions.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Empty values are skipped. For example, "v%APP_VERSION%" with app version
                    // "2.1" becomes "v2.1".
                    if (!TextUtils.isEmpty(value)) {
                        if (value.contains("%APP_VERSION%"))
                            value = value.replace("%APP_VERSION%", mAppVersion);

                        if (value.contains("%DEVICE_TYPE%"))
                            value = value.replace("%DEVICE_TYPE%", mDeviceType);

                        valuePairs.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
