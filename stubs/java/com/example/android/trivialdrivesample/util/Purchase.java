/*
 * Stand-in for the billing sample's Purchase (see IabHelper), because no registry serves it.
 */
package com.example.android.trivialdrivesample.util;

public class Purchase {
	String mItemType;
	String mSku;
	String mOrderId;
	String mToken;
	String mDeveloperPayload;

	/**
	 * The billing sample builds a Purchase from purchase JSON and a signature instead.
	 */
	public Purchase(String itemType, String sku, String orderId, String token, String developerPayload) {
		mItemType = itemType;
		mSku = sku;
		mOrderId = orderId;
		mToken = token;
		mDeveloperPayload = developerPayload;
	}

	public String getItemType() { return mItemType; }
	public String getSku() { return mSku; }
	public String getOrderId() { return mOrderId; }
	public String getToken() { return mToken; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
}
