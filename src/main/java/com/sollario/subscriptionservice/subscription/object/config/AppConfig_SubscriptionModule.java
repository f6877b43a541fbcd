package com.sollario.subscriptionservice.subscription.object.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One login or payments service of the config's "Subscriptions" section. mType names the service
 * ("Payments", "SollaRio", "PianoSDK", "Oauth", "MG2"); mUnlocks what a login with it gives access to.
 */
public class AppConfig_SubscriptionModule implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mType;
	public boolean mPasswordEnabled = true;
	public String mEnvironment;
	/** Lower-cased unlock names: "app", "reader", "articles", "comments" or publication guids. */
	public HashMap<String, Boolean> mUnlocks;
	public ArrayList<AppConfig_InAppPurchase> mInApps;
	public String mMeta1;
	public String mMeta2;
	public String mMeta3;
	public String mMeta4;
}
