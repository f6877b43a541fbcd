/*
 * Sets up the inherited OAuth code login with Piano's authorize and token endpoints, client id and
 * redirect scheme, all read from string resources.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.piano;

import android.app.Activity;

import com.sollario.mustachetest.R;
import com.sollario.subscriptionservice.subscription.service.thirdparty.oauth.OauthHandler;

/**
 * The OAuth login with Piano's endpoints, client id and redirect scheme (from resources).
 */
public class PianoOauthHandler extends OauthHandler {

	public PianoOauthHandler(Activity activity) {
		// Only the application context is stored, so the handler holds no reference to the
		// activity.
		super(activity.getApplicationContext());
		mAuthorizeUrl = mContext.getString(R.string.urls_subscriptions_piano_oauth_authorize);
		mTokenUrl = mContext.getString(R.string.urls_subscriptions_piano_oauth_token);
		mClientId = mContext.getString(R.string.subscriptions_piano_oauth_clientId);
		// getRedirectUri appends "://oauth" to this scheme.
		mRedirectScheme = mContext.getString(R.string.subscriptions_piano_oauth_redirectScheme);
	}
}
