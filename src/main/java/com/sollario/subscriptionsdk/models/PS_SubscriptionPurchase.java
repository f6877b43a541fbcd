package com.sollario.subscriptionsdk.models;

/**
 * A purchase the subscription manager knows of, kept under its guid.
 */
public class PS_SubscriptionPurchase {
	public String productSku;
	public String orderId;
	public String guid;
}
