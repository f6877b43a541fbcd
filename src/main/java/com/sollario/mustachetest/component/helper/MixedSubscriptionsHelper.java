/*
 * Binds the subscription service's helper to this app's application class, passing the payments
 * helper and services listener straight to the superclass.
 */
package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;

/**
 * The app's subscriptions helper (login services of the config and what they unlock).
 */
public class MixedSubscriptionsHelper extends SubscriptionsHelper {

    /**
     * Only a MustacheApplication can build this helper, and all three arguments go to
     * SubscriptionsHelper unchanged.
     */
    public MixedSubscriptionsHelper(MustacheApplication application, PaymentsHelper paymentsHelper, Listener_Services listener) {
        super(application, paymentsHelper, listener);
    }
}
