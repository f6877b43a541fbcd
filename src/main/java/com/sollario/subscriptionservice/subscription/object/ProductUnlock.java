package com.sollario.subscriptionservice.subscription.object;

import java.io.Serializable;

/**
 * A store product (sku) that unlocks the app, the reader or an edition. Saved with the unlock list.
 */
public class ProductUnlock implements Serializable {

	private static final long serialVersionUID = 1L;

	public String productSku;
	public String productName;
	public String productDescription;
	public String productPrice;
	public boolean isSubscription = false;
}
