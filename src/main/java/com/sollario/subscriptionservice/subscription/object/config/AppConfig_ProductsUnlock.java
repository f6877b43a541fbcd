package com.sollario.subscriptionservice.subscription.object.config;

import com.sollario.subscriptionservice.subscription.object.ProductUnlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The product unlock feed: skus unlocking the app, the reader, single editions (keyed by edition
 * guid), the free editions, and an optional blacklist of the same shape.
 */
public class AppConfig_ProductsUnlock implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Set when a store check changed the saved products. */
	public boolean hasUpdated = false;

	public ArrayList<ProductUnlock> mApp;
	public ArrayList<ProductUnlock> mReader;
	public HashMap<String, ArrayList<ProductUnlock>> mEditionProductList;
	public ArrayList<String> mFreeEditions;
	public AppConfig_ProductsUnlock mBlackListList;
}
