package com.sollario.subscriptionsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's side of the store: picks the store of the device (Amazon on Kindle devices, Google Play
 * elsewhere), buys subscriptions and restores the user's purchases from the store.
 */
public class PS_SubscriptionManager {

	/** The guid subscriptions (rather than single editions) are bought for. */
	public static final String SUBSCRIPTION_GUID = "00000000-0000-0000-0000-000000000000";
	public static final int PURCHASE_REQUEST_CODE = 10001;

	protected Context mContext;
	protected PS_BillingManager mBillingManager;
	protected HashMap<String, PS_SubscriptionPurchase> mSubsManager = new HashMap<String, PS_SubscriptionPurchase>();
	protected ArrayList<PS_SubscriptionProduct> mProductList = new ArrayList<PS_SubscriptionProduct>();
	protected Handler mMainHandler = new Handler(Looper.getMainLooper());

	public PS_SubscriptionManager(Context context, String publicKey) {
		mContext = context;
		if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
			mBillingManager = new PS_AmazonBillingManager();
		} else {
			mBillingManager = new PS_GoogleBillingManager(context, publicKey);
		}
	}

	public PS_BillingManager getBillingManager() {
		return mBillingManager;
	}

	/** Connects to the store. */
	public void initialize(PS_Misc.SubscriptionsVerifiedListener listener) {
		mBillingManager.initialize(listener);
	}

	/** The purchases known to this manager, by guid. */
	public HashMap<String, PS_SubscriptionPurchase> getSubsManager() {
		return mSubsManager;
	}

	/** The store's products shown for purchase. */
	public List<PS_SubscriptionProduct> getProductList() {
		return mProductList;
	}

	/**
	 * Whether the store says the user owns the product bought for this guid. Blocks.
	 */
	public boolean requestPermission(String guid, String productSku) {
		List<String> owned = mBillingManager.getOwnedSkus();
		PS_SubscriptionPurchase purchase = mSubsManager.get(guid);
		String sku = (productSku == null || productSku.length() == 0) && purchase != null ? purchase.productSku : productSku;
		if (sku == null || sku.length() == 0) {
			return false;
		}
		for (String ownedSku : owned) {
			if (ownedSku.equalsIgnoreCase(sku)) {
				return true;
			}
		}
		return false;
	}

	public void requestSubscriptionPurchase(Activity activity, String productSku, final String guid, final PS_Misc.PurchaseListener listener) {
		mBillingManager.purchase(activity, productSku, guid, true, PURCHASE_REQUEST_CODE, new PS_Misc.PurchaseListener() {
			@Override
			public void onPurchaseSuccess(PS_PurchaseReceipt purchaseReceipt) {
				record(purchaseReceipt);
				if (listener != null) {
					listener.onPurchaseSuccess(purchaseReceipt);
				}
			}

			@Override
			public void onPurchaseFail() {
				if (listener != null) {
					listener.onPurchaseFail();
				}
			}
		});
	}

	/**
	 * Asks the store for the user's purchases; restored when it names at least one.
	 */
	public void restoreTransactions(final PS_Misc.TransactionRestoreListener listener) {
		mBillingManager.initialize(new PS_Misc.SubscriptionsVerifiedListener() {
			@Override
			public void onSubscriptionsVerified() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<String> owned = mBillingManager.getOwnedSkus();
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									if (owned.isEmpty()) {
										listener.onTransactionsRestoreFailed();
									} else {
										listener.onTransactionsRestored();
									}
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void onSubcriptionsFailed(int failReason) {
				if (listener != null) {
					listener.onTransactionsRestoreFailed();
				}
			}
		});
	}

	protected void record(PS_PurchaseReceipt receipt) {
		if (receipt != null && receipt.guid != null) {
			PS_SubscriptionPurchase purchase = new PS_SubscriptionPurchase();
			purchase.productSku = receipt.productSku;
			purchase.orderId = receipt.orderId;
			purchase.guid = receipt.guid;
			mSubsManager.put(receipt.guid, purchase);
		}
	}
}
