/*
 * Builds and runs the in-app purchase screen: it styles the header, intro and third-party link
 * from the app config, reads an optional edition argument, and starts the Google payments service.
 * When the service reports ready, product data is downloaded or verified as needed, and rows are
 * built for single-edition products and for app and reader subscription products. A tapped row's
 * SKU is kept in mSelectedProductSku, and the purchase is started through the payments helper.
 * Every purchase or restore outcome funnels into mSubscriptionListener, which tracks it and either
 * finishes the host activity with RESULT_OK or shows a toast. In non-legacy layouts a child web
 * view shows terms or privacy text, switched by a shared click listener.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;

/**
 * Nearly every method wraps its body in a try/catch that prints the stack trace and carries on, so
 * a failing step leaves the screen in whatever partial state it had reached instead of crashing
 * the host activity.
 */
public class Fragment_SubscriptionPurchase extends Fragment_MustacheBasic
{
    protected ImageView mLogo;
    protected TextView mSubscriptionsIntroText, mSubscriptionsBlankListText;
    protected TextView mTermsAndConditionsButton,mPrivacyPolicyButton, mScrollToTop, mTermsTitle;
    protected LinearLayout mSinglePaymentsList, mSubscriptionList;
    protected Button mSubscriptionRestoreBtn, mSubscriptionThirdPartyLinkBtn;
    /**
     * Edition passed in the "singleedition" argument. Its guid selects the single-edition products
     * in getAvailableSkus and setupSubscriptionOptions. Single-edition rows appear only while the
     * payments helper reports no access to it.
     */
    protected EditionStub mEdition;
    protected LinearLayout mSubscriptionsContainer;
    protected Typeface mDefaultTypeface;
    /**
     * Subscriptions section of the app config, cached in onActivityCreated. It stays null when the
     * config root or its subscriptions section is absent, and the logo is then hidden.
     */
    protected AppConfig_Subscriptions mSubscriptionsConfig;
    protected View mProgressBar;

    /**
     * Sink for every purchase outcome: single purchases, subscriptions and restores all end in
     * subscriptionSuccess or subscriptionFailure. It is created in onActivityCreated and is null
     * before that.
     */
    protected Listeners.Listener_Subscription mSubscriptionListener;
    /**
     * SKU of the last purchase button tapped. It keeps its earlier value when a tapped view
     * carries no SKU tag, and trackPurchase reads it later to find the product to report.
     */
    protected String mSelectedProductSku;

    /**
     * Child web view fragment showing the terms or privacy page; the policy click listener changes
     * the URL it shows.
     */
    protected Fragment_WebView mTermsWebView;

    protected RelativeLayout mTermsAndConditionsContainer;
    /**
     * A single listener shared by the scroll-to-top text and both policy buttons, which it tells
     * apart by view id.
     */
    protected View.OnClickListener mPolicyClickListener;
    /**
     * Zero means no tint is configured, and the policy texts then keep their layout colour.
     */
    protected int mButtonColour = 0;

    /**
     * Set only when the "Payments" service is a GoogleService. It records successful payments and
     * is restarted once requested permissions are granted.
     */
    protected GoogleService mGoogleService;

    /**
     * Read from a string resource. When it is empty, the third-party button gets no click listener
     * and its container is left as the layout set it.
     */
    protected String mThirdPartyUrl;
    protected View mThirdPartyContainer;
    protected TextView mSubscriptionThirdPartyText;

