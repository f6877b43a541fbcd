/*
 * Stand-in for the Amazon In-App Purchasing product model, because no registry serves it.
 */
package com.amazon.device.iap.model;

public class Product {
	private final String sku;
	private final String title;
	private final String description;
	private final String price;
	private final String productType;

	public Product(String sku, String productType, String title, String description, String price) {
		this.sku = sku;
		this.productType = productType;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getSku() { return sku; }
	/**
	 * The type is a plain String here; the SDK's getProductType returns a ProductType enum.
	 */
	public String getProductType() { return productType; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public String getPrice() { return price; }
}
