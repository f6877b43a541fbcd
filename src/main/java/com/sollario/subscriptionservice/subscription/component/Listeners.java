package com.sollario.subscriptionservice.subscription.component;

import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

/**
 * Callbacks of the subscription module. Login, register and store callbacks arrive on the main
 * thread; Listener_Services is called from loadConfig, on its caller's thread.
 */
public class Listeners {

	/**
	 * What the subscriptions config asks of the app, reported once by SubscriptionsHelper.loadConfig;
	 * ready() always comes last, also when there is no config.
	 */
	public interface Listener_Services {
		void ready();
		void usesSubscriptions();
		void hasPayments();
		void readerRequiresLogin();
		void articlesRequireLogin();
		void appRequiresLogin();
		void commentsRequiresLogin();
		void specificPublicationRequiresLogin(String pubGuid, boolean isPayments);
		void usesWebLogin();
	}

	public interface Listener_SubscriptionLogin {
		void successful();
		void failed(SubscriptionService.LOGIN_FAILURE failure, String message);
	}

	public interface Listener_SubscriptionRegister {
		void successful();
		void failed(SubscriptionService.REGISTER_FAILURE failure, String message);
	}

	public interface Listener_GoogleService {
		void ready();
	}

	public interface Listener_PaymentResponse {
		void onSuccess(Object data, int requestCode, PS_PurchaseReceipt receipt);
		void onFailure();
	}
}
