/*
 * Logs a user in against the SollaRio back end with the stored user name and password, and keeps
 * the login's token, expiry and access level in the service state. Logout resets that state and
 * asks the server to end the session. Each network call runs on sExecutor: login results go
 * through loginSuccessful, loginRefused or loginFailed, while register posts its own result to the
 * main thread. earlyAccess is stored beside the base state by the saveState override, so each
 * login outcome and logout calls saveState after changing it.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.sollario;

import android.content.Context;
import android.text.TextUtils;

import com.sollario.mustachetest.R;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionRegister;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SollaRio subscription back end: user name and password login, logout and user registration
 * over HTTP (R.string.urls_subscriptions_sollario_*).
 */
public class SollaRioService extends SubscriptionService {

	/** The access level a login gives: the normal editions, or early access to the next ones too. */
	public enum LoginState {
		/**
		 * The server's "earlyAccess" text is matched to these names case-insensitively, and
		 * saveState stores them by name(), so renaming a constant changes both what parses and
		 * what saved preferences restore.
		 */
		NORMAL,
		EARLY
	}

	/** The login's access level; null when not logged in or the server named none. */
	public LoginState earlyAccess;

	/** Set for the custom SollaRio login screens; sent with each login. */
	public boolean mUsesCustom = false;

	public SollaRioService(Context context, String key, AppConfig_SubscriptionModule module) {
		super(context, key, module);
		// Restores the level written by saveState; a missing or unknown stored name gives null.
		earlyAccess = parseLoginState(getPreferences().getString("earlyAccess", null));
	}

	@Override
	public void login(final Listener_SubscriptionLogin listener, final String... pubGuids) {
		// These checks run on the calling thread, so a missing user name or password fails before
		// any request is made.
		if (TextUtils.isEmpty(mUser)) {
			loginFailed(listener, LOGIN_FAILURE.FAILED_NO_USERNAME, null);
			return;
		}
		// A password may only be left out when a module is set and its mPasswordEnabled is false;
		// with no module it is always required.
		if (TextUtils.isEmpty(mPassword) && (mModule == null || mModule.mPasswordEnabled)) {
			loginFailed(listener, LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
			return;
		}
		// Copied so the request sends the credentials held at the call, even if mUser or mPassword
		// change before the executor runs it.
		final String user = mUser;
		final String password = mPassword;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> form = new LinkedHashMap<String, String>();
					form.put("username", user);
					form.put("password", password == null ? "" : password);
					// Publications are sent comma-joined, e.g. "a" and "b" give "a,b"; no guids
					// give an empty field.
					form.put("publications", TextUtils.join(",", pubGuids));
					form.put("environment", mModule != null ? mModule.mEnvironment : "");
					form.put("custom", String.valueOf(mUsesCustom));
					JSONObject answer = requestJson(mContext.getString(R.string.urls_subscriptions_sollario_login), form);
					// Only an explicit "success": true counts; a missing field is treated as a
					// refusal.
					if (answer.optBoolean("success", false)) {
						isLoggedIn = true;
						mToken = answer.optString("token", null);
						mExpiry = answer.optLong("expires", 0);
						earlyAccess = parseLoginState(answer.optString("earlyAccess", null));
						saveState();
						loginSuccessful(listener);
					} else {
						// The server no longer accepts this login: it ends here.
						isLoggedIn = false;
						// Clearing the password means that, while passwords are enabled, the next
						// login fails with FAILED_NO_PASSWORD until a new one is set.
						mPassword = null;
						earlyAccess = null;
						saveState();
						loginRefused(listener, answer);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A network or JSON error leaves the stored login state as it was and reports
					// FAILED_BAD_RESPONSE.
					loginFailed(listener, LOGIN_FAILURE.FAILED_BAD_RESPONSE, null);
				}
			}
		});
	}

	@Override
	public void logout() {
		// Read before super.logout() runs, so the server request uses the token held at the call.
		final String token = mToken;
		super.logout();
		earlyAccess = null;
		saveState();
		// With no token no request is sent; the local logout stands either way, and a failed
		// request is only printed.
		if (!TextUtils.isEmpty(token)) {
			sExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> form = new LinkedHashMap<String, String>();
						form.put("token", token);
						requestJson(mContext.getString(R.string.urls_subscriptions_sollario_logout), form);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Registers a user with the fields of a data capture form, for the given publications.
	 */
	public void register(final Map<String, String> fields, final Listener_SubscriptionRegister listener, final String... pubGuids) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String message = null;
				boolean success = false;
				try {
					Map<String, String> form = new LinkedHashMap<String, String>();
					// The fields go in first, so the "publications" and "token" entries put after
					// them replace any field of the same name.
					if (fields != null) {
						form.putAll(fields);
					}
					form.put("publications", TextUtils.join(",", pubGuids));
					if (!TextUtils.isEmpty(mToken)) {
						form.put("token", mToken);
					}
					JSONObject answer = requestJson(mContext.getString(R.string.urls_subscriptions_sollario_register), form);
					// A missing "success", or an exception, leaves success false, so the listener
					// hears FAILED_ERRORMSG, with a null message when the server gave none.
					success = answer.optBoolean("success", false);
					message = answer.optString("message", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean registered = success;
				final String errorMessage = message;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							if (registered) {
								listener.successful();
							} else {
								listener.failed(REGISTER_FAILURE.FAILED_ERRORMSG, errorMessage);
							}
						}
					}
				});
			}
		});
	}

	@Override
	protected void saveState() {
		super.saveState();
		// Putting null removes the key, which the constructor then reads back as null.
		getPreferences().edit().putString("earlyAccess", earlyAccess != null ? earlyAccess.name() : null).apply();
	}

	/**
	 * E.g. "early" gives EARLY and "Normal" gives NORMAL, while "", null or "vip" give null.
	 */
	protected static LoginState parseLoginState(String value) {
		if (!TextUtils.isEmpty(value)) {
			for (LoginState state : LoginState.values()) {
				if (state.name().equalsIgnoreCase(value)) {
					return state;
				}
			}
		}
		return null;
	}
}
