/*
 * Reuses the already-subscribed screen unchanged and only swaps the layout resource for its
 * embedded variant.
 */
package com.sollario.mustachetest.fragment.subscription;

import com.sollario.mustachetest.R;

//EMBED CONFIG
public class Fragment_SubscriptionLogin_AlreadySubscribed_Embed extends Fragment_SubscriptionLogin_AlreadySubscribed {

    @Override
    protected int getLayout() {
        return R.layout.fragment_subscription_alreadysubbed_embed;
    }
}
