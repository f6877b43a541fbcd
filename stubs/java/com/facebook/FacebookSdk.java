/*
 * A stand-in for the Facebook SDK's FacebookSdk, because the facebook-core the registry serves needs artifacts
 * it does not serve (com.android.installreferrer) and sends its settings requests and app events to fixed
 * outside hosts. It takes the app id from the manifest meta-data "com.facebook.sdk.ApplicationId" as the SDK
 * does; AppEventsLogger sends the events.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {

    private static Context sContext;
    private static String sApplicationId;
    private static boolean sInitialized;
    private static boolean sDebugEnabled;
    private static final Set<LoggingBehavior> sLoggingBehaviors = new HashSet<>();

    @Deprecated
    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
        Bundle meta = metaData(sContext);
        if (meta != null && meta.get("com.facebook.sdk.ApplicationId") != null) {
            sApplicationId = String.valueOf(meta.get("com.facebook.sdk.ApplicationId"));
        }
    }

    public static synchronized void fullyInitialize() {
        sInitialized = true;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (sLoggingBehaviors) {
            sLoggingBehaviors.add(behavior);
        }
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        synchronized (sLoggingBehaviors) {
            return sDebugEnabled && sLoggingBehaviors.contains(behavior);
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
