/*
 * Tests PaymentsHelper's purchase paths and its edition access rules. setUp gives each test the
 * same unlock config: an App subscription sku, per-edition skus under "ED-1" and "ed-2", one free
 * edition, and a blacklist that keeps the App sku from opening ed-2. Owned skus are simulated by
 * writing the recordedpayments set into the currentUser preferences. The store here owns nothing,
 * so each purchase and the restore are expected to fail.
 */
package com.sollario.subscriptionservice.subscription.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.sollario.subscriptionservice.subscription.TestServer;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Purchases through the store (which answers unpaid here) and the edition access rules on the
 * product unlock list.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsHelperTest {

	private Context mContext;
	private PaymentsHelper mPayments;

	/**
	 * Builds unlock entries that hold only a sku.
	 */
	private static ArrayList<ProductUnlock> products(String... skus) {
		ArrayList<ProductUnlock> products = new ArrayList<>();
		for (String sku : skus) {
			ProductUnlock product = new ProductUnlock();
			product.productSku = sku;
			products.add(product);
		}
		return products;
	}

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mPayments = new PaymentsHelper(mContext);
		AppConfig_ProductsUnlock unlock = new AppConfig_ProductsUnlock();
		// The key cases differ ("ED-1" here, lookups with "ed-1" below), so the tests show that
		// edition and sku matching ignore case.
		unlock.mApp = products("sku.app.monthly");
		unlock.mEditionProductList = new HashMap<>();
		unlock.mEditionProductList.put("ED-1", products("sku.edition.1"));
		unlock.mEditionProductList.put("ed-2", products("sku.edition.2"));
		unlock.mFreeEditions = new ArrayList<>(Arrays.asList("ed-free"));
		AppConfig_ProductsUnlock blackList = new AppConfig_ProductsUnlock();
		blackList.mEditionProductList = new HashMap<>();
		blackList.mEditionProductList.put("ed-2", products("sku.app.monthly"));
		unlock.mBlackListList = blackList;
		mPayments.mProductsUnlock = unlock;
	}

	/** What the product check records when the store says a sku is owned. */
	private void recordOwned(String... skus) {
		// putStringSet replaces the whole set, so each call leaves exactly the given skus
		// recorded; commit writes synchronously, so the next access check sees them.
		mContext.getSharedPreferences("currentUser", Context.MODE_PRIVATE).edit()
				.putStringSet("recordedpayments", new HashSet<>(Arrays.asList(skus))).commit();
	}

	@Test
	public void purchaseAttemptIsAnsweredUnpaid() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig_SubscriptionModule module = new AppConfig_SubscriptionModule();
		module.mType = "Payments";
		// Built with the test's PaymentsHelper and a module of type Payments, which the next
		// asserts show enables both subscription and single purchases.
		GoogleService google = new GoogleService(mContext, "Payments", module, mPayments);
		assertTrue(google.hasAppSubscriptions);
		assertTrue(google.hasSinglePurchase);
		final boolean[] ready = {false};
		google.mGoogleListener = () -> ready[0] = true;
		// Setup is asynchronous: mGoogleListener flips ready when it finishes, and await runs the
		// main looper for up to 5 s meanwhile.
		google.startPayments(activity);
		assertTrue(TestServer.await(() -> ready[0]));
		assertFalse("the store owns nothing", google.isLoggedIn);

		final List<String> answers = new ArrayList<>();
		mPayments.doSinglePurchase(activity, mPayments.getProductSku("ed-1"), -1, false, new Listeners.Listener_PaymentResponse() {
			public void onSuccess(Object data, int requestCode, PS_PurchaseReceipt receipt) { answers.add("single paid"); }
			public void onFailure() { answers.add("single failed"); }
		});
		mPayments.doSubscriptionPurchase(activity, "sku.app.monthly", PS_SubscriptionManager.SUBSCRIPTION_GUID, new PS_Misc.PurchaseListener() {
			public void onPurchaseSuccess(PS_PurchaseReceipt purchaseReceipt) { answers.add("subscription paid"); }
			public void onPurchaseFail() { answers.add("subscription failed"); }
		});
		mPayments.mSubscriptionManager.restoreTransactions(new PS_Misc.TransactionRestoreListener() {
			public void onTransactionsRestored() { answers.add("restored"); }
			public void onTransactionsRestoreFailed() { answers.add("nothing to restore"); }
		});
		// The three answers may arrive in any order, so the test waits for the count and checks
		// membership rather than sequence.
		assertTrue(TestServer.await(() -> answers.size() == 3));
		assertTrue(answers.containsAll(Arrays.asList("single failed", "subscription failed", "nothing to restore")));

		// The failed purchases recorded nothing, so ed-1 stays closed both by edition and by sku.
		assertFalse(mPayments.isAccessAllowed("ed-1"));
		assertFalse(mPayments.isAccessAllowed("sku.edition.1", "ed-1"));
		assertTrue(mPayments.mSubscriptionManager.getSubsManager().isEmpty());
	}

	@Test
	public void accessNeedsAFreeListingOrARecordedPurchase() {
		// "ed-free" is listed in lower case, yet "ED-FREE" opens.
		assertTrue(mPayments.isAccessAllowed("ED-FREE"));
		assertFalse(mPayments.isAccessAllowed("ed-1"));
		assertEquals("sku.edition.1", mPayments.getProductSku("ed-1"));
		assertNull(mPayments.getProductSku("ed-unknown"));

		// With the edition's sku recorded in upper case, ed-1 opens, but ed-2, which needs
		// sku.edition.2, stays closed.
		recordOwned("SKU.EDITION.1");
		assertTrue(mPayments.isAccessAllowed("ed-1"));
		assertFalse(mPayments.isAccessAllowed("ed-2"));
		// The two-argument form opens an edition that doesn't list the given sku, as long as that
		// sku is recorded.
		assertTrue(mPayments.isAccessAllowed("sku.edition.1", "other"));

		// An App subscription opens every edition but those its blacklist names.
		recordOwned("sku.app.monthly");
		assertTrue(mPayments.isAccessAllowed("ed-1"));
		assertTrue(mPayments.isAccessAllowed("ed-unknown"));
		// The blacklist entry for ed-2 names the App sku, so the subscription doesn't reach it.
		assertFalse(mPayments.isAccessAllowed("ed-2"));

		// Without an unlock config, even a recorded App sku gives no access.
		mPayments.mProductsUnlock = null;
		assertFalse(mPayments.isAccessAllowed("ed-1"));
	}

	@Test
	public void paymentsLoginHoldsOnlyWhileTheStoreOwnsASubscription() throws Exception {
		AppConfig_SubscriptionModule module = new AppConfig_SubscriptionModule();
		module.mType = "Payments";
		module.mUnlocks = new HashMap<>();
		module.mUnlocks.put("app", true);
		SubscriptionsHelper helper = new SubscriptionsHelper(mContext, mPayments, null);
		com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions config =
				new com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions();
		config.mModules = new ArrayList<>(Arrays.asList(module));
		// The config holds the one Payments module, which unlocks the app, so app access follows
		// that module's login.
		helper.loadConfig(config);

		// A paid subscription's receipt logs the Payments service in.
		PS_PurchaseReceipt receipt = new PS_PurchaseReceipt();
		receipt.isSubscription = true;
		helper.handlePaymentReceipt(receipt);
		// assertSame passes only when hasLogin returns the very same string instance, such as an
		// interned literal.
		assertSame("Payments", helper.hasLogin());
		assertTrue(helper.canAccessApp());

		// Checked again, the store owns no subscription: the login ends.
		final SubscriptionService.LOGIN_FAILURE[] failure = {null};
		// verifyLogin answers asynchronously, hence the await below.
		helper.verifyLogin(new Listeners.Listener_SubscriptionLogin() {
			public void successful() { }
			public void failed(SubscriptionService.LOGIN_FAILURE type, String message) { failure[0] = type; }
		}, null);
		assertTrue(TestServer.await(() -> failure[0] != null));
		assertEquals(SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, failure[0]);
		assertSame("noLogin", helper.hasLogin());
		assertFalse(helper.canAccessApp());

		// A purchase record without a store purchase gives no permission.
		mPayments.mSubscriptionManager.getSubsManager().put(PS_SubscriptionManager.SUBSCRIPTION_GUID, new PS_SubscriptionPurchase());
		// Neither an empty sku nor the App sku gets permission from the bare
		// PS_SubscriptionPurchase entry.
		assertFalse(mPayments.mSubscriptionManager.requestPermission(PS_SubscriptionManager.SUBSCRIPTION_GUID, ""));
		assertFalse(mPayments.mSubscriptionManager.requestPermission(PS_SubscriptionManager.SUBSCRIPTION_GUID, "sku.app.monthly"));
	}
}
