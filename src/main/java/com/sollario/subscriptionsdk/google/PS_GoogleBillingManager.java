/*
 * Google Play billing through IabHelper. initialize runs the helper's setup and keeps its outcome
 * in mSetupDone, which gates every later query and purchase. Inventory queries block on the
 * caller's thread and turn failures into null or an empty list. A purchase launches the helper's
 * flow and posts its outcome to the main thread, either as a receipt or as a failure.
 */
package com.sollario.subscriptionsdk.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing through the in-app billing helper.
 */
public class PS_GoogleBillingManager extends PS_BillingManager {

	protected IabHelper mHelper;
	/**
	 * Set only by the setup callback. It stays false after a failed setup, so the next initialize
	 * runs setup again.
	 */
	protected boolean mSetupDone = false;
	protected Handler mMainHandler = new Handler(Looper.getMainLooper());

	public PS_GoogleBillingManager(Context context, String publicKey) {
		mHelper = new IabHelper(context, publicKey);
	}

	@Override
	public void initialize(final PS_Misc.SubscriptionsVerifiedListener listener) {
		try {
			// Once setup has succeeded, later calls report success without asking the store again.
			if (mSetupDone) {
				if (listener != null) {
					listener.onSubscriptionsVerified();
				}
				return;
			}
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					mSetupDone = result.isSuccess();
					if (listener != null) {
						if (mSetupDone) {
							listener.onSubscriptionsVerified();
						} else {
							// The helper's response code is passed on as the fail reason; a setup
							// that throws reports FAIL_BILLING_UNAVAILABLE instead.
							listener.onSubcriptionsFailed(result.getResponse());
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onSubcriptionsFailed(PS_Misc.FAIL_BILLING_UNAVAILABLE);
			}
		}
	}

	/**
	 * The store's details for the skus and the user's purchases; null when the store can't be
	 * asked. Blocks.
	 */
	public Inventory getSkuProductList(List<String> skuList) {
		try {
			if (mSetupDone) {
				// Passing true also asks for details of the listed skus, not only the owned
				// purchases.
				return mHelper.queryInventory(true, skuList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<String> getOwnedSkus() {
		try {
			if (mSetupDone) {
				// Passing false with no skus queries only the owned purchases, which is all this
				// method needs.
				Inventory inventory = mHelper.queryInventory(false, null);
				if (inventory != null) {
					return inventory.getAllOwnedSkus();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<String>();
	}

	@Override
	public void purchase(Activity activity, final String sku, final String guid, final boolean isSubscription, int requestCode, final PS_Misc.PurchaseListener listener) {
		try {
			if (!mSetupDone) {
				// Before setup has succeeded, the purchase fails at once, still reported through
				// the main thread.
				purchaseFailed(listener);
				return;
			}
			// The guid is passed as the flow's extra data. The flow's result only arrives once the
			// caller forwards its activity result to the helper from getGooglePurchaseHelper().
			mHelper.launchPurchaseFlow(activity, sku, isSubscription ? IabHelper.ITEM_TYPE_SUBS : IabHelper.ITEM_TYPE_INAPP, requestCode,
					new IabHelper.OnIabPurchaseFinishedListener() {
						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase info) {
							// A result for a different sku counts as a failure: asking for sku A
							// and getting a purchase of B calls purchaseFailed.
							if (result.isSuccess() && info != null && sku.equals(info.getSku())) {
								final PS_PurchaseReceipt receipt = new PS_PurchaseReceipt();
								receipt.productSku = info.getSku();
								receipt.orderId = info.getOrderId();
								receipt.purchaseToken = info.getToken();
								// This flag is taken from the store's item type, not from the
								// isSubscription argument.
								receipt.isSubscription = IabHelper.ITEM_TYPE_SUBS.equals(info.getItemType());
								receipt.guid = guid;
								// Posted so the success listener runs on the main thread, like the
								// failures sent through purchaseFailed.
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (listener != null) {
											listener.onPurchaseSuccess(receipt);
										}
									}
								});
							} else {
								purchaseFailed(listener);
							}
						}
					}, guid);
		} catch (Exception e) {
			e.printStackTrace();
			purchaseFailed(listener);
		}
	}

	/**
	 * Every failure path ends here, so onPurchaseFail runs on the main thread even when it is
	 * reached from a catch block.
	 */
	protected void purchaseFailed(final PS_Misc.PurchaseListener listener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPurchaseFail();
				}
			}
		});
	}

	@Override
	public IabHelper getGooglePurchaseHelper() {
		return mHelper;
	}
}
