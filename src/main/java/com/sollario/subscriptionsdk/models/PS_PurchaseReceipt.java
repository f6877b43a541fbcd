package com.sollario.subscriptionsdk.models;

import java.io.Serializable;

/**
 * What a store hands back for a completed purchase.
 */
public class PS_PurchaseReceipt implements Serializable {

	private static final long serialVersionUID = 1L;

	public String productSku;
	public String orderId;
	public String purchaseToken;
	public boolean isSubscription;
	/** The guid the purchase was made for (an edition, or all zeros for a subscription). */
	public String guid;
}
