package com.sollario.subscriptionservice.subscription.component.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionRegister;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_InAppPurchase;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.pianosdk.PianoSdkService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The login services of the subscriptions config, by key ("Payments", "SollaRio", "PianoSDK",
 * "Oauth", "MG2"; in config order), and the access checks made on them: a part (app, reader,
 * articles, comments, a publication) can be accessed when a logged-in, unexpired service's module
 * unlocks it.
 */
public class SubscriptionsHelper {

	public enum LOGIN_STATUS {
		VERIFIED,
		NOT_LOGGED_IN,
		ACCESS_EXPIRED
	}

	public static final String NO_LOGIN = "noLogin";
	public static final String SERVICE_PAYMENTS = "Payments";
	public static final String SERVICE_SOLLARIO = "SollaRio";
	public static final String SERVICE_PIANOSDK = "PianoSDK";
	public static final String SERVICE_OAUTH = "Oauth";
	public static final String SERVICE_MG2 = "MG2";

	public HashMap<String, SubscriptionService> mServices = new LinkedHashMap<String, SubscriptionService>();
	/** Logins go to the SollaRio service only (the custom SollaRio login screens). */
	public boolean mUsesSollaRioCustom = false;

	protected Context mContext;
	protected PaymentsHelper mPaymentsHelper;
	protected Listener_Services mListener;
	protected Handler mMainHandler = new Handler(Looper.getMainLooper());

	public SubscriptionsHelper(Context context, PaymentsHelper paymentsHelper, Listener_Services listener) {
		mContext = context;
		mPaymentsHelper = paymentsHelper;
		mListener = listener;
	}

