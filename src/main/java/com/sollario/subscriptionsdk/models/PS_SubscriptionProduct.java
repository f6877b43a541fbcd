package com.sollario.subscriptionsdk.models;

/**
 * A product the store offers.
 */
public class PS_SubscriptionProduct {
	public String product_id;
	public String Guid;
	public String Name;
	public String display_price;
	public boolean singlepayment;
}