    /**
     * Products for the current edition, found in the edition product list by edition guid. Both
     * getAvailableSkus and setupSubscriptionOptions reassign it.
     */
    protected ArrayList<ProductUnlock> singleAppPurchase;
    /**
     * App and reader products merged into one list when rows are built; trackPurchase searches
     * only this list.
     */
    protected ArrayList<ProductUnlock> inAppPurchases;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class supplies the root. Each lookup below yields null when the chosen layout
        // lacks that view, and later code checks most of these fields before use.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (root != null)
        {
            try
            {
                mLogo = (ImageView) root.findViewById(R.id.login_logo);
                mSubscriptionsIntroText = (TextView) root.findViewById(R.id.login_subscriptions_intro);
                mSubscriptionsBlankListText = (TextView) root.findViewById(R.id.login_blanksubscriptions);
                mSubscriptionsContainer = (LinearLayout) root.findViewById(R.id.login_subscriptions);

                mProgressBar = root.findViewById(R.id.login_loadingSpinner);

                mSinglePaymentsList = (LinearLayout) root.findViewById(R.id.login_singleeditions_list);
                mSubscriptionList = (LinearLayout) root.findViewById(R.id.login_subscriptions_list);

                mSubscriptionRestoreBtn = (Button) root.findViewById(R.id.login_subscriptions_restorebtn);
                if (mSubscriptionRestoreBtn != null)
                {
                    // Restore taps go to restoreSubscription, whose callbacks use
                    // mSubscriptionListener, which is created later in onActivityCreated.
                    mSubscriptionRestoreBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                restoreSubscription();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                mThirdPartyContainer = root.findViewById(R.id.login_subscriptions_thirdPartyContainer);
                // The text and button are looked up only when their container exists, so a
                // non-null mSubscriptionThirdPartyLinkBtn implies mThirdPartyContainer was found.
                // onActivityCreated relies on this when it makes the container visible.
                if (mThirdPartyContainer != null)
                {
                    mSubscriptionThirdPartyText = (TextView) root.findViewById(R.id.login_subscriptions_thirdPartyLinkText);
                    mSubscriptionThirdPartyLinkBtn = (Button) root.findViewById(R.id.login_subscriptions_thirdPartyLinkBtn);
                }

                // Policy views are looked up only when the policy container exists; otherwise
                // these fields stay null and loadTermsAndConditions skips them.
                if(root.findViewById(R.id.login_policyContainer) != null)
                {

                    mTermsAndConditionsContainer = (RelativeLayout) root.findViewById(R.id.login_termsAndConditions);
                    // The scroll-to-top text and the title are looked up only alongside the terms
                    // container, the same container that loadTermsAndConditions hides and the
                    // policy listener toggles.
                    if (mTermsAndConditionsContainer != null)
                    {
                        mScrollToTop = (TextView) root.findViewById(R.id.login_returnToTopText);
                        mTermsTitle = (TextView) root.findViewById(R.id.login_termsAndConditionsText);
                    }

                    mTermsAndConditionsButton = (TextView) root.findViewById(R.id.login_termsAndConditionsButton);
                    mPrivacyPolicyButton = (TextView) root.findViewById(R.id.login_privacyPolicyButton);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            // Terms and privacy handling, including the child web view, is set up only for
            // non-legacy layouts.
            if (!mMustacheApplication.mSubscriptionsUsesLegacyLayout)
            {
                //Only using a webview layout for this section
                loadTermsAndConditions();
            }

            // The edition must be read before initialisePayments runs at the end of this method,
            // because getAvailableSkus and setupSubscriptionOptions look products up by mEdition's
            // guid.
            Bundle arguments = getArguments();
            if (arguments != null)
            {
                if (arguments.containsKey("singleedition"))
                {
                    mEdition = arguments.getParcelable("singleedition");
                }
            }

            // Pan mode shifts the window to keep the focused view visible when the soft keyboard
            // opens, rather than resizing the layout.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Black is the fallback text colour; the style handler's app font colour replaces it
            // only when the config root exists.
            int appFontColour = Color.BLACK;
            if (mMustacheApplication.mAppConfigRoot != null)
            {
                if (mMustacheApplication.mAppConfigRoot.mSubscriptions != null)
                {
                    mSubscriptionsConfig = mMustacheApplication.mAppConfigRoot.mSubscriptions;

                    // A tint of zero counts as unset, so mButtonColour then stays zero.
                    if (mSubscriptionsConfig.mButtonTint != 0)
                    {
                        mButtonColour = mSubscriptionsConfig.mButtonTint;
                    }
                }

                // The secondary font name is mapped through the fonts helper and loaded with
                // FontCache. With no settings or an empty name, mDefaultTypeface stays null and
                // every typeface step below is skipped.
                if (mMustacheApplication.mAppConfigRoot.mSettings != null && !TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2))
                {
                    mDefaultTypeface = FontCache.get(mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2), getActivity(), true);
                }

                appFontColour = mMustacheApplication.mStyleHandler.getAppFontColour();
            }

            if (mSubscriptionsIntroText != null)
            {
                mSubscriptionsIntroText.setTextColor(appFontColour);
                mSubscriptionsIntroText.setText(getString(R.string.payments_introtext));
            }


            if(mLogo != null)
            {
                if (mSubscriptionsConfig != null)
                {
                    String logoPath = "";
                    // The application flag chooses between the hero and header image; getLayout
                    // uses the same flag to pick the hero layout.
                    if (mMustacheApplication.mSubscriptionsUseHeroImage)
                    {
                        logoPath = mSubscriptionsConfig.mHeroImage;
                    }
                    else
                    {
                        logoPath = mSubscriptionsConfig.mHeaderImage;
                    }

                    if (!TextUtils.isEmpty(logoPath))
                    {
                        mLogo.setVisibility(View.VISIBLE);
                        // Images are read from the cached config assets. For example, a hero image
                        // named hero.png resolves to mCacheDir followed by
                        // /config/assets/hero.png.
                        String imagePath = mMustacheApplication.mCacheDir + "/config/assets/" + logoPath;

                        mLogo.setTag(imagePath);
                        MustacheApplication.mImageHandler.loadBitmap(imagePath, mLogo);
                    }
                    else
                    {
                        mLogo.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // Without a subscriptions config there is no image to show, so the logo is
                    // hidden.
                    mLogo.setVisibility(View.GONE);
                }
            }

            if (mDefaultTypeface != null)
            {
                if (mSubscriptionsIntroText != null)
                {
                    mSubscriptionsIntroText.setTypeface(mDefaultTypeface);
                }
                if (mSubscriptionRestoreBtn != null)
                {
                    mSubscriptionRestoreBtn.setTypeface(mDefaultTypeface);
                }
                if (mSubscriptionThirdPartyLinkBtn != null)
                {
                    mSubscriptionThirdPartyLinkBtn.setTypeface(mDefaultTypeface);
                }
            }

            // Success handling: the purchase is tracked and then recorded by the payments service.
            // If the fragment is still attached, the receipt goes to the subscriptions helper, the
            // spinner is hidden, data capture is refreshed, and the host activity finishes with
            // RESULT_OK.
            mSubscriptionListener = new Listeners.Listener_Subscription()
            {
                @Override
                public void subscriptionSuccess(String transactionType, PS_PurchaseReceipt receipt)
                {
                    try
                    {
                        trackPurchase(true);

                        // A subscription is recorded only when the transaction type equals
                        // "subscription", ignoring case. onSubscriptionResult and
                        // restoreSubscription pass that value, while singlePurchaseClicked passes
                        // "singlePurchase", which records false.
                        mGoogleService.savePaymentsSuccess("subscription".equalsIgnoreCase(transactionType));

                        // getActivity() returns null once the fragment is detached, so the
                        // activity calls below run only while it is attached.
                        if(isAdded() && getActivity() != null)
                        {
                            //Payment was successful!
                            if(receipt != null && mMustacheApplication.mSubscriptionsHelper != null)
                            {
                                // Restores pass a null receipt, so they skip this step.
                                mMustacheApplication.mSubscriptionsHelper.handlePaymentReceipt(receipt);
                            }

                            hideProgressSpinner();

                            //Refresh Datacaptureplus
                            mMustacheApplication.checkDataCapturePlus(getActivity());

                            // An empty intent with RESULT_OK tells the launching activity that the
                            // purchase went through, just before this activity closes.
                            Intent responseIntent = new Intent();
                            getActivity().setResult(Activity.RESULT_OK, responseIntent);
                            getActivity().finish();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void subscriptionFailure(String transactionType, String message)
                {
                    try
                    {
                        // Failures are tracked with the same SKU lookup as successes, before the
                        // attachment check.
                        trackPurchase(false);

                        if(isAdded() && getActivity() != null)
                        {
                            hideProgressSpinner();
                            // The message goes through the application's translation lookup before
                            // it is shown. Every caller in this class passes the
                            // payments_subscriptions_failed string.
                            Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(message), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            // The link is wired only when both the button and a non-empty URL string exist.
            if (mSubscriptionThirdPartyLinkBtn != null)
            {
                mThirdPartyUrl = getString(R.string.urls_subscriptions_thirdParty);
                if (!TextUtils.isEmpty(mThirdPartyUrl))
                {
                    mSubscriptionThirdPartyLinkBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                loadThirdPartyLink();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // This runs only when the button exists, which implies the container was also
                    // found.
                    mSubscriptionThirdPartyText.setTypeface(mDefaultTypeface);
                    mSubscriptionThirdPartyText.setTextColor(appFontColour);

                    mSubscriptionThirdPartyLinkBtn.setTypeface(mDefaultTypeface);

                    // The container is forced visible, whatever visibility the layout gave it.
                    if (mThirdPartyContainer.getVisibility() != View.VISIBLE)
                    {
                        mThirdPartyContainer.setVisibility(View.VISIBLE);
                    }

                    // A configured tint gives the button a selector background. Its pressed state
                    // uses a darker shade computed by the style handler from the same tint.
                    if (mSubscriptionsConfig != null && mSubscriptionsConfig.mButtonTint != 0)
                    {
                        int pressedColour = mMustacheApplication.mStyleHandler.getDarkerColour(mSubscriptionsConfig.mButtonTint);

                        StateListDrawable drawable = mMustacheApplication.mStyleHandler.selectorBackgroundColor(mSubscriptionsConfig.mButtonTint, pressedColour, false);
                        mSubscriptionThirdPartyLinkBtn.setBackground(drawable);
                    }
                }
            }

            // Payments start last, after mSubscriptionListener exists, because every purchase
            // callback funnels into it. The page view is tracked after that.
            initialisePayments();

            trackPage();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    protected void initialisePayments()
    {
        try
        {
            // Nothing happens once the fragment is detached. Otherwise the spinner stays up until
            // setupSubscriptionOptions or a failure path hides it.
            if (isAdded())
            {
                showProgressSpinner();

                // Services are keyed by name. Only a GoogleService under "Payments" gets a ready
                // listener and is started here, so other service types leave the purchase lists
                // untouched.
                SubscriptionService basePaymentsService =  mMustacheApplication.mSubscriptionsHelper.mServices.get("Payments");
                if (basePaymentsService instanceof GoogleService)
                {
                    mGoogleService = (GoogleService) basePaymentsService;
                    // The listener is assigned before startPayments, so it is in place when the
                    // service signals ready.
                    mGoogleService.mGoogleListener = new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_GoogleService()
                    {
                        @Override
                        public void ready()
                        {
                            try
                            {
                                // Ready takes one of four paths. Products loaded and already
                                // verified go straight to row building. Products loaded but not
                                // verified go through updateSkus. No products while online
                                // triggers a download followed by updateSkus. No products while
                                // offline collapses the container and shows the blank-list text.
                                if (mMustacheApplication.mPaymentsHelper.mProductsUnlock != null)
                                {
                                    if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.hasUpdated)
                                    {
                                        // No need to revalidate SKUs, as we have already done this
                                        setupSubscriptionOptions();
                                    }
                                    else
                                    {
                                        updateSkus();
                                    }
                                }
                                else if (NetworkUtils.isConnected(mMustacheApplication))
                                {
                                    // Product-unlock data is fetched first, so that
                                    // getAvailableSkus has lists to read when updateSkus runs.
                                    mMustacheApplication.mConfigHelper.downloadProductUnlock(new com.sollario.utilities.Listeners.CompleteFailedListener()
                                    {
                                        @Override
                                        public void complete()
                                        {
                                            updateSkus();
                                        }

                                        @Override
                                        public void failed()
                                        {
                                            try
                                            {
                                                if (isAdded() && getActivity() != null)
                                                {
                                                    //If there is a connection issue we need to collapse the payments view
                                                    getActivity().runOnUiThread(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            try
                                                            {
                                                                mSubscriptionsContainer.setVisibility(View.GONE);
                                                                mSubscriptionsBlankListText.setVisibility(View.VISIBLE);
                                                            }
                                                            catch (Exception ex)
                                                            {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    // The offline branch with no product data: the same collapse
                                    // as a failed download, done directly.
                                    if (isAdded() && getActivity() != null)
                                    {
                                        mSubscriptionsContainer.setVisibility(View.GONE);
                                        mSubscriptionsBlankListText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    };
                    // The service is started with the host activity. onRequestPermissionsResult
                    // calls this again once every requested permission is granted.
                    mGoogleService.startPayments(getActivity());
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    protected void updateSkus()
    {
        try
        {
            if (isAdded())
            {
                //Update the Products File
                ArrayList<String> skus = getAvailableSkus();

                // A null or empty SKU list skips verification and builds rows straight from the
                // product data already held.
                if (skus != null && skus.size() > 0)
                {
                    // Verification outcome. On ready, rows are built; if building them throws, the
                    // container collapses and the blank-list text is shown instead.
                    Listeners.Listener_ProductsDone listener = new Listeners.Listener_ProductsDone()
                    {
                        @Override
                        public void ready()
                        {
                            if (isAdded() && getActivity() != null) {
                                try {
                                    setupSubscriptionOptions();
                                } catch (Exception ex) {

                                    mSubscriptionsContainer.setVisibility(View.GONE);
                                    mSubscriptionsBlankListText.setVisibility(View.VISIBLE);

                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failed()
                        {
                            try
                            {
                                // On failure the spinner is hidden. A notice is added only while
                                // the single-edition list still has no children, so repeated
                                // failures do not stack notices.
                                hideProgressSpinner();

                                if (isAdded() && mSinglePaymentsList != null && mSinglePaymentsList.getChildCount() == 0)
                                {
                                    // The notice is a plain TextView, built with the application
                                    // context and appended to the single-edition list. That list
                                    // then becomes the only visible part: the container is shown,
                                    // and the intro text and subscription list are hidden.
                                    TextView refreshText = new TextView(mMustacheApplication);
                                    refreshText.setText(mMustacheApplication.getTranslatedString(R.string.payments_inventory_refresh_failed));
                                    mSinglePaymentsList.addView(refreshText);

                                    if (mSubscriptionsContainer != null)
                                    {
                                        mSubscriptionsContainer.setVisibility(View.VISIBLE);
                                    }
                                    if (mSubscriptionsIntroText != null)
                                    {
                                        mSubscriptionsIntroText.setVisibility(View.GONE);
                                    }
                                    if (mSubscriptionList != null)
                                    {
                                        mSubscriptionList.setVisibility(View.GONE);
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    };
                    // The products helper checks the SKUs and then calls ready or failed on the
                    // listener above.
                    mMustacheApplication.mConfigHelper.mProductsHelper.verifyProducts(skus, listener);
                }
                else
                {
                    setupSubscriptionOptions();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected ArrayList<String> getAvailableSkus()
    {
        try
        {
            // Order follows the product lists. For example, an edition with one product, two app
            // products and one reader product gives four SKUs in that order. A SKU found in more
            // than one list is added each time, since nothing removes duplicates.
            ArrayList<String> skus = new ArrayList<String>();
            if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0)
            {
                // A guid missing from the map gives null, and that edition then contributes no
                // SKUs.
                singleAppPurchase = mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.get(mEdition.mEditionGuid);

                if (singleAppPurchase != null)
                {
                    for (ProductUnlock pUnlock : singleAppPurchase)
                    {
                        skus.add(pUnlock.productSku);
                    }
                }
            }

            // App and reader products are added whatever edition was passed.
            if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mApp != null)
            {
                for (ProductUnlock pUnlock : mMustacheApplication.mPaymentsHelper.mProductsUnlock.mApp)
                {
                    skus.add(pUnlock.productSku);
                }
            }

            if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mReader != null)
            {
                for (ProductUnlock pUnlock : mMustacheApplication.mPaymentsHelper.mProductsUnlock.mReader)
                {
                    skus.add(pUnlock.productSku);
                }
            }
            return skus;
        }
        catch(Exception ex)
        {
            // Any exception, including a null mEdition while the edition product list is
            // non-empty, makes this return null rather than a partial list. updateSkus treats null
            // like an empty list.
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Method called when the Skus have been downloaded successfully
     */
    protected void setupSubscriptionOptions()
    {
        try
        {
            if (isAdded())
            {
                // The spinner is hidden first, so it goes away even if a later step throws.
                hideProgressSpinner();

                // Single-edition rows appear only when an edition was passed and the payments
                // helper reports no access to it; in every other case the single list is hidden.
                if (mEdition != null && mMustacheApplication.mPaymentsHelper != null && !mMustacheApplication.mPaymentsHelper.isAccessAllowed(mEdition.mEditionGuid))
                {
                    mSinglePaymentsList.setVisibility(View.VISIBLE);

                    if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0)
                    {
                        singleAppPurchase = mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.get(mEdition.mEditionGuid);
                        if (singleAppPurchase != null)
                        {
                            // Rows are inflated with the list as parent but not attached, so they
                            // take the list's layout params and are added explicitly below.
                            LayoutInflater vi = LayoutInflater.from(getActivity());

                            for (ProductUnlock pUnlock : singleAppPurchase)
                            {
                                // A product with no SKU or no description gets no row. The
                                // description itself is not displayed: the name goes on the label
                                // and the price on the button.
                                if (!TextUtils.isEmpty(pUnlock.productSku) && !TextUtils.isEmpty(pUnlock.productDescription))
                                {
                                    View row = vi.inflate(R.layout.row_subscription, mSinglePaymentsList, false);

                                    TextView rowName = (TextView) row.findViewById(R.id.rowName);
                                    Button rowPurchaseButton = (Button) row.findViewById(R.id.rowPurchaseButton);
                                    if (rowName != null)
                                    {
                                        rowName.setText(pUnlock.productName);
                                        if (mDefaultTypeface != null)
                                        {
                                            rowName.setTypeface(mDefaultTypeface);
                                        }
                                    }

                                    if (rowPurchaseButton != null)
                                    {
                                        rowPurchaseButton.setText(pUnlock.productPrice);
                                        // The click handlers read the SKU tag back. Only
                                        // subscriptionProductClicked reads the guid tag, and it
                                        // refuses to buy when that tag is empty.
                                        rowPurchaseButton.setTag(R.id.productSku, pUnlock.productSku);
                                        rowPurchaseButton.setTag(R.id.guid, "00000000-0000-0000-0000-000000000000");
                                        rowPurchaseButton.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                try
                                                {
                                                    singlePurchaseClicked(v);
                                                }
                                                catch (Exception ex)
                                                {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                        if(mDefaultTypeface != null)
                                        {
                                            rowPurchaseButton.setTypeface(mDefaultTypeface);
                                        }
                                        // The style handler applies the configured tint and text
                                        // colour to the purchase button.
                                        mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(rowPurchaseButton, mSubscriptionsConfig.mButtonTint, mSubscriptionsConfig.mButtonTextColor);
                                    }

                                    // Rows are appended without clearing this list first, unlike
                                    // the subscription list below, so existing children such as
                                    // the refresh-failed notice stay.
                                    mSinglePaymentsList.addView(row);
                                }
                            }
                        }
                        else
                        {
                            mSinglePaymentsList.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        mSinglePaymentsList.setVisibility(View.GONE);
                    }
                }
                else
                {
                    mSinglePaymentsList.setVisibility(View.GONE);
                }


                // Subscription rows need both a subscription manager and loaded product data;
                // without either, the subscription list is hidden.
                if(mMustacheApplication.mPaymentsHelper.mSubscriptionManager != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock != null)
                {
                    // App products come before reader products, so they are listed first and
                    // matched first in trackPurchase.
                    inAppPurchases = new ArrayList<ProductUnlock>();
                    if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mApp != null)
                    {
                        inAppPurchases.addAll(mMustacheApplication.mPaymentsHelper.mProductsUnlock.mApp);
                    }
                    if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mReader != null)
                    {
                        inAppPurchases.addAll(mMustacheApplication.mPaymentsHelper.mProductsUnlock.mReader);
                    }

                    if (inAppPurchases.size() > 0)
                    {
                        mSubscriptionList.setVisibility(View.VISIBLE);
                        // Clearing first stops a repeated call from doubling the rows.
                        mSubscriptionList.removeAllViews();

                        LayoutInflater vi = LayoutInflater.from(getActivity());

                        for (ProductUnlock pUnlock : inAppPurchases)
                        {
                            if (!TextUtils.isEmpty(pUnlock.productSku) && !TextUtils.isEmpty(pUnlock.productDescription))
                            {
                                View row = vi.inflate(R.layout.row_subscription, mSubscriptionList, false);

                                TextView rowName = (TextView) row.findViewById(R.id.rowName);
                                Button rowPurchaseButton = (Button) row.findViewById(R.id.rowPurchaseButton);
                                if (rowName != null)
                                {
                                    rowName.setText(pUnlock.productName);
                                    if (mDefaultTypeface != null)
                                    {
                                        rowName.setTypeface(mDefaultTypeface);
                                    }
                                }

                                if (rowPurchaseButton != null)
                                {
                                    rowPurchaseButton.setText(pUnlock.productPrice);
                                    rowPurchaseButton.setTag(R.id.productSku, pUnlock.productSku);
                                    rowPurchaseButton.setTag(R.id.guid, "00000000-0000-0000-0000-000000000000");
                                    // Subscription rows send taps to subscriptionProductClicked
                                    // instead of the single-purchase handler.
                                    rowPurchaseButton.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            try
                                            {
                                                subscriptionProductClicked(v);
                                            }
                                            catch (Exception ex)
                                            {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    if (mDefaultTypeface != null)
                                    {
                                        rowPurchaseButton.setTypeface(mDefaultTypeface);
                                    }
                                    mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(rowPurchaseButton, mSubscriptionsConfig.mButtonTint, mSubscriptionsConfig.mButtonTextColor);
                                }

                                mSubscriptionList.addView(row);

                            }
                        }
                    }
                    else
                    {
                        mSubscriptionList.setVisibility(View.GONE);
                    }
                }
                else
                {
                    mSubscriptionList.setVisibility(View.GONE);
                }

                // The container is shown and the blank-list text hidden when at least one list is
                // visible. When neither is visible, both keep whatever visibility they already
                // had.
                if (mSubscriptionList.getVisibility() == View.VISIBLE || mSinglePaymentsList.getVisibility() == View.VISIBLE)
                {
                    mSubscriptionsContainer.setVisibility(View.VISIBLE);
                    mSubscriptionsBlankListText.setVisibility(View.GONE);
                }

                //If not Google, hide the restore button
                boolean isGoogle = PaymentsHelper.isGoogle;
                // The choice comes from a static flag on PaymentsHelper, not from the service
                // found in initialisePayments.
                if(!isGoogle)
                {
                    if(mSubscriptionRestoreBtn != null)
                    {
                        mSubscriptionRestoreBtn.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * The spinner field is null when the layout has no spinner, so both spinner methods check it
     * first.
     */
    protected void showProgressSpinner()
    {
        try
        {
            if (mProgressBar != null)
            {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void hideProgressSpinner()
    {
        try
        {
            if (mProgressBar != null)
            {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Handle an editions subscription request
     *
     * @param v
     */
    protected void singlePurchaseClicked(View v)
    {
        try
        {
            // Taps are ignored once the fragment is detached.
            if(isAdded() && getActivity() != null && v != null)
            {
                // Without a SKU tag, the SKU from the previous tap is reused.
                if (v.getTag(R.id.productSku) != null)
                {
                    mSelectedProductSku = (String) v.getTag(R.id.productSku);
                }

                // A purchase starts only when a non-empty SKU is available.
                if(!TextUtils.isEmpty(mSelectedProductSku))
                {
                    mMustacheApplication.mPaymentsHelper.doSinglePurchase(getActivity(),
                    mSelectedProductSku, -1, false, new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse()
                    {
                        @Override
                        public void onSuccess(Object data, int requestCode, PS_PurchaseReceipt receipt)
                        {
                            try
                            {
                                // Success is forwarded as "singlePurchase", so the payments
                                // service records it as a non-subscription payment.
                                mSubscriptionListener.subscriptionSuccess("singlePurchase", receipt);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure()
                        {
                            try
                            {
                                // Failure is reported only while the fragment is attached and the
                                // listener exists.
                                if (isAdded() && getActivity() != null && mSubscriptionListener != null)
                                {
                                    mSubscriptionListener.subscriptionFailure("", getString(R.string.payments_subscriptions_failed));
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reports a failed single purchase to the subscription listener
     *
     * @param purchaseSuccessful
     * @param transaction
     * @param paymentType
     * @param receipt
     */
    protected void onSinglePurchaseResult(boolean purchaseSuccessful, Object transaction, int paymentType, PS_PurchaseReceipt receipt)
    {
        try
        {
            // Reports through the listener's failure path, which hides the spinner and shows the
            // translated failure toast.
            if(isAdded() && getActivity() != null && mSubscriptionListener != null)
            {
                mSubscriptionListener.subscriptionFailure("", getString(R.string.payments_subscriptions_failed));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Handle an subscription request
     *
     * @param v
     */
    protected void subscriptionProductClicked(View v)
    {
        try
        {
            if(isAdded() && getActivity() != null && v != null)
            {
                // As with single purchases, a missing SKU tag leaves the SKU from the previous tap
                // in place.
                if (v.getTag(R.id.productSku) != null)
                {
                    mSelectedProductSku = (String) v.getTag(R.id.productSku);
                }

                String guid = null;
                if (v.getTag(R.id.guid) != null)
                {
                    guid = (String) v.getTag(R.id.guid);
                }

                // Both a SKU and a guid tag are required; rows built by setupSubscriptionOptions
                // set both.
                if(!TextUtils.isEmpty(mSelectedProductSku) && !TextUtils.isEmpty(guid))
                {
                    mMustacheApplication.mPaymentsHelper.doSubscriptionPurchase(getActivity(), mSelectedProductSku, guid,
                    new PS_Misc.PurchaseListener()
                    {
                        @Override
                        public void onPurchaseSuccess(PS_PurchaseReceipt purchaseReceipt)
                        {
                            // Both purchase-listener callbacks go through onSubscriptionResult,
                            // which does the attachment check.
                            onSubscriptionResult(true, purchaseReceipt);
                        }

                        @Override
                        public void onPurchaseFail()
                        {
                            onSubscriptionResult(false, null);
                        }
                    });
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the return of a subscription transaction and passes the result to the appropriate listener
     *
     * @param purchaseSuccessful
     * @param receipt
     */
    protected void onSubscriptionResult(boolean purchaseSuccessful, PS_PurchaseReceipt receipt)
    {
        try
        {
            // After detachment, results are dropped without tracking or recording them.
            if(isAdded() && getActivity() != null)
            {
                if (purchaseSuccessful) {
                    if (mSubscriptionListener != null) {
                        // The "subscription" type makes subscriptionSuccess record a subscription
                        // payment.
                        mSubscriptionListener.subscriptionSuccess("subscription", receipt);
                    }
                }
                else
                {
                    if (mSubscriptionListener != null) {
                        mSubscriptionListener.subscriptionFailure("", getString(R.string.payments_subscriptions_failed));
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Restore existing transactions through the subscription manager
     */
    protected void restoreSubscription()
    {
        try
        {
            // Without a subscription manager nothing happens and the user gets no feedback.
            if (mMustacheApplication.mPaymentsHelper.mSubscriptionManager != null)
            {
                mMustacheApplication.mPaymentsHelper.mSubscriptionManager.restoreTransactions(new PS_Misc.TransactionRestoreListener()
                    {
                        @Override
                        public void onTransactionsRestored()
                        {
                            try
                            {
                                // A restore passes no receipt, so handlePaymentReceipt is skipped.
                                // Tracking uses whatever SKU was last tapped, and with none it
                                // tracks nothing. Success still finishes the host activity with
                                // RESULT_OK.
                                mSubscriptionListener.subscriptionSuccess("subscription", null);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onTransactionsRestoreFailed()
                        {
                            try
                            {
                                // A failed restore shows the same failure toast as a failed
                                // purchase.
                                mSubscriptionListener.subscriptionFailure("", getString(R.string.payments_subscriptions_failed));
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Track the Subscription page
     */
    protected void trackPage()
    {
        try
        {
            // The page is reported only when tracking is enabled in the application.
            if (mMustacheApplication.mUsesTracking) {
                mMustacheApplication.mTrackingHelper.trackPaymentsPage(getActivity());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 180 is handled here; other codes are passed to the superclass only.
        if(requestCode == 180)
        {
            try
            {
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0)
                {
                    //Make sure all permissions are granted
                    int permissionCounter = 0;
                    // Counts granted results. For example, {GRANTED, DENIED} gives 1, which is not
                    // equal to the length of 2, so payments stay stopped.
                    for (int gr : grantResults)
                    {
                        // Check if permission is granted or not
                        if (gr == PackageManager.PERMISSION_GRANTED)
                        {
                            permissionCounter++;
                        }
                    }

                    if(permissionCounter == grantResults.length)
                    {
                        //Permission granted, initialise library
                        mGoogleService.startPayments(getActivity());
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


    @Override
    protected int getLayout()
    {
        try
        {
            // The hero layout takes precedence. When both flags are true the hero layout is used,
            // and the default layout is returned when neither is set or the check throws.
            if (mMustacheApplication.mSubscriptionsUseHeroImage)
            {
                return R.layout.fragment_subscription_purchase_usinghero;
            }
            else if (mMustacheApplication.mSubscriptionsUsesLegacyLayout)
            {
                return R.layout.fragment_subscription_purchase_legacy;
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return R.layout.fragment_subscription_purchase;
    }

    protected void trackPurchase(boolean purchaseSuccess)
    {
        try
        {
            // Nothing is tracked without a selected SKU or with tracking disabled.
            if(TextUtils.isEmpty(mSelectedProductSku) || !mMustacheApplication.mUsesTracking)
            {
                return;
            }

            ProductUnlock purchase = null;

            if (inAppPurchases != null && inAppPurchases.size() > 0)
            {
                for (ProductUnlock pu : inAppPurchases)
                {
                    // The match ignores case and the first match wins; for example, a selected
                    // "abc" matches a product with SKU "ABC".
                    if (pu.productSku.equalsIgnoreCase(mSelectedProductSku))
                    {
                        purchase = pu;
                        break;
                    }
                }
            }

            // A SKU found only among single-edition products has no match here, so nothing is
            // reported for it.
            if (purchase != null)
            {
                mMustacheApplication.mTrackingHelper.trackPurchase(getActivity(), purchase, purchaseSuccess);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadThirdPartyLink()
    {
        try
        {
            // The URL was set in onActivityCreated before the click listener was attached, so it
            // is non-empty by the time this runs from a tap.
            mMustacheApplication.openUrl(getActivity(), mThirdPartyUrl);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadTermsAndConditions()
    {
        try
        {
            // Without config settings there are no policy URLs, so the terms container is hidden
            // and nothing else is wired.
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null)
            {
                // With no terms URL, the terms container is hidden, but the buttons and web view
                // are still set up below.
                if (TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl))
                {
                    if (mTermsAndConditionsContainer != null) {
                        mTermsAndConditionsContainer.setVisibility(View.GONE);
                    }
                }

                // One listener serves all three views and dispatches on the clicked view's id.
                mPolicyClickListener = getPolicyClickListener();

                if (mScrollToTop != null) {
                    if (mButtonColour != 0) {
                        mScrollToTop.setTextColor(mButtonColour);
                    }
                    mScrollToTop.setOnClickListener(mPolicyClickListener);
                }

                if (mPrivacyPolicyButton != null)
                {
                    if(mButtonColour != 0)
                    {
                        mPrivacyPolicyButton.setTextColor(mButtonColour);
                    }
                    mPrivacyPolicyButton.setOnClickListener(mPolicyClickListener);
                    // The privacy button is hidden when there is no privacy URL; the terms button
                    // follows the same rule with the terms URL.
                    if (TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl))
                    {
                        mPrivacyPolicyButton.setVisibility(View.GONE);
                    }
                }

                if (mTermsAndConditionsButton != null)
                {
                    if(mButtonColour != 0)
                    {
                        mTermsAndConditionsButton.setTextColor(mButtonColour);
                    }
                    mTermsAndConditionsButton.setOnClickListener(mPolicyClickListener);
                    if (TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl))
                    {
                        mTermsAndConditionsButton.setVisibility(View.GONE);
                    }
                }

                // The web view starts on the terms URL; the policy listener later swaps in the
                // privacy URL.
                loadTermsWebView();
            }
            else
            {
                if(mTermsAndConditionsContainer != null)
                {
                    mTermsAndConditionsContainer.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadTermsWebView()
    {
        try
        {
            // The child fragment receives the terms URL and a flag that turns off its redirect
            // prompt.
            mTermsWebView = new Fragment_WebView();
            android.os.Bundle arguments = new android.os.Bundle();
            arguments.putString("url", mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl);
            arguments.putBoolean("disableRedirectPrompt", true);
            mTermsWebView.setArguments(arguments);

            // commit schedules the transaction rather than running it at once, so the child's web
            // view exists only after it executes. The child is added to
            // login_termsAndConditionsContainer, not to the RelativeLayout held in
            // mTermsAndConditionsContainer.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.login_termsAndConditionsContainer, mTermsWebView);
            transaction.commit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected View.OnClickListener getPolicyClickListener()
    {
        try
        {
            return new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Scroll-to-top returns the web view to its top-left corner without
                        // reloading the page.
                        if (v.getId() == mScrollToTop.getId())
                        {
                            if (mTermsWebView != null)
                            {
                                mTermsWebView.mWebView.scrollTo(0, 0);
                            }
                        }
                        else if (v.getId() == mPrivacyPolicyButton.getId())
                        {
                            // Privacy tapped: the privacy button is hidden and the terms button
                            // shown. The two buttons work as a switch, so only the button for the
                            // page not on screen stays visible.
                            if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl))
                            {
                                mPrivacyPolicyButton.setVisibility(View.GONE);
                                mTermsAndConditionsButton.setVisibility(View.VISIBLE);

                                if (mTermsTitle != null)
                                {
                                    // The title follows the page being shown.
                                    mTermsTitle.setText(R.string.str_privacy_policy);
                                }

                                if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl))
                                {
                                    mTermsAndConditionsContainer.setVisibility(View.VISIBLE);
                                    // The same child web view loads the new URL in place, and the
                                    // container is made visible in case no terms URL had hidden it
                                    // earlier.
                                    mTermsWebView.mWebView.loadUrl(mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl);
                                } else
                                {
                                    mTermsAndConditionsContainer.setVisibility(View.GONE);
                                }
                            }
                        }
                        else if (v.getId() == mTermsAndConditionsButton.getId())
                        {
                            // Terms tapped: the mirror of the privacy branch. The privacy button
                            // comes back, the terms button is hidden, and the terms URL is
                            // reloaded.
                            if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl))
                            {
                                mPrivacyPolicyButton.setVisibility(View.VISIBLE);
                                mTermsAndConditionsButton.setVisibility(View.GONE);

                                if (mTermsTitle != null)
                                {
                                    mTermsTitle.setText(R.string.str_terms_and_conditions);
                                }

                                if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl))
                                {
                                    mTermsAndConditionsContainer.setVisibility(View.VISIBLE);
                                    mTermsWebView.mWebView.loadUrl(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl);
                                } else
                                {
                                    mTermsAndConditionsContainer.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Reached only if building the listener throws. The callers then attach a null listener,
        // which removes any click handling from those views.
        return null;
    }
}
