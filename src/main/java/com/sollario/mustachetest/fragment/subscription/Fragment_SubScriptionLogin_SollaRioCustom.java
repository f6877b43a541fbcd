package com.sollario.mustachetest.fragment.subscription;

/**
 * Login screen of an app whose subscriptions run through the SollaRio custom service (no
 * payments): the credential login of Fragment_SubscriptionLogin against the configured services.
 */
public class Fragment_SubScriptionLogin_SollaRioCustom extends Fragment_SubscriptionLogin {
}
