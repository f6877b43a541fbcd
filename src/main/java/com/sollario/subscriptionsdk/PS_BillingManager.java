package com.sollario.subscriptionsdk;

import android.app.Activity;

import com.example.android.trivialdrivesample.util.IabHelper;

import java.util.List;

/**
 * A store's billing: set up, the skus the user owns, purchases and restores.
 */
public abstract class PS_BillingManager {

	/** Connects to the store; verified when it can be used. */
	public abstract void initialize(PS_Misc.SubscriptionsVerifiedListener listener);

	/** The skus the user owns in the store; empty when none or the store can't be asked. Blocks. */
	public abstract List<String> getOwnedSkus();

	/** Buys a sku for the guid; the listener hears the store's answer on the main thread. */
	public abstract void purchase(Activity activity, String sku, String guid, boolean isSubscription, int requestCode, PS_Misc.PurchaseListener listener);

	/** The Play billing helper that takes the purchase screen's activity result; null for other stores. */
	public IabHelper getGooglePurchaseHelper() {
		return null;
	}
}
