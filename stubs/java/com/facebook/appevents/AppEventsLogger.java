/*
 * A stand-in for the Facebook SDK's AppEventsLogger, because the registry does not serve what facebook-core
 * needs (see com.facebook.FacebookSdk). Each logged event is kept and sent, with its app id, to the endpoint
 * named by the app's manifest meta-data "facebook_endpoint"; an event that fails stays for the next one.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.Currency;

import standin.sdk.HitQueue;

public class AppEventsLogger {

    private static final HitQueue sHits = new HitQueue();

    private final Context mContext;
    private final String mApplicationId;

    private AppEventsLogger(Context context, String applicationId) {
        mContext = context.getApplicationContext();
        mApplicationId = applicationId != null ? applicationId : FacebookSdk.getApplicationId();
    }

    public static void activateApp(Application application) {
        activateApp(application, null);
    }

    /**
     * This logs one activate event right away. The SDK instead keeps tracking the app's activities
     * and logs further activations when the app comes back to the foreground.
     */
    public static void activateApp(Application application, String applicationId) {
        new AppEventsLogger(application, applicationId).logEvent("fb_mobile_activate_app", null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context, null);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(context, applicationId);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle params = new Bundle();
        params.putString("fb_currency", currency.getCurrencyCode());
        params.putString("_valueToSum", purchaseAmount.toPlainString());
        logEvent("fb_mobile_purchase", params);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle meta = HitQueue.metaData(mContext);
        if (meta == null || meta.getString("facebook_endpoint") == null) {
            return;
        }
        Uri.Builder hit = Uri.parse(meta.getString("facebook_endpoint")).buildUpon()
                .appendQueryParameter("app_id", String.valueOf(mApplicationId))
                .appendQueryParameter("_eventName", eventName);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                hit.appendQueryParameter(key, String.valueOf(parameters.get(key)));
            }
        }
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d("AppEvents", hit.toString());
        }
        sHits.add(hit.build().toString());
        sHits.send();
    }


}
