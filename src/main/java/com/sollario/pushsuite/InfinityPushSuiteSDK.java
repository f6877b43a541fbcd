/*
 * Keeps the user's push opt-in in the push SDK's shared preferences and syncs the device with the
 * push server. registerDevice reads the opt-in on the caller's thread, posts a form on a
 * background thread through post, updates the kept registration from the JSON reply, then reports
 * back on the main looper. checkUserPreference only tells whether an answer is stored, while
 * registerDevice treats a missing answer as enabled.
 */
package com.sollario.pushsuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollario.mustachetest.R;
import com.sollario.pushsuite.component.Interfaces;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The push suite: the user's push opt-in, and the device's registration with the push server
 * (R.string.urls_push_register).
 */
public class InfinityPushSuiteSDK {

	/**
	 * Stored in the same preferences file as the registration id, under
	 * InfinityPushSDK.PREFS_NAME.
	 */
	protected static final String KEY_USER_PREFERENCE = "user_preference";

	/** Whether the user has answered the push opt-in (yes or no). */
	public static boolean checkUserPreference(Context context) {
		return InfinityPushSDK.getGCMPreferences(context).contains(KEY_USER_PREFERENCE);
	}

	public static void setUserPreference(Context context, boolean enabled) {
		// apply writes to disk in the background, but reads in this process see the new value at
		// once.
		InfinityPushSDK.getGCMPreferences(context).edit().putBoolean(KEY_USER_PREFERENCE, enabled).apply();
	}

	/**
	 * Registers the device with the push server for the app (key, secret, app id); the id the server
	 * returns is stored as "registration_id". With the user's preference off it unregisters the
	 * device instead and clears the kept registration. The listener, if any, hears the outcome with
	 * its text on the main thread.
	 */
	public static void registerDevice(final Context context, final String pushToken, final String os, final String key, final String secret,
			final String appId, final String udid, final Interfaces.SuccessListener listener) {
		// The worker thread uses only the application context, so it does not keep the passed
		// context alive.
		final Context appContext = context.getApplicationContext();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Read before the thread starts, so one call registers or unregisters consistently even if
		// the preference changes meanwhile. No stored answer counts as enabled.
		final boolean enabled = InfinityPushSDK.getGCMPreferences(appContext).getBoolean(KEY_USER_PREFERENCE, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean registered = false;
				String message = null;
				try {
					SharedPreferences prefs = InfinityPushSDK.getGCMPreferences(appContext);
					Map<String, String> form = new LinkedHashMap<String, String>();
					form.put("key", key);
					form.put("secret", secret);
					form.put("appid", appId);
					form.put("os", os);
					form.put("udid", udid);
					// An empty pushToken falls back to the stored registration_id, or to an empty
					// token if none is stored.
					form.put("token", !TextUtils.isEmpty(pushToken) ? pushToken : prefs.getString(InfinityPushSDK.KEY_REGISTRATION_ID, ""));
					form.put("enabled", String.valueOf(enabled));
					// post throws on a network failure or a reply that is not JSON. The catch then
					// leaves registered false, so the listener hears the default failure text.
					JSONObject answer = post(appContext.getString(R.string.urls_push_register), form);
					String registrationId = answer.optString("registration_id", null);
					// A successful opt-out forgets the registration, so a later call without a
					// token sends no old id.
					if (answer.optBoolean("success", false) && !enabled) {
						prefs.edit().remove(InfinityPushSDK.KEY_REGISTRATION_ID).remove(InfinityPushSDK.KEY_HAS_REGISTERED).apply();
						registered = true;
					} else if (answer.optBoolean("success", false) && !TextUtils.isEmpty(registrationId)) {
						prefs.edit().putString(InfinityPushSDK.KEY_REGISTRATION_ID, registrationId)
								.putBoolean(InfinityPushSDK.KEY_HAS_REGISTERED, true).apply();
						registered = true;
					} else {
						message = answer.optString("message", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = registered;
				// The failure text prefers the server's message, then the register or unregister
				// text chosen by enabled. For example, a refused opt-out with no message gives
				// mUnregisterFailed.
				final String failure = !TextUtils.isEmpty(message) ? message : enabled ? InfinityPushSDK.mRegisterFailed : InfinityPushSDK.mUnregisterFailed;
				// Posting to the main looper lets the listener update views.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							if (success) {
								listener.success(enabled ? InfinityPushSDK.mRegisterSuccessful : InfinityPushSDK.mUnregisterSuccessful);
							} else {
								listener.failed(failure);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the form as a URL-encoded POST body and parses the reply as JSON. For status 400 and
	 * above it reads the error stream, so the server's error JSON is still returned.
	 */
	protected static JSONObject post(String url, Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			// Pairs are joined with '&' in the map's iteration order, which for the LinkedHashMap
			// above is the order they were put.
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent empty, so a null udid gives "udid=" in the body.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The 15-second limits on connecting and on each read turn a dead server into an
			// exception instead of a hung thread.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			// getErrorStream can be null. The body then stays empty, and the JSONObject
			// constructor below throws.
			if (in != null) {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					result.write(buffer, 0, read);
				}
				in.close();
			}
			return new JSONObject(result.toString("UTF-8"));
		} finally {
			// Runs even when reading or parsing throws.
			connection.disconnect();
		}
	}
}
