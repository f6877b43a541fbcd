package com.sollario.subscriptionservice.subscription.service.thirdparty.pianosdk;

import android.content.Context;
import android.text.TextUtils;

import com.sollario.mustachetest.R;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.json.JSONObject;

/**
 * The Piano SDK web login. Its login page (the gateway) ends on a "sollario://success/..." address
 * whose JSON names the user and a token; the token's access is then checked with the access
 * endpoint (R.string.urls_subscriptions_pianosdk_access) before the login counts.
 */
public class PianoSdkService extends SubscriptionService {

	/** Told the result of the web login handed in through parseWebResponse. */
	public Listener_SubscriptionLogin mExternalListener;

	public PianoSdkService(Context context, String key, AppConfig_SubscriptionModule module) {
		super(context, key, module);
	}

	/**
	 * Takes the JSON the login page handed back ({"token": ..., "user": ...}) and checks the
	 * token's access; the result goes to mExternalListener.
	 */
	public void parseWebResponse(String json) {
		try {
			JSONObject response = new JSONObject(json);
			String token = response.optString("token", null);
			if (TextUtils.isEmpty(token)) {
				loginFailed(mExternalListener, LOGIN_FAILURE.FAILED_BAD_RESPONSE, null);
				return;
			}
			checkAccess(token, response.optString("user", null), mExternalListener);
		} catch (Exception e) {
			e.printStackTrace();
			loginFailed(mExternalListener, LOGIN_FAILURE.FAILED_BAD_RESPONSE, null);
		}
	}

	/** Checks the stored token again. */
	@Override
	public void login(Listener_SubscriptionLogin listener, String... pubGuids) {
		if (TextUtils.isEmpty(mToken)) {
			loginFailed(listener, LOGIN_FAILURE.FAILED_RELOG_REQUIRED, null);
		} else {
			checkAccess(mToken, mUser, listener);
		}
	}

	protected void checkAccess(final String token, final String user, final Listener_SubscriptionLogin listener) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = mContext.getString(R.string.urls_subscriptions_pianosdk_access) + "?token=" + encode(token);
					JSONObject answer = requestJson(url, null);
					if (answer.optBoolean("access", false)) {
						isLoggedIn = true;
						mToken = token;
						mUser = user;
						mExpiry = answer.optLong("expires", 0);
						saveState();
						loginSuccessful(listener);
					} else {
						isLoggedIn = false;
						saveState();
						loginRefused(listener, answer);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loginFailed(listener, LOGIN_FAILURE.FAILED_BAD_RESPONSE, null);
				}
			}
		});
	}
}
