/*
 * Downloads the product-unlock configuration and turns its JSON into an AppConfig_ProductsUnlock
 * for a Listener_ProductUnlock. setFeedUrl picks one of four url resources by mUsesNewApi and by
 * whether the device is Google, then fills in its placeholders. parseResult moves itself off the
 * main thread and walks the top-level keys. Array values go through parseProductArray into the
 * main result, and object values are parsed the same way into a separate blacklist object. An
 * isEmpty flag is passed through those calls, so a response with no products is reported as null
 * instead of an empty object.
 */
package com.sollario.mustachetest.component.download.feed;

import android.os.Looper;
import android.text.TextUtils;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.component.IndexedHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Downloader_ProductUnlock extends Downloader_Feed {
    /**
     * Chooses between the two url families, so it has to be set before setFeedUrl runs.
     */
    public boolean mUsesNewApi = false;

    //region Overridden (Sets Feed Url per platform and api)
    @Override
    protected void setFeedUrl() {
        try {
            if (mUsesNewApi) {
                if (!DeviceUtils.isGoogle())
                    mFeedUrl = context.getString(R.string.urls_configproductsapi_kindle);
                else
                    mFeedUrl = context.getString(R.string.urls_configproductsapi);
                mFeedUrl = mFeedUrl.replace("{BUNDLEID}", "YOUR_BUNDLE_ID");
            } else {
                if (!DeviceUtils.isGoogle())
                    mFeedUrl = context.getString(R.string.urls_configproducts_kindle);
                else
                    mFeedUrl = context.getString(R.string.urls_configproducts);

                // The old api fills the app and platform ids from string resources.
                mFeedUrl = mFeedUrl.replace("{APP_ID}", context.getString(R.string.config_applicationId))
                        .replace("{PLATFORM_ID}", context.getString(R.string.config_platformId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    @Override
    protected void parseResult(final String result) {
        try {
            // On the main thread the same call is posted to the reader thread pool and returns at
            // once. The rerun then fails this check, so JSON parsing and the listener callback
            // both happen on a worker thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
                    @Override
                    public void run() {
                        parseResult(result);
                    }
                });
                return;
            }

            //PARSE JSON
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonResult = new JSONObject(result);

                AppConfig_ProductsUnlock unlockableProducts = new AppConfig_ProductsUnlock();

                JSONArray productList;
                JSONObject propList;
                boolean isEmpty = true;
                Iterator<String> iterator = jsonResult.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Empty keys and the literal key "null" are skipped.
                    if (!TextUtils.isEmpty(key) && !key.equals("null")) {
                        productList = jsonResult.optJSONArray(key);
                        if (productList != null) {
                            isEmpty = parseProductArray(unlockableProducts, productList, key, isEmpty);
                        } else {
                            // A value that is not an array is read as an object of arrays. Its
                            // products go into a separate blacklist, not into the main lists.
                            propList = jsonResult.optJSONObject(key);
                            if (propList != null) {
                                AppConfig_ProductsUnlock blackList = new AppConfig_ProductsUnlock();
                                boolean blackListIsEmpty = true;
                                Iterator<String> blackListKeys = propList.keys();
                                while (blackListKeys.hasNext()) {
                                    String blackKey = blackListKeys.next();
                                    if (!TextUtils.isEmpty(blackKey) && !blackKey.equals("null")) {
                                        productList = propList.optJSONArray(blackKey);
                                        if (productList != null) {
                                            blackListIsEmpty = parseProductArray(blackList, productList, blackKey, blackListIsEmpty);
                                        }
                                    }
                                }
                                // The blacklist is attached only if at least one of its arrays
                                // yielded a product SKU.
                                if (!blackListIsEmpty) {
                                    unlockableProducts.mBlackListList = blackList;
                                    isEmpty = false;
                                }
                            }
                        }
                    }
                }

                // The listener then gets null through downloadComplete, not downloadFailed. GUIDs
                // alone don't clear the flag, so {"FreeEditions":[a GUID]} still yields null.
                if (isEmpty) {
                    unlockableProducts = null;
                }

                //RETURN RESULT
                if (downloadListener != null) {
                    ((Listeners.Listener_ProductUnlock) downloadListener).downloadComplete(unlockableProducts);
                }
                // Returning here keeps a parsed result from also being reported as a failure.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //If nothing found
        if (downloadListener != null) {
            // Reached for an empty result or any caught exception, such as malformed JSON or a
            // listener that is not a Listener_ProductUnlock.
            downloadListener.downloadFailed();
        }
    }

    /**
     * Splits one array's strings into GUIDs and SKUs and stores them by key. It returns false once
     * any SKU is found and otherwise hands back the isEmpty value it was given.
     */
    protected boolean parseProductArray(AppConfig_ProductsUnlock unlockableProducts, JSONArray productList, String key, boolean isEmpty) {
        try {
            ArrayList<ProductUnlock> editionProductList = new ArrayList<>();
            ArrayList<String> editionGuidList = new ArrayList<>();

            int totalJson = productList.length();
            for (int i = 0; i < totalJson; i++) {
                String productString = productList.optString(i);
                if (!TextUtils.isEmpty(productString)) {
                    //If it's a GUID
                    try {
                        // UUID.fromString throws IllegalArgumentException for a string that is not
                        // a UUID, and that exception routes the string to the SKU branch.
                        UUID.fromString(productString);
                        editionGuidList.add(productString);
                    } catch (IllegalArgumentException e) {
                        ProductUnlock productUnlock = new ProductUnlock();
                        productUnlock.productSku = productString;
                        // SKUs under "App" or "Reader", in any letter case, are marked as
                        // subscriptions.
                        productUnlock.isSubscription = (key.equalsIgnoreCase("App") || key.equalsIgnoreCase("Reader"));
                        editionProductList.add(productUnlock);
                    }
                }
            }//End Of Product for Loop

            //Attach result to list
            if (editionProductList.size() > 0) {
                // "App" and "Reader" lists replace their own fields. Any other key maps to its
                // list in mEditionProductList, which is created the first time it is needed.
                if (key.equalsIgnoreCase("App")) {
                    unlockableProducts.mApp = editionProductList;
                } else if (key.equalsIgnoreCase("Reader")) {
                    unlockableProducts.mReader = editionProductList;
                } else {
                    if (unlockableProducts.mEditionProductList == null) {
                        unlockableProducts.mEditionProductList = new IndexedHashMap<>();
                    }
                    unlockableProducts.mEditionProductList.put(key, editionProductList);
                }
                isEmpty = false;
            }
            if (editionGuidList.size() > 0) {
                // GUIDs are kept only under "FreeEditions", and GUIDs under any other key are
                // dropped.
                if (key.equalsIgnoreCase("FreeEditions")) {
                    unlockableProducts.mFreeEditions = editionGuidList;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If an exception interrupts the loop, the products collected so far are not attached and
        // the incoming isEmpty is returned.
        return isEmpty;
    }
}
