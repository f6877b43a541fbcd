package com.sollario.subscriptionsdk;

import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

/**
 * Callbacks of the billing SDK.
 */
public class PS_Misc {

	/** Why a store could not be used. */
	public static final int FAIL_BILLING_UNAVAILABLE = 3;

	public interface PurchaseListener {
		void onPurchaseSuccess(PS_PurchaseReceipt purchaseReceipt);
		void onPurchaseFail();
	}

	public interface TransactionRestoreListener {
		void onTransactionsRestored();
		void onTransactionsRestoreFailed();
	}

	public interface SubscriptionsVerifiedListener {
		void onSubscriptionsVerified();
		void onSubcriptionsFailed(int failReason);
	}
}
