package com.sollario.pushsuite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push SDK's stored state (the device's registration with the push server) and the texts it
 * shows, set by the app from its translations.
 */
public class InfinityPushSDK {

	public static final String PREFS_NAME = "InfinityPushSDK";
	public static final String KEY_REGISTRATION_ID = "registration_id";
	public static final String KEY_HAS_REGISTERED = "has_registered";

	public static String mUnsupported = "Push notifications are not supported on this device";
	public static String mRegisterFailed = "Could not register for push notifications";
	public static String mRegisterSuccessful = "Registered for push notifications";
	public static String mUnregisterFailed = "Could not unregister from push notifications";
	public static String mUnregisterSuccessful = "Unregistered from push notifications";

	/** Holds "registration_id" (the push server's id for this device) and "has_registered". */
	public static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
