/*
 * Amazon Appstore billing over PurchasingService. There is no setup step, so initialize reports
 * success at once. Owned skus and product data are asked of the service directly on the caller's
 * thread. A purchase's outcome is posted to the main thread as a receipt built from the asked sku
 * and guid.
 */
package com.sollario.subscriptionsdk.amazon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Amazon Appstore billing (Kindle devices).
 */
public class PS_AmazonBillingManager extends PS_BillingManager {

	/** Receives the store's products for asked skus. */
	public interface ProductsGetter {
		void getProducts(Map<String, Product> products);
	}

	protected Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void initialize(PS_Misc.SubscriptionsVerifiedListener listener) {
		if (listener != null) {
			// Nothing to connect, so the listener hears success straight away, on the caller's
			// thread.
			listener.onSubscriptionsVerified();
		}
	}

	public void getSkuProductList(List<String> skuList, ProductsGetter getter) {
		// The skus go in as a set, so a duplicate sku is asked only once; the getter then runs on
		// this same thread.
		Map<String, Product> products = PurchasingService.getProductData(new HashSet<String>(skuList));
		if (getter != null) {
			getter.getProducts(products);
		}
	}

	@Override
	public List<String> getOwnedSkus() {
		// Wrapped in a new ArrayList so callers get a list of their own.
		return new ArrayList<String>(PurchasingService.getOwnedSkus());
	}

	@Override
	public void purchase(Activity activity, final String sku, final String guid, final boolean isSubscription, int requestCode, final PS_Misc.PurchaseListener listener) {
		// This runs on the caller's thread; only its boolean outcome is carried into the posted
		// runnable.
		final boolean paid = PurchasingService.purchase(sku);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (paid) {
					// The receipt holds only the sku, the guid and the asked subscription flag, so
					// orderId and purchaseToken stay null.
					PS_PurchaseReceipt receipt = new PS_PurchaseReceipt();
					receipt.productSku = sku;
					receipt.isSubscription = isSubscription;
					receipt.guid = guid;
					listener.onPurchaseSuccess(receipt);
				} else {
					listener.onPurchaseFail();
				}
			}
		});
	}
}
