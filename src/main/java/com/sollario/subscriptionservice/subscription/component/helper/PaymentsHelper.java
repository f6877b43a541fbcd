package com.sollario.subscriptionservice.subscription.component.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-app purchases: which store product unlocks which edition (mProductsUnlock, from the product
 * unlock feed), whether the user's recorded purchases allow an edition, and single and
 * subscription purchases through the store.
 *
 * Purchases are recorded under "recordedpayments" in the "currentUser" preferences, by sku, when
 * the store reports them owned or paid.
 */
public class PaymentsHelper {

	public static final String PREFS_USER = "currentUser";
	public static final String KEY_RECORDED_PAYMENTS = "recordedpayments";

	/** Whether the device's store is Google Play (Amazon's on Kindle devices). */
	public static boolean isGoogle = !"Amazon".equalsIgnoreCase(Build.MANUFACTURER);

	public AppConfig_ProductsUnlock mProductsUnlock;
	public PS_SubscriptionManager mSubscriptionManager;

	/** Texts shown when the store can't be used (set from the translations). */
	public String mBillingNotSupported;
	public String mBillingNotSupportedForGoogle;
	public String mSelectPrimaryGoogleAccount;

	protected Context mContext;

	public PaymentsHelper(Context context) {
		mContext = context;
		// No key is set here: a store that checks purchase signatures rejects every purchase.
		mSubscriptionManager = new PS_SubscriptionManager(context, null);
	}

	/**
	 * The first sku that unlocks this edition alone, or null.
	 */
	public String getProductSku(String editionGuid) {
		try {
			List<ProductUnlock> products = getEditionProducts(mProductsUnlock, editionGuid);
			if (products != null) {
				for (ProductUnlock product : products) {
					if (!TextUtils.isEmpty(product.productSku)) {
						return product.productSku;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Whether the user may open this edition: it is free, or a recorded purchase unlocks it (its own
	 * sku, or an App or Reader subscription the blacklist doesn't exclude for it).
	 */
	public boolean isAccessAllowed(String editionGuid) {
		try {
			if (mProductsUnlock == null || TextUtils.isEmpty(editionGuid)) {
				return false;
			}
			if (mProductsUnlock.mFreeEditions != null) {
				for (String free : mProductsUnlock.mFreeEditions) {
					if (editionGuid.equalsIgnoreCase(free)) {
						return true;
					}
				}
			}
			Set<String> recorded = getRecordedPayments();
			if (recorded.isEmpty()) {
				return false;
			}
			if (containsRecorded(getEditionProducts(mProductsUnlock, editionGuid), recorded, null)) {
				return true;
			}
			List<ProductUnlock> blackListed = mProductsUnlock.mBlackListList != null
					? getEditionProducts(mProductsUnlock.mBlackListList, editionGuid) : null;
			return containsRecorded(mProductsUnlock.mApp, recorded, blackListed)
					|| containsRecorded(mProductsUnlock.mReader, recorded, blackListed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Whether a purchase of this sku is recorded, or the edition (puid) is allowed.
	 */
	public boolean isAccessAllowed(String productSku, String puid) {
		try {
			if (!TextUtils.isEmpty(productSku)) {
				for (String sku : getRecordedPayments()) {
					if (sku.equalsIgnoreCase(productSku)) {
						return true;
					}
				}
			}
			return isAccessAllowed(puid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Buys one edition's sku. On success the sku is recorded and the listener gets the sku, the
	 * request code and the receipt.
	 */
	public void doSinglePurchase(Activity activity, final String productSku, int requestCode, boolean isSubscription, final Listener_PaymentResponse listener) {
		try {
			final int code = requestCode >= 0 ? requestCode : PS_SubscriptionManager.PURCHASE_REQUEST_CODE;
			mSubscriptionManager.getBillingManager().purchase(activity, productSku, null, isSubscription, code, new PS_Misc.PurchaseListener() {
				@Override
				public void onPurchaseSuccess(PS_PurchaseReceipt purchaseReceipt) {
					recordPayment(purchaseReceipt.productSku);
					if (listener != null) {
						listener.onSuccess(productSku, code, purchaseReceipt);
					}
				}

				@Override
				public void onPurchaseFail() {
					if (listener != null) {
						listener.onFailure();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			showBillingNotSupported(activity);
			if (listener != null) {
				listener.onFailure();
			}
		}
	}

	/**
	 * Buys a subscription sku for the guid. On success the sku is recorded.
	 */
	public void doSubscriptionPurchase(Activity activity, String productSku, String guid, final PS_Misc.PurchaseListener listener) {
		try {
			mSubscriptionManager.requestSubscriptionPurchase(activity, productSku, guid, new PS_Misc.PurchaseListener() {
				@Override
				public void onPurchaseSuccess(PS_PurchaseReceipt purchaseReceipt) {
					recordPayment(purchaseReceipt.productSku);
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
		} catch (Exception e) {
			e.printStackTrace();
			showBillingNotSupported(activity);
			if (listener != null) {
				listener.onPurchaseFail();
			}
		}
	}

	//region Recorded purchases
	protected Set<String> getRecordedPayments() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		Set<String> recorded = prefs.getStringSet(KEY_RECORDED_PAYMENTS, null);
		return recorded != null ? recorded : new HashSet<String>();
	}

	protected void recordPayment(String sku) {
		if (TextUtils.isEmpty(sku)) {
			return;
		}
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		Set<String> recorded = new HashSet<String>(getRecordedPayments());
		recorded.add(sku);
		prefs.edit().putStringSet(KEY_RECORDED_PAYMENTS, recorded).apply();
	}

	/** Whether any product's sku is recorded, leaving out the excluded skus. */
	protected static boolean containsRecorded(List<ProductUnlock> products, Set<String> recorded, List<ProductUnlock> excluded) {
		if (products == null) {
			return false;
		}
		for (ProductUnlock product : products) {
			if (product == null || TextUtils.isEmpty(product.productSku) || containsSku(excluded, product.productSku)) {
				continue;
			}
			for (String sku : recorded) {
				if (sku.equalsIgnoreCase(product.productSku)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static boolean containsSku(List<ProductUnlock> products, String sku) {
		if (products != null) {
			for (ProductUnlock product : products) {
				if (product != null && sku.equalsIgnoreCase(product.productSku)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The products listed for this edition guid (compared ignoring case), or null. */
	protected static List<ProductUnlock> getEditionProducts(AppConfig_ProductsUnlock unlock, String editionGuid) {
		if (unlock == null || unlock.mEditionProductList == null || editionGuid == null) {
			return null;
		}
		ArrayList<ProductUnlock> products = unlock.mEditionProductList.get(editionGuid);
		if (products == null) {
			for (Map.Entry<String, ArrayList<ProductUnlock>> entry : unlock.mEditionProductList.entrySet()) {
				if (editionGuid.equalsIgnoreCase(entry.getKey())) {
					return entry.getValue();
				}
			}
		}
		return products;
	}
	//endregion

	protected void showBillingNotSupported(Activity activity) {
		try {
			if (activity != null && !TextUtils.isEmpty(mBillingNotSupported)) {
				Toast.makeText(activity, mBillingNotSupported, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
