/*
 * Copies an Amazon Product or a Google SkuDetails into the same five string fields, so the rest of
 * the app can read products from either store in the same way.
 */
package com.sollario.mustachetest.object;

import com.amazon.device.iap.model.Product;
import com.example.android.trivialdrivesample.util.SkuDetails;

/**
 * One store product (Amazon or Google) in a common form.
 */
public class SKUHolder {

    public String sku;
    public String type;
    public String title;
    public String description;
    public String price;

    public SKUHolder(Product product) {
        sku = product.getSku();
        // A null product type gives a null type. Otherwise the type is the enum's string form, and
        // only SUBSCRIPTION is renamed below.
        type = product.getProductType() != null ? product.getProductType().toString() : null;
        // Amazon subscriptions are reported as "subs" like Google's.
        if ("SUBSCRIPTION".equals(type)) {
            type = "subs";
        }
        title = product.getTitle();
        description = product.getDescription();
        price = product.getPrice();
    }

    public SKUHolder(SkuDetails skuDetails) {
        sku = skuDetails.getSku();
        // The Google type string is kept exactly as the store gives it.
        type = skuDetails.getType();
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
        price = skuDetails.getPrice();
    }
}
