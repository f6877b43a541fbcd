/*
 * Sends the app's tracking calls to Facebook App Events, driven by a config of named events that
 * arrives either from a downloaded feed or from local content. Both sources end in
 * loadConfigComplete, which initializes the Facebook SDK, activates the app, creates the logger
 * and then tells the tracking listener it is ready. trackEvent and trackState then look each tag
 * up in the config and log it with its action, category, event type and label, and a Purchase tag
 * also logs a purchase amount. Until a config is stored, tracking calls do nothing.
 */
package com.sollario.facebook;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.sollario.facebook.component.Downloader_FacebookTracking;
import com.sollario.facebook.component.FacebookListeners;
import com.sollario.facebook.component.Parser_FacebookTracking;
import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.tracking.object.CoreTrackConfig;
import com.sollario.tracking.object.CoreTrackEvent;
import com.sollario.utilities.Consts;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FacebookTracking extends TrackingSystem {

    /**
     * Holds the parsed event config. Either load path sets it, and every tracking call reads it,
     * so tracking does nothing while it is null.
     */
    protected CoreTrackConfig mConfig;

    /**
     * Created only in loadConfigComplete, only when a config is present, and tied to the
     * configured profile ID when one is set.
     */
    protected AppEventsLogger mFacebookLogger;

    public FacebookTracking(Application mApplication) {
        super(mApplication);
    }

    @Override
    public Downloader_Feed getDownloader() {
        // Returns null if building the downloader throws. A non-empty inherited feed URL replaces
        // the downloader's own, and an empty one leaves it as is.
        try{
            Downloader_FacebookTracking downloader = new Downloader_FacebookTracking();
            if(!TextUtils.isEmpty(mFeedUrl))
                downloader.mFeedUrl  = mFeedUrl;
            return downloader;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Listeners.Listener_FeedDownloads getDownloadListener() {
        return new FacebookListeners.Listener_FacebookTracking() {
            @Override
            public void downloadComplete(CoreTrackConfig config) {
                try{
                    // The config must be stored before loadConfigComplete runs, since that method
                    // reads it to set up the SDK and logger.
                    mConfig = config;
                    loadConfigComplete();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void downloadFailed() {
                loadConfigFailed();
            }
        };
    }

    @Override
    protected void loadLocalConfig(String localContent) {
        try{
            // A null parse result counts as failure and goes to loadConfigFailed. An exception
            // while parsing is only printed, so neither callback runs in that case.
            CoreTrackConfig config = new Parser_FacebookTracking().parseConfig(localContent);
            if(config != null){
                mConfig = config;
                loadConfigComplete();
            }else
                loadConfigFailed();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void loadConfigComplete() {

        try{

            if (mConfig != null) {

                // The SDK is initialized, then the app is activated, then the logger is created.
                // When the profile ID is empty, the overloads without an ID are used.
                FacebookSdk.sdkInitialize(mApplication);
                FacebookSdk.fullyInitialize();

                if (!TextUtils.isEmpty(mConfig.mProfileID))
                    AppEventsLogger.activateApp(mApplication, mConfig.mProfileID);
                else
                    AppEventsLogger.activateApp(mApplication);

                if (Consts.isDebug) {
                    FacebookSdk.setIsDebugEnabled(true);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                }

                if (!TextUtils.isEmpty(mConfig.mProfileID))
                    mFacebookLogger = AppEventsLogger.newLogger(mApplication, mConfig.mProfileID);
                else
                    mFacebookLogger = AppEventsLogger.newLogger(mApplication);

            }

            // The listener is told it is ready even when no config was stored.
            if(mTrackingListener != null)
                mTrackingListener.ready();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(Activity activity, String tag, HashMap<String, Object> valuesToReplace) {

        // The activity is not used, and events and states go through the same lookup.
        try{

            sendTrackingCall(tag, valuesToReplace);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void trackState(Activity activity, String tag, HashMap<String, Object> valuesToReplace) {

        try{

            sendTrackingCall(tag, valuesToReplace);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void sendTrackingCall(String tag, HashMap<String, Object> valuesToReplace){

        try{

            // Events are keyed by tag. A missing, empty or disabled entry is skipped without any
            // call to Facebook.
            if (mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0) {
                CoreTrackEvent mEvent = mConfig.mEventList.get(tag);
                if (mEvent != null && mEvent.mEnabled) {

                    Bundle fbCoreBundle = new Bundle();
                    fbCoreBundle.putString("action", mEvent.mAction);
                    fbCoreBundle.putString("category", mEvent.mCategory);
                    fbCoreBundle.putString("eventType", mEvent.mEventType);
                    // A null label throws here, and the catch below drops the whole call.
                    String content = mEvent.mLabel;
                    // Placeholders in the label are written as %key%, and so are the map keys.
                    // For example, label "Read %ISSUE%" with {%ISSUE%: "Monday"} gives "Read
                    // Monday". Every value must be non-null, since toString() is called on it.
                    if (content.contains("%")) {
                        for (Map.Entry<String, Object> entry : valuesToReplace.entrySet()) {
                            String key = entry.getKey();
                            if (content.contains(key))
                                content = content.replace(key, entry.getValue().toString());
                        }
                    }
                    Log.w(TAG, "    Content: [" + content + "]");
                    fbCoreBundle.putString("content", content);

                    //always fire the core
                    mFacebookLogger.logEvent(tag, fbCoreBundle);

                    // The core event is logged first, so a Purchase tag, matched in any case,
                    // produces two Facebook calls: the event and the purchase.
                    if(tag.equalsIgnoreCase("Purchase")){

                        // The currency comes from the device's default locale, not from the price
                        // text.
                        Currency currency = Currency.getInstance(Locale.getDefault());

                       String price = "";
                        // Unlike the label placeholders, the price is looked up under a key that
                        // includes the percent signs. Any currency symbol or other text is stripped
                        // so the text parses as a number, e.g. "£2.99" becomes "2.99". A separator
                        // with at most two digits after it is the decimal point ("2,99 €" becomes
                        // "2.99"); others group thousands. A missing price is logged as zero.
                        if(valuesToReplace.containsKey("%PRODUCTPRICE%")){
                            Object priceContent = valuesToReplace.get("%PRODUCTPRICE%");
                            if(priceContent instanceof String){
                                // Trace for "1.234,50": no characters are stripped, and the comma
                                // before two final digits becomes "#", giving "1.234#50". The dot
                                // is then dropped, giving "1234#50", and "#" turns into ".",
                                // giving "1234.50". For "1.234" the dot has three digits after it,
                                // so it is dropped and the result is "1234".
                                price = ((String)priceContent).replaceAll("[^0-9.,]", "")
                                        .replaceAll("[.,](?=[0-9]{0,2}$)", "#").replaceAll("[.,]", "").replace('#', '.');
                            }
                        }

                        // A price with no digits at all, such as "free", ends up empty and is
                        // logged as zero.
                        mFacebookLogger.logPurchase(
                               price.isEmpty() ? BigDecimal.ZERO : new BigDecimal(price),
                                currency);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