	/**
	 * Creates a service per module and tells the listener what the modules lock; ready() comes
	 * last, also with no config.
	 */
	public void loadConfig(AppConfig_Subscriptions config) {
		try {
			mServices.clear();
			if (config != null && config.mModules != null && !config.mModules.isEmpty()) {
				if (mListener != null) {
					mListener.usesSubscriptions();
				}
				for (AppConfig_SubscriptionModule module : config.mModules) {
					addService(module);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			mListener.ready();
		}
	}

	protected void addService(AppConfig_SubscriptionModule module) {
		String type = module.mType;
		SubscriptionService service;
		boolean isPayments = false;
		if (SERVICE_PAYMENTS.equalsIgnoreCase(type)) {
			service = new GoogleService(mContext, SERVICE_PAYMENTS, module, mPaymentsHelper);
			mServices.put(SERVICE_PAYMENTS, service);
			isPayments = true;
			if (mListener != null) {
				mListener.hasPayments();
			}
		} else if (SERVICE_SOLLARIO.equalsIgnoreCase(type)) {
			SollaRioService sollaRio = new SollaRioService(mContext, SERVICE_SOLLARIO, module);
			sollaRio.mUsesCustom = mUsesSollaRioCustom;
			mServices.put(SERVICE_SOLLARIO, sollaRio);
		} else if (SERVICE_PIANOSDK.equalsIgnoreCase(type)) {
			mServices.put(SERVICE_PIANOSDK, new PianoSdkService(mContext, SERVICE_PIANOSDK, module));
			if (mListener != null) {
				mListener.usesWebLogin();
			}
		} else if (SERVICE_MG2.equalsIgnoreCase(type)) {
			mServices.put(SERVICE_MG2, new SubscriptionService(mContext, SERVICE_MG2, module));
			if (mListener != null) {
				mListener.usesWebLogin();
			}
		} else if (SERVICE_OAUTH.equalsIgnoreCase(type)) {
			mServices.put(SERVICE_OAUTH, new SubscriptionService(mContext, SERVICE_OAUTH, module));
		} else {
			mServices.put(type, new SubscriptionService(mContext, type, module));
		}

		reportUnlocks(module.mUnlocks, isPayments);
		if (module.mInApps != null) {
			for (AppConfig_InAppPurchase inApp : module.mInApps) {
				reportUnlocks(inApp.mUnlocks, isPayments);
			}
		}
	}

	protected void reportUnlocks(HashMap<String, Boolean> unlocks, boolean isPayments) {
		if (unlocks == null || mListener == null) {
			return;
		}
		for (String unlock : unlocks.keySet()) {
			if ("app".equals(unlock)) {
				mListener.appRequiresLogin();
			} else if ("reader".equals(unlock)) {
				mListener.readerRequiresLogin();
			} else if ("articles".equals(unlock)) {
				mListener.articlesRequireLogin();
			} else if ("comments".equals(unlock)) {
				mListener.commentsRequiresLogin();
			} else {
				mListener.specificPublicationRequiresLogin(unlock, isPayments);
			}
		}
	}

	//region Logins
	/**
	 * The key of the first logged-in service (config order), or "noLogin".
	 */
	public String hasLogin() {
		for (Map.Entry<String, SubscriptionService> entry : mServices.entrySet()) {
			if (entry.getValue().isLoggedIn) {
				return entry.getKey();
			}
		}
		return NO_LOGIN;
	}

	/** The keys of all logged-in services. */
	public ArrayList<String> hasLogins() {
		ArrayList<String> logins = new ArrayList<String>();
		for (Map.Entry<String, SubscriptionService> entry : mServices.entrySet()) {
			if (entry.getValue().isLoggedIn) {
				logins.add(entry.getKey());
			}
		}
		return logins;
	}

	/**
	 * Logs in with user name and password: with each service that takes them (the SollaRio
	 * service), until one accepts; the listener hears the first success or the last failure.
	 */
	public void login(String user, String password, Listener_SubscriptionLogin listener, String... pubGuids) {
		ArrayList<SubscriptionService> services = new ArrayList<SubscriptionService>();
		for (SubscriptionService service : mServices.values()) {
			if (service instanceof SollaRioService) {
				services.add(service);
			}
		}
		if (services.isEmpty()) {
			failOnMain(listener, SubscriptionService.LOGIN_FAILURE.FAILED_INVALID, null);
			return;
		}
		loginWith(services, 0, user, password, listener, pubGuids);
	}

	protected void loginWith(final ArrayList<SubscriptionService> services, final int index, final String user, final String password,
			final Listener_SubscriptionLogin listener, final String... pubGuids) {
		SubscriptionService service = services.get(index);
		service.mUser = user;
		service.mPassword = password;
		service.login(new Listener_SubscriptionLogin() {
			@Override
			public void successful() {
				if (listener != null) {
					listener.successful();
				}
			}

			@Override
			public void failed(SubscriptionService.LOGIN_FAILURE failure, String message) {
				if (index + 1 < services.size()) {
					loginWith(services, index + 1, user, password, listener, pubGuids);
				} else if (listener != null) {
					listener.failed(failure, message);
				}
			}
		}, pubGuids);
	}

	/** Logs every service out. */
	public void logout() {
		for (SubscriptionService service : mServices.values()) {
			service.logout();
		}
	}

	/**
	 * Checks the current login again (for the given publications); fails with FAILED_NO_USERNAME
	 * when no service is logged in.
	 */
	public void verifyLogin(Listener_SubscriptionLogin listener, String... pubGuids) {
		SubscriptionService service = mServices.get(hasLogin());
		if (service == null) {
			failOnMain(listener, SubscriptionService.LOGIN_FAILURE.FAILED_NO_USERNAME, null);
		} else if (pubGuids != null && pubGuids.length > 0 && pubGuids[0] != null) {
			service.login(listener, pubGuids);
		} else {
			service.login(listener);
		}
	}

	/**
	 * Registers the user's form fields with the subscription back end (the SollaRio service).
	 */
	public void registerUser(HashMap<String, String> fields, final Listener_SubscriptionRegister listener, String... pubGuids) {
		for (SubscriptionService service : mServices.values()) {
			if (service instanceof SollaRioService) {
				((SollaRioService) service).register(fields, listener, pubGuids);
				return;
			}
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.failed(SubscriptionService.REGISTER_FAILURE.FAILED_ERRORMSG, null);
				}
			}
		});
	}

	/**
	 * A purchase the store reported paid: a subscription logs the "Payments" service in.
	 */
	public void handlePaymentReceipt(PS_PurchaseReceipt receipt) {
		SubscriptionService service = mServices.get(SERVICE_PAYMENTS);
		if (receipt != null && service instanceof GoogleService) {
			((GoogleService) service).savePaymentsSuccess(receipt.isSubscription);
		}
	}
	//endregion

	//region Access
	/** Whether the current login's (hasLogin's) access time has run out; verifyLogin checks that login again. */
	public boolean hasAccessExpired() {
		SubscriptionService service = mServices.get(hasLogin());
		return service != null && service.hasAccessExpired();
	}

	protected boolean anyGrants(String unlock) {
		for (SubscriptionService service : mServices.values()) {
			if (service.grants(unlock)) {
				return true;
			}
		}
		return false;
	}

	public boolean canAccessApp() {
		return anyGrants("app");
	}

	public boolean canAccessReader() {
		return anyGrants("reader");
	}

	public boolean canAccessArticles() {
		return anyGrants("articles");
	}

	public boolean canAccessComments() {
		return anyGrants("comments");
	}

	/** A login unlocking this publication. */
	public boolean canAccessPublication(String pubGuid) {
		return pubGuid != null && anyGrants(pubGuid);
	}

	/** A login unlocking the reader, or a purchase (or free listing) of this edition. */
	public boolean canAccessEdition(String editionGuid) {
		return canAccessReader() || (mPaymentsHelper != null && mPaymentsHelper.isAccessAllowed(editionGuid));
	}
	//endregion

	protected void failOnMain(final Listener_SubscriptionLogin listener, final SubscriptionService.LOGIN_FAILURE failure, final String message) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.failed(failure, message);
				}
			}
		});
	}
}
