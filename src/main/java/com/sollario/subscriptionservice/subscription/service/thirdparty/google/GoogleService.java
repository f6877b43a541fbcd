package com.sollario.subscriptionservice.subscription.service.thirdparty.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_GoogleService;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_InAppPurchase;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionsdk.PS_Misc;

import java.util.List;

/**
 * The "Payments" service: a login is a store subscription (an App or Reader product of the unlock
 * list) that the store says the user owns. Its unlocks are the module's and its products'.
 */
public class GoogleService extends SubscriptionService {

	public boolean hasAppSubscriptions = false;
	public boolean hasReaderSubscriptions = false;
	public boolean hasSinglePurchase = false;

	/** Told when the store is ready (or could not be set up) after startPayments. */
	public Listener_GoogleService mGoogleListener;

	protected PaymentsHelper mPaymentsHelper;

	public GoogleService(Context context, String key, AppConfig_SubscriptionModule module, PaymentsHelper paymentsHelper) {
		super(context, key, module);
		mPaymentsHelper = paymentsHelper;
		hasAppSubscriptions = unlocks("app");
		hasReaderSubscriptions = unlocks("reader");
		if (paymentsHelper != null && paymentsHelper.mProductsUnlock != null) {
			hasAppSubscriptions |= paymentsHelper.mProductsUnlock.mApp != null && !paymentsHelper.mProductsUnlock.mApp.isEmpty();
			hasReaderSubscriptions |= paymentsHelper.mProductsUnlock.mReader != null && !paymentsHelper.mProductsUnlock.mReader.isEmpty();
			hasSinglePurchase = paymentsHelper.mProductsUnlock.mEditionProductList != null && !paymentsHelper.mProductsUnlock.mEditionProductList.isEmpty();
		}
	}

	/** The module's unlocks and those of its store products. */
	@Override
	public boolean unlocks(String unlock) {
		if (super.unlocks(unlock)) {
			return true;
		}
		if (unlock != null && mModule != null && mModule.mInApps != null) {
			for (AppConfig_InAppPurchase inApp : mModule.mInApps) {
				if (inApp.mUnlocks != null && inApp.mUnlocks.containsKey(unlock.toLowerCase(java.util.Locale.ENGLISH))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Connects to the store and checks which subscriptions the user owns there; mGoogleListener
	 * then hears ready, also when the store could not be set up.
	 */
	public void startPayments(final Activity activity) {
		try {
			mPaymentsHelper.mSubscriptionManager.initialize(new PS_Misc.SubscriptionsVerifiedListener() {
				@Override
				public void onSubscriptionsVerified() {
					sExecutor.execute(new Runnable() {
						@Override
						public void run() {
							updateFromStore();
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									notifyReady();
								}
							});
						}
					});
				}

				@Override
				public void onSubcriptionsFailed(int failReason) {
					try {
						if (activity != null && !TextUtils.isEmpty(mPaymentsHelper.mBillingNotSupportedForGoogle)) {
							Toast.makeText(activity, mPaymentsHelper.mBillingNotSupportedForGoogle, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					notifyReady();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			notifyReady();
		}
	}

	/**
	 * Records a purchase the store has just reported paid; a subscription logs the user in.
	 */
	public void savePaymentsSuccess(boolean isSubscription) {
		if (isSubscription) {
			isLoggedIn = true;
			saveState();
		}
	}

	/** Checks with the store that a subscription is still owned. */
	@Override
	public void login(final Listener_SubscriptionLogin listener, String... pubGuids) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (updateFromStore()) {
					loginSuccessful(listener);
				} else {
					loginFailed(listener, LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, null);
				}
			}
		});
	}

	/** Logs in or out by whether the store names an App or Reader product owned. Blocks. */
	protected boolean updateFromStore() {
		boolean owned = false;
		try {
			List<String> ownedSkus = mPaymentsHelper.mSubscriptionManager.getBillingManager().getOwnedSkus();
			if (mPaymentsHelper.mProductsUnlock != null) {
				owned = ownsOneOf(mPaymentsHelper.mProductsUnlock.mApp, ownedSkus)
						|| ownsOneOf(mPaymentsHelper.mProductsUnlock.mReader, ownedSkus);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isLoggedIn = owned;
		saveState();
		return owned;
	}

	protected static boolean ownsOneOf(List<ProductUnlock> products, List<String> ownedSkus) {
		if (products != null) {
			for (ProductUnlock product : products) {
				for (String sku : ownedSkus) {
					if (sku.equalsIgnoreCase(product.productSku)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected void notifyReady() {
		if (mGoogleListener != null) {
			mGoogleListener.ready();
		}
	}
}
