/*
 * Stand-in for the Amazon In-App Purchasing service, because no registry serves it and there is no
 * Amazon store on this host. It answers unpaid: it knows no product and owns none.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.Product;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

	private PurchasingService() {
	}

	/** The products the store knows among the asked skus: none here. */
	public static Map<String, Product> getProductData(Set<String> skus) {
		return new HashMap<String, Product>();
	}

	/** The skus the user owns: none here. */
	public static Set<String> getOwnedSkus() {
		return new HashSet<String>();
	}

	/** Starts a purchase; returns whether it was paid: never here. */
	public static boolean purchase(String sku) {
		return false;
	}
}
