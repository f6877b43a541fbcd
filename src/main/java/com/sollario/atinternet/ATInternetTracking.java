/*
 * Connects the AT Internet tracker to the shared TrackingSystem base. Configuration arrives either
 * as a local string parsed by Parser_ATInternet or as a feed fetched by Downloader_ATInternet, and
 * both paths store it in mConfig and end in loadConfigComplete. loadConfigComplete sets up the
 * default AT Internet tracker from that config and then tells mTrackingListener it is ready.
 * trackState sends a screen view, with a title and section filled from the event config, only once
 * mTracker exists. onConnectionChanged sends any hits the tracker queued while offline.
 */
package com.sollario.atinternet;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.sollario.atinternet.component.ATInternetListeners;
import com.sollario.atinternet.component.Downloader_ATInternet;
import com.sollario.atinternet.component.Parser_ATInternet;
import com.sollario.atinternet.object.ATInternetConfig;
import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.tracking.object.CoreTrackConfig;
import com.sollario.tracking.object.CoreTrackEvent;
import com.sollario.utilities.Consts;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class ATInternetTracking extends TrackingSystem {

    /**
     * Feed URL handed to loadConfig; getDownloader copies it into each downloader it builds, so it
     * must be stored before the download starts.
     */
    protected String mFeedUrl;
    /**
     * Holds whichever config last arrived, from the local parse or the download;
     * loadConfigComplete applies it only when it is an ATInternetConfig.
     */
    protected CoreTrackConfig mConfig;
    /**
     * Stays null until loadConfigComplete fetches the default tracker; trackState and
     * onConnectionChanged do nothing while it is null.
     */
    public Tracker mTracker;

    public ATInternetTracking(Application mApplication){
        super(mApplication);
    }

    @Override
    protected void loadLocalConfig(String localConfig){
        try{
            // A null parse result or a thrown exception reports failure.
            ATInternetConfig config = new Parser_ATInternet().parseConfig(localConfig);
            if(config != null){
                mConfig = config;

                //Push success callback
                loadConfigComplete();
            }else{
                loadConfigFailed();
            }
        }catch (Exception e){
            e.printStackTrace();
            loadConfigFailed();
        }
    }

    @Override
    public void loadConfig(String feedURL){
        try{
            mFeedUrl = feedURL;
            // Errors here are only printed, so loadConfig itself never reports a failed load.
            downloadTrackingConfig(mApplication);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Downloader_Feed getDownloader() {
        try{
            Downloader_ATInternet downloader = new Downloader_ATInternet();
            // A null or empty URL leaves the downloader's own mFeedUrl untouched.
            if(!TextUtils.isEmpty(mFeedUrl)){
                downloader.mFeedUrl = mFeedUrl;
            }
            return downloader;
        }catch (Exception e){
            e.printStackTrace();
            // Callers get null rather than an exception when the downloader cannot be built.
            return null;
        }
    }

    @Override
    public Listeners.Listener_FeedDownloads getDownloadListener() {
        return new ATInternetListeners.Listener_ATInternetTracking() {
            @Override
            public void downloadComplete(CoreTrackConfig config) {
                try{
                    // Stored without a type check; loadConfigComplete ignores configs that are not
                    // ATInternetConfig.
                    mConfig = config;

                    //Push success callback
                    loadConfigComplete();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void downloadFailed() {
                //Push failure callback
                loadConfigFailed();
            }
        };
    }

    @Override
    protected void loadConfigComplete(){
        try{
            // For any other config type the tracker is left unset, yet ready() below still fires
            // with mTracker possibly null.
            if(mConfig != null && mConfig instanceof ATInternetConfig){
                ATInternetConfig config = (ATInternetConfig)mConfig;

                mTracker = ATInternet.getInstance().getDefaultTracker();

                // mSiteID must be numeric. A NumberFormatException skips the remaining settings
                // and counts as a failed load.
                mTracker.setSiteId(Integer.parseInt(config.mSiteID),null,true);
                mTracker.setLog(config.mHitLog,null,true);
                mTracker.setSecuredLog(config.mSecureHitLog,null,true);
                mTracker.setDomain(config.mColDomain,null,true);
                // Secure mode is switched on only outside debug builds.
                if(!Consts.isDebug){
                    mTracker.setSecureModeEnabled(true,null);
                }
                mTracker.setConfig("storage", "required", null);
            }

            //Push success callback
            if(mTrackingListener != null){
                mTrackingListener.ready();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            loadConfigFailed();
        }
    }

    @Override
    public void trackEvent(Activity callingActivity, String trackingLabel, HashMap<String, Object> trackingParams) {

    }

    @Override
    public void trackState(Activity callingActivity, String trackingState, HashMap<String, Object> trackingParams) {
        try{
            if (mTracker != null) {
                // Stays null unless the config lists an enabled event under trackingState.
                HashMap<String, Object> trackingData = null;
                if (mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0) {
                    CoreTrackEvent event = mConfig.mEventList.get(trackingState);
                    if (event != null && event.mEnabled) {
                        trackingData = new HashMap<>();
                        String label = event.mLabel;
                        String category = event.mCategory;
                        // Each String param whose key appears in a label or category that still
                        // holds a '%' is substituted, and the result overwrites "title" or
                        // "section". For example, label "Read %id%" with param "%id%" = "42" gives
                        // title "Read 42". Non-String values are skipped, and a null
                        // trackingParams ends in the outer catch.
                        for (HashMap.Entry<String, Object> param : trackingParams.entrySet()) {
                            if (label.contains(param.getKey()) && label.contains("%")) {
                                if (param.getValue() instanceof String) {
                                    label = label.replace(param.getKey(), (String) param.getValue());
                                    trackingData.put("title", label);
                                }
                            }
                            if (category.contains(param.getKey()) && category.contains("%")) {
                                if (param.getValue() instanceof String) {
                                    category = category.replace(param.getKey(), (String) param.getValue());
                                    trackingData.put("section", category);
                                }
                            }
                        }
                    }
                }
                // The screen is named after trackingState and is sent whether or not an event
                // config matched.
                Screen screen = mTracker.Screens().add(trackingState);
                screen.CustomObjects().add(trackingData);
                screen.sendView();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the state name and every param to logcat, bracketed by warning lines that carry the
     * runtime class name.
     */
    protected void testTrack(String trackingState, HashMap<String, Object> trackingParams) {
        try{
            Log.w("TrackingSystem",
                    "********" + ATInternetTracking.this.getClass().getName() + "********");

            Log.e("TrackingSystem", "stateName" + ": " + trackingState);
            for (HashMap.Entry<String, Object> entry : trackingParams.entrySet()) {
                Log.e("TrackingSystem", entry.getKey() + ": " + entry.getValue());
            }
            Log.w("TrackingSystem","****************");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        try{
            // isConnected is not read; queued hits are dispatched on any connection change as long
            // as at least one is stored.
            if(mTracker != null && mTracker.Offline().count() > 0){
                mTracker.Offline().dispatch();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
