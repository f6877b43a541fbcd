package com.sollario.subscriptionservice.subscription.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One login service of the subscriptions config (a module). It keeps its login (user, token,
 * expiry) in its own preferences, so a login outlives the process, and says which of its module's
 * unlocks the current login grants.
 *
 * The base class serves the web logins ("Oauth", "MG2"): their login screens log the user in and
 * set isLoggedIn; a later login() only confirms that a stored, unexpired login exists.
 */
public class SubscriptionService {

	public enum LOGIN_FAILURE {
		FAILED_RELOG_REQUIRED,
		FAILED_CUSTOM,
		FAILED_INVALID,
		FAILED_NO_USERNAME,
		FAILED_NO_PASSWORD,
		FAILED_BAD_USERPASS,
		FAILED_NO_SUBSCRIPTION,
		FAILED_BAD_RESPONSE
	}

	public enum REGISTER_FAILURE {
		FAILED_ERRORMSG
	}

	protected static final String PREFS_PREFIX = "subscriptionservice_";

	/** One thread for all requests of the services, so their answers arrive in order. */
	protected static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	public String mUser;
	public String mPassword;
	public boolean isLoggedIn = false;

	protected String mKey;
	protected Context mContext;
	protected AppConfig_SubscriptionModule mModule;
	protected String mToken;
	/** When the login's access ends (ms since 1970); 0 when it doesn't. */
	protected long mExpiry = 0;
	protected Handler mMainHandler = new Handler(Looper.getMainLooper());

	public SubscriptionService(Context context, String key, AppConfig_SubscriptionModule module) {
		mContext = context;
		mKey = key;
		mModule = module;
		loadState();
	}

	/**
	 * Logs in again with what the service holds (for the given publications, if any).
	 */
	public void login(final Listener_SubscriptionLogin listener, String... pubGuids) {
		if (isLoggedIn && !hasAccessExpired()) {
			loginSuccessful(listener);
		} else {
			loginFailed(listener, LOGIN_FAILURE.FAILED_RELOG_REQUIRED, null);
		}
	}

	public void logout() {
		try {
			isLoggedIn = false;
			mToken = null;
			mExpiry = 0;
			mPassword = null;
			saveState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Whether a login holds and its access time has run out. */
	public boolean hasAccessExpired() {
		return isLoggedIn && mExpiry > 0 && mExpiry < System.currentTimeMillis();
	}

	/** Whether the module lists this unlock ("app", "reader", "articles", "comments" or a publication guid). */
	public boolean unlocks(String unlock) {
		return unlock != null && mModule != null && mModule.mUnlocks != null
				&& mModule.mUnlocks.containsKey(unlock.toLowerCase(Locale.ENGLISH));
	}

	/** Whether the current login gives this unlock: logged in, not expired, and the module lists it. */
	public boolean grants(String unlock) {
		return isLoggedIn && !hasAccessExpired() && unlocks(unlock);
	}

	//region State
	protected SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFS_PREFIX + mKey, Context.MODE_PRIVATE);
	}

	protected void loadState() {
		try {
			SharedPreferences prefs = getPreferences();
			isLoggedIn = prefs.getBoolean("isLoggedIn", false);
			mUser = prefs.getString("user", null);
			mPassword = prefs.getString("password", null);
			mToken = prefs.getString("token", null);
			mExpiry = prefs.getLong("expiry", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void saveState() {
		getPreferences().edit()
				.putBoolean("isLoggedIn", isLoggedIn)
				.putString("user", mUser)
				.putString("password", mPassword)
				.putString("token", mToken)
				.putLong("expiry", mExpiry)
				.apply();
	}

	/**
	 * Stores a login made outside a service object (a web login's handler), so the service of that
	 * key finds it when it is next created.
	 */
	public static void saveLogin(Context context, String key, String user, String token, long expiry) {
		context.getSharedPreferences(PREFS_PREFIX + key, Context.MODE_PRIVATE).edit()
				.putBoolean("isLoggedIn", true)
				.putString("user", user)
				.putString("token", token)
				.putLong("expiry", expiry)
				.apply();
	}
	//endregion

	//region Callbacks (always on the main thread)
	protected void loginSuccessful(final Listener_SubscriptionLogin listener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.successful();
				}
			}
		});
	}

	protected void loginFailed(final Listener_SubscriptionLogin listener, final LOGIN_FAILURE failure, final String message) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.failed(failure, message);
				}
			}
		});
	}

	/** A server's login refusal, by its "error" code: bad credentials, no subscription, or its own message. */
	protected void loginRefused(Listener_SubscriptionLogin listener, JSONObject answer) {
		String error = answer.optString("error");
		String message = answer.optString("message", null);
		if ("BAD_USERPASS".equalsIgnoreCase(error)) {
			loginFailed(listener, LOGIN_FAILURE.FAILED_BAD_USERPASS, message);
		} else if ("NO_SUBSCRIPTION".equalsIgnoreCase(error)) {
			loginFailed(listener, LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, message);
		} else if (!TextUtils.isEmpty(message)) {
			loginFailed(listener, LOGIN_FAILURE.FAILED_CUSTOM, message);
		} else {
			loginFailed(listener, LOGIN_FAILURE.FAILED_BAD_RESPONSE, null);
		}
	}
	//endregion

	//region HTTP
	/**
	 * Sends the form (POST) or, with a null form, a GET, and parses the JSON answer, whatever the
	 * status. Throws when the server can't be reached or the answer isn't JSON.
	 */
	public static JSONObject requestJson(String url, Map<String, String> form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (form != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> entry : form.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
				byte[] bytes = body.toString().getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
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
			connection.disconnect();
		}
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
	//endregion
}
