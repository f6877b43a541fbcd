package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;

/**
 * The app's payments helper (product unlocks, recorded purchases and store purchases).
 */
public class MixedPaymentHelper extends PaymentsHelper {

    public MixedPaymentHelper(MustacheApplication application) {
        super(application);
    }
}
