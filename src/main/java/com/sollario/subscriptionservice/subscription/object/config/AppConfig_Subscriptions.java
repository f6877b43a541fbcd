package com.sollario.subscriptionservice.subscription.object.config;

import android.graphics.Color;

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
	/** The config names no button text colour: white, as on the already-subscribed screen. */
	public int mButtonTextColor = Color.WHITE;
	public boolean mRegisterAfterPayment = false;
	public boolean mIgnorePaymentLogin = false;
	public ArrayList<AppConfig_SubscriptionModule> mModules;
}
