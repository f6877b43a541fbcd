package com.sollario.mustachetest.fragment.subscription;

/**
 * Access screen of an app that sells in-app products but has no login: the purchase list of
 * Fragment_SubscriptionPurchase.
 */
public class Fragment_Subscription_NoLogin extends Fragment_SubscriptionPurchase {
}
