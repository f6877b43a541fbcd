package com.sollario.subscriptionservice.subscription.object.config;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A store product of a subscription module ("androidProducts"), with what it unlocks.
 */
public class AppConfig_InAppPurchase implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mName;
	public String mBundle;
	/** Lower-cased unlock names ("app", "reader", ... or publication guids), all true. */
	public HashMap<String, Boolean> mUnlocks;
}
