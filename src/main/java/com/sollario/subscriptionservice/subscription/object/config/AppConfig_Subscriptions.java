package com.sollario.subscriptionservice.subscription.object.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The config's "Subscriptions" section.
 */
public class AppConfig_Subscriptions implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mHeaderImage;
	public String mHeroImage;
	public String mPurchaseURL;
	public String mPolicyCopy;
	public int mButtonTint;
	public int mButtonTextColor;
	public boolean mRegisterAfterPayment = false;
	public boolean mIgnorePaymentLogin = false;
	public ArrayList<AppConfig_SubscriptionModule> mModules;
}
