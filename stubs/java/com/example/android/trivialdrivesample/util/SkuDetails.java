/*
 * Stand-in for the billing sample's SkuDetails (see IabHelper), because no registry serves it.
 */
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
	String mItemType;
	String mSku;
	String mTitle;
	String mPrice;
	String mDescription;

	public SkuDetails(String itemType, String sku, String title, String price, String description) {
		mItemType = itemType;
		mSku = sku;
		mTitle = title;
		mPrice = price;
		mDescription = description;
	}

	public String getSku() { return mSku; }
	public String getType() { return mItemType; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
}
