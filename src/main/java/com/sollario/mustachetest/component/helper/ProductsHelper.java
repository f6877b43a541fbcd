/*
 * Keeps the app's saved product unlocks in step with the store catalogue. skuProductsAvailable
 * gathers the app, reader and edition unlocks held by the payments helper into mProductMap, keyed
 * by SKU. It then either reports ready at once or sends every key to the store. queryProducts cuts
 * long SKU lists into chunks on mProcessStack, and verifyProducts handles one chunk at a time,
 * popping the next when the previous one finishes, until the stack runs out and the listener
 * fires. Each store result refreshes name, description, price and subscription flag on matching
 * unlocks, and owned SKUs are recorded in shared preferences.
 */
package com.sollario.mustachetest.component.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazon.device.iap.model.Product;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.object.SKUHolder;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ProductsHelper {

    /**
     * Off by default, so skuProductsAvailable only builds mProductMap and fires ready without
     * contacting the store; when true, every mapped SKU is queried.
     */
    protected boolean shouldVerifyAllProducts = false;

    protected Listeners.Listener_ProductsDone mProductsListener;
    protected PS_BillingManager mBillingManager;
    /**
     * Maps a SKU to every unlock carrying that SKU; the same SKU can appear in app, reader and
     * edition lists, so one value may hold several entries.
     */
    protected HashMap<String, ArrayList<ProductUnlock>> mProductMap;

    /**
     * Pending SKU chunks shared between queryProducts and each verifyProducts pass; a pass pops
     * the next chunk when it is done, and the listener fires once this stack is empty or null.
     */
    protected Stack<ArrayList<String>> mProcessStack;

    protected MustacheApplication mApplication;

    public ProductsHelper(MustacheApplication application){
        mApplication = application;
    }

    /**
     * The listener is stored before any work so later chunk callbacks can reach it; a failure
     * raised in this method is reported through the passed listener rather than the field.
     */
    public void skuProductsAvailable(Listeners.Listener_ProductsDone listener) {
        try {
            mProductsListener = listener;

            // Taken before the map is built because verifyProducts chooses Amazon or Google
            // handling from this instance.
            mBillingManager = mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager();

            // With no saved unlocks there is nothing to verify, so ready fires straight away and
            // mProductMap keeps whatever it held before.
            if (mApplication.mPaymentsHelper.mProductsUnlock != null) {

                //Build the Product Map
                mProductMap = new HashMap<String, ArrayList<ProductUnlock>>();
                //App Products
                if (mApplication.mPaymentsHelper.mProductsUnlock.mApp != null && mApplication.mPaymentsHelper.mProductsUnlock.mApp.size() > 0) {
                    for(ProductUnlock app : mApplication.mPaymentsHelper.mProductsUnlock.mApp){
                        addToProductMap(app);
                    }
                }
                //Reader products
                if (mApplication.mPaymentsHelper.mProductsUnlock.mReader != null && mApplication.mPaymentsHelper.mProductsUnlock.mReader.size() > 0) {
                    for(ProductUnlock reader : mApplication.mPaymentsHelper.mProductsUnlock.mReader){
                        addToProductMap(reader);
                    }
                }
                //Edition Products
                if (mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0) {
                    // Each edition id maps to its own list; all of them are merged into the one
                    // SKU map, so edition grouping is not kept here.
                    Set<String> editionIds = mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.keySet();
                    for(String editionId : editionIds){
                        ArrayList<ProductUnlock> products = mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.get(editionId);
                        if(products != null && products.size() > 0){
                            for(ProductUnlock editionProduct : products){
                                addToProductMap(editionProduct);
                            }
                        }
                    }
                }
                if (shouldVerifyAllProducts) {
                    ArrayList<String> productList = new ArrayList<String>(mProductMap.keySet());
                    queryProducts(productList);
                }else{
                    mProductsListener.ready();
                }

            }else{
                //No Saved Products
                mProductsListener.ready();
            }
        }catch(Exception e){
            e.printStackTrace();
            if(listener != null){
                listener.failed();
            }
        }
    }

    /**
     * Entry for checking a caller-chosen SKU list; an exception raised here is only printed, so
     * the listener is not told of it.
     */
    public void verifyProducts(ArrayList<String> skuList, Listeners.Listener_ProductsDone listener) {
        try {
            mProductsListener = listener;

            queryProducts(skuList);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void queryProducts(ArrayList<String> skuList){
        try {
            // Lists of 20 or more SKUs are split into chunks of at most 20; shorter lists go
            // through in one request. For 45 SKUs the temporary stack pops them from the end,
            // filling two chunks of 20 and a leftover of 5.
            if (skuList.size() > 19) {
                //Need to stagger Products
                mProcessStack = new Stack<ArrayList<String>>();
                ArrayList<String> tmpList = new ArrayList<String>();

                Stack<String> tmpStack = new Stack<String>();
                tmpStack.addAll(skuList);
                while (!tmpStack.empty()) {
                    String sku = tmpStack.pop();

                    tmpList.add(sku);
                    //Check if we need to add the next Item to Process Stack and empty list
                    if (tmpList.size() > 19) {
                        tmpList.trimToSize();
                        mProcessStack.add(tmpList);

                        //Create a new tmpList
                        tmpList = new ArrayList<String>();
                    }
                }
                //Check for leftovers
                tmpList.trimToSize();
                // The remainder is pushed last so it is popped first; when the count is an exact
                // multiple of 20 this remainder is an empty list, and it is still the first chunk
                // verified.
                mProcessStack.add(tmpList);

                //Process the last added chunk first
                verifyProducts(mProcessStack.pop());
            }else{
                verifyProducts(skuList);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends to the list for the unlock's SKU, creating it on first sight, so entries with the
     * same SKU from different sources sit side by side instead of replacing each other.
     */
    protected void addToProductMap(ProductUnlock inProduct){
        try {
            ArrayList<ProductUnlock> productList = mProductMap.get(inProduct.productSku);
            if (productList == null) {
                productList = new ArrayList<ProductUnlock>();
            }
            productList.add(inProduct);
            mProductMap.put(inProduct.productSku, productList);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks one chunk against the store. Any manager that is not the Amazon one is cast to the
     * Google manager, so another type would throw and end in the catch below, which fires ready.
     */
    protected void verifyProducts(ArrayList<String> skuList) {
        try {
            if (mBillingManager instanceof PS_AmazonBillingManager) {
                PS_AmazonBillingManager amazonManager = (PS_AmazonBillingManager) mBillingManager;
                // Amazon answers through this callback, so the next chunk is popped only after the
                // previous answer arrives; the chain of callbacks works through the whole stack.
                amazonManager.getSkuProductList(skuList, new PS_AmazonBillingManager.ProductsGetter() {
                    @Override
                    public void getProducts(Map<String, Product> products) {
                        try {
                            boolean allProductInfoHasChanged = false;
                            for (Product product : products.values()) {
                                //Get Product details
                                allProductInfoHasChanged = checkProductUnlocksAgainstSKUs(new SKUHolder(product), false);
                            }

                            if (allProductInfoHasChanged) {
                                //Save the current Products
                                mApplication.mPaymentsHelper.mProductsUnlock.hasUpdated = true;

                                SavedObjectsIO.saveToFile(mApplication, mApplication.mPaymentsHelper.mProductsUnlock, "googlecompleteproductslist");
                            }

                            //Check if any products are left to process
                            if (mProcessStack != null && !mProcessStack.empty()) {
                                verifyProducts(mProcessStack.pop());
                            } else {
                                //Fire completed listener
                                if (mProductsListener != null) {
                                    mProductsListener.ready();
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                //Google Billing product Check
                PS_GoogleBillingManager googleBillingManager = (PS_GoogleBillingManager) mBillingManager;
                // The Google result comes back as a return value, so this branch finishes the
                // chunk before moving on.
                Inventory productInventory = googleBillingManager.getSkuProductList(skuList);

                boolean allProductInfoHasChanged = false;

                if (productInventory != null) {
                    // SKUs the store described in this response; the owned SKUs are read
                    // separately just below.
                    List<String> productList = productInventory.getAllSkus();

                    //Get all Owned Skus
                    List<String> ownedSkuList = productInventory.getAllOwnedSkus();

                    //Check if any products Required are Not returned in the Response - i.e. could be deprecated
                    if (productList.size() != skuList.size()) {
                        //Something has gone wrong
                        ArrayList<String> skusToRemove = new ArrayList<String>();
                        for (String skuToCheck : skuList) {
                            if (!productList.contains(skuToCheck) && !ownedSkuList.contains(skuToCheck)) {
                                skusToRemove.add(skuToCheck);
                            }
                        }
                        if (skusToRemove.size() > 0) {
                            //Remove the Skus from the Local Save product list
                            removeBrokenSkus(skusToRemove);

                            //Set productList to not contain the error skus
                            productList.removeAll(skusToRemove);
                        }
                    }

                    // These passes use false, so they update names, prices and subscription flags
                    // only.
                    if (productList.size() > 0) {
                        for (String currentSku : productList) {
                            //Get Product details
                            SkuDetails skuDetails = productInventory.getSkuDetails(currentSku);
                            if (skuDetails != null) {
                                allProductInfoHasChanged = checkProductUnlocksAgainstSKUs(new SKUHolder(skuDetails), false);
                            }
                        }
                    }

                    // Owned SKUs go through again with true, which also adds the SKU to the user's
                    // recorded purchases when missing; a true result marks the saved unlock set
                    // for rewrite.
                    if (ownedSkuList.size() > 0) {
                        //Need to update the recorded owned skus
                        for (String currentSku : ownedSkuList) {
                            //Get Product details
                            SkuDetails skuDetails = productInventory.getSkuDetails(currentSku);
                            if (skuDetails != null) {
                                allProductInfoHasChanged = checkProductUnlocksAgainstSKUs(new SKUHolder(skuDetails), true);
                            }
                        }
                    }

                    // hasUpdated is set before the write so the saved copy carries it; both store
                    // branches write to the same file name.
                    if (allProductInfoHasChanged) {
                        //Save the current Products
                        mApplication.mPaymentsHelper.mProductsUnlock.hasUpdated = true;
                        SavedObjectsIO.saveToFile(mApplication, mApplication.mPaymentsHelper.mProductsUnlock, "googlecompleteproductslist");
                    }
                }else{
                    //No Products object
                    if(mProcessStack != null && mProcessStack.empty()){
                        if(mProductsListener != null){
                            mProductsListener.failed();
                        }
                        return;
                    }
                }


                //Check if any products are left to process
                if(mProcessStack != null && !mProcessStack.empty()){
                    verifyProducts(mProcessStack.pop());
                }else{
                    //Fire ready listener
                    if(mProductsListener != null){
                        mProductsListener.ready();
                    }
                }
            }
        }catch(Exception e){
            // An error in either branch ends the run with ready, so the caller continues with the
            // unlocks as they stood before this chunk.
            e.printStackTrace();
            if(mProductsListener != null) {
                //Fire ready listener
                mProductsListener.ready();
            }
        }
    }

    /**
     * Drops each unlock whose SKU matches one of the given SKUs, ignoring case, from the app,
     * reader and edition lists held by the payments helper. Matches are gathered first and removed
     * after each loop, so no list changes while it is being iterated.
     */
    protected void removeBrokenSkus(ArrayList<String> skuList){
        try {
            if (mApplication.mPaymentsHelper.mProductsUnlock.mApp != null && mApplication.mPaymentsHelper.mProductsUnlock.mApp.size() > 0) {
                ArrayList<ProductUnlock> mApp = mApplication.mPaymentsHelper.mProductsUnlock.mApp;
                ArrayList<ProductUnlock> removeList = new ArrayList<ProductUnlock>();
                for(String sku : skuList){
                    for(ProductUnlock appProduct : mApp){
                        if(appProduct.productSku.equalsIgnoreCase(sku)){
                            removeList.add(appProduct);
                        }
                    }
                }
                mApp.removeAll(removeList);
            }
            if (mApplication.mPaymentsHelper.mProductsUnlock.mReader != null && mApplication.mPaymentsHelper.mProductsUnlock.mReader.size() > 0) {
                ArrayList<ProductUnlock> mReader = mApplication.mPaymentsHelper.mProductsUnlock.mReader;
                ArrayList<ProductUnlock> removeList = new ArrayList<ProductUnlock>();
                for(String sku : skuList){
                    for(ProductUnlock appProduct : mReader){
                        if(appProduct.productSku.equalsIgnoreCase(sku)){
                            removeList.add(appProduct);
                        }
                    }
                }
                mReader.removeAll(removeList);
            }
            if (mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0) {
                HashMap<String, ArrayList<ProductUnlock>> mEdition = mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList;
                Set<Map.Entry<String, ArrayList<ProductUnlock>>> mEditionSet = mEdition.entrySet();
                ArrayList<String> keysToRemove = new ArrayList<String>();
                for(Map.Entry<String, ArrayList<ProductUnlock>> currentMap : mEditionSet){
                    ArrayList<ProductUnlock> editionProductList = currentMap.getValue();
                    ArrayList<ProductUnlock> removeList = new ArrayList<ProductUnlock>();
                    for(String sku : skuList){
                        for(ProductUnlock appProduct : editionProductList){
                            if(appProduct.productSku.equalsIgnoreCase(sku)){
                                removeList.add(appProduct);
                            }
                        }
                    }
                    editionProductList.removeAll(removeList);
                    // Edition ids left with no products are collected and removed after the entry
                    // loop, since removing from the map during entrySet iteration would throw
                    // ConcurrentModificationException.
                    if(editionProductList.size() == 0){
                        keysToRemove.add(currentMap.getKey());
                    }

                }
                //Remove any empty product lists
                if(keysToRemove.size() > 0){
                    for(String keyToRemove : keysToRemove){
                        mEdition.remove(keyToRemove);
                    }
                }
            }

            for(String sku : skuList){
                // mProductMap keys are removed by exact string, unlike the case-insensitive
                // matching above.
                mProductMap.remove(sku);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the unlocks for the store SKU and refreshes their details. Returns the result of
     * checkPurchasedSavedData only when ensureSavedRewardIsRecorded is true; otherwise, or when
     * the SKU is not mapped or an error occurs, returns false.
     */
    protected boolean checkProductUnlocksAgainstSKUs(SKUHolder skuHolder, boolean ensureSavedRewardIsRecorded) {
        try {
            ArrayList<ProductUnlock> productUnlockList = mProductMap.get(skuHolder.sku);
            if (productUnlockList != null) {
                checkContents(productUnlockList, skuHolder);

                if (ensureSavedRewardIsRecorded) {
                    return checkPurchasedSavedData(productUnlockList, skuHolder);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies store data onto each unlock whose SKU equals the holder's exactly. Empty store fields
     * leave saved values in place, and isSubscription is only ever set to true here, never
     * cleared. Returns whether any unlock matched.
     */
    protected boolean checkContents(ArrayList<ProductUnlock> unlockList, SKUHolder holder) {
        boolean found = false;
        try {
            String sku = holder.sku;
            for (ProductUnlock purchasedItem : unlockList) {
                if (purchasedItem.productSku.equals(sku)) {
                    if (!TextUtils.isEmpty(holder.type) && holder.type.equals("subs")) {
                        //Only "subs" typed products are subscriptions
                        purchasedItem.isSubscription = true;
                    }

                    if (!TextUtils.isEmpty(holder.title)) {
                        purchasedItem.productName = holder.title;
                    }
                    if (!TextUtils.isEmpty(holder.description)) {
                        purchasedItem.productDescription = holder.description;
                    }
                    if (!TextUtils.isEmpty(holder.price)) {
                        purchasedItem.productPrice = holder.price;
                    }

                    found = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Makes sure the SKU is in the recordedpayments string set of the currentUser preferences. The
     * result is true only when this call added the SKU, and false when it was already recorded, no
     * unlock matched, or an error occurred.
     */
    protected boolean checkPurchasedSavedData(ArrayList<ProductUnlock> unlockList, SKUHolder holder) {
        boolean alreadySaved = false;
        try {
            SharedPreferences userSharedPreferences = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
            String sku = holder.sku;
            boolean purchasedProduct = false;
            for (ProductUnlock purchasedItem : unlockList) {
                if (purchasedItem.productSku.equals(sku)) {
                    purchasedProduct = true;
                    break;
                }
            }

            if (purchasedProduct) {
                // A missing set counts as empty, so the first recorded purchase creates it.
                Set<String> recordedPurchases = userSharedPreferences.getStringSet("recordedpayments", null);
                boolean found = false;
                // The stored set is copied into a new list because Android does not allow changing
                // the set instance returned by getStringSet; the comparison ignores case, so Gold
                // and gold count as one SKU.
                ArrayList<String> newList = new ArrayList<String>();

                if (recordedPurchases != null) {
                    for (String currentSKU : recordedPurchases) {
                        newList.add(currentSKU);
                        if (currentSKU.equalsIgnoreCase(sku)) {
                            found = true;
                        }
                    }
                }

                if (!found) {
                    newList.add(sku);

                    Set<String> newSet = new HashSet<String>(newList);
                    SharedPreferences.Editor sharedEditor = userSharedPreferences.edit();
                    sharedEditor.remove("recordedpayments");
                    sharedEditor.putStringSet("recordedpayments", newSet);
                    // commit writes synchronously before returning.
                    sharedEditor.commit();

                    alreadySaved = true;
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return alreadySaved;
    }
}
