package com.sollario.mustachetest.fragment.subscription;

/**
 * Login screen of a SollaRio custom service app that also sells subscriptions: the login with
 * the subscribe panel of Fragment_SubscriptionsLogin_WithSubscribe.
 */
public class Fragment_SubscriptionLogin_SollaRioCustom_WithSubs extends Fragment_SubscriptionsLogin_WithSubscribe {
}
