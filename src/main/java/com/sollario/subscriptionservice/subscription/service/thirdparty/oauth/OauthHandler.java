package com.sollario.subscriptionservice.subscription.service.thirdparty.oauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An OAuth 2 authorisation code login for the "Oauth" service: the login page (getAuthorizeUrl)
 * redirects to mRedirectScheme with a code, which getAccessToken exchanges for an access token at
 * the token endpoint. The token is stored as the "Oauth" service's login.
 */
public class OauthHandler {

	public static final String SERVICE_KEY = "Oauth";

	/** The scheme the login page redirects to once the user has logged in. */
	public String mRedirectScheme;
	/** Told the result of getAccessToken, on the main thread. */
	public Listener_SubscriptionLogin mExternalListener;

	protected Context mContext;
	protected String mAuthorizeUrl;
	protected String mTokenUrl;
	protected String mClientId;

	public OauthHandler(Context context) {
		mContext = context;
	}

	protected String getRedirectUri() {
		return mRedirectScheme + "://oauth";
	}

	/** The login page to show. */
	public String getAuthorizeUrl() {
		return mAuthorizeUrl + "?response_type=code&client_id=" + SubscriptionService.encode(mClientId)
				+ "&redirect_uri=" + SubscriptionService.encode(getRedirectUri());
	}

	/** Exchanges the code of the redirect for an access token. */
	public void getAccessToken(final String code) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				SubscriptionService.LOGIN_FAILURE failure = null;
				String message = null;
				try {
					Map<String, String> form = new LinkedHashMap<String, String>();
					form.put("grant_type", "authorization_code");
					form.put("code", code);
					form.put("client_id", mClientId);
					form.put("redirect_uri", getRedirectUri());
					JSONObject answer = SubscriptionService.requestJson(mTokenUrl, form);
					String token = answer.optString("access_token", null);
					if (!TextUtils.isEmpty(token)) {
						long expiresIn = answer.optLong("expires_in", 0);
						SubscriptionService.saveLogin(mContext, SERVICE_KEY, null, token,
								expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
					} else {
						String error = answer.optString("error");
						message = answer.optString("error_description", null);
						if ("invalid_grant".equalsIgnoreCase(error)) {
							failure = SubscriptionService.LOGIN_FAILURE.FAILED_BAD_USERPASS;
						} else if ("access_denied".equalsIgnoreCase(error)) {
							failure = SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION;
						} else {
							failure = SubscriptionService.LOGIN_FAILURE.FAILED_CUSTOM;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					failure = SubscriptionService.LOGIN_FAILURE.FAILED_BAD_RESPONSE;
				}
				final SubscriptionService.LOGIN_FAILURE result = failure;
				final String resultMessage = message;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mExternalListener != null) {
							if (result == null) {
								mExternalListener.successful();
							} else {
								mExternalListener.failed(result, resultMessage);
							}
						}
					}
				});
			}
		}).start();
	}
}
