/*
 * Embedded purchase screen that keeps the base purchase flow and changes two things. Its policy
 * click listener sorts taps by view id: the scroll-to-top control scrolls the terms web view back
 * to the top, and the privacy and terms buttons open the URLs from the app settings through the
 * application's openUrl. A button does nothing when its URL is empty. Loading the terms web view
 * is a no-op here, so the embed shows no inline terms text.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.text.TextUtils;
import android.view.View;

import com.sollario.mustachetest.R;

//EMBED CONFIG
public class Fragment_SubscriptionPurchase_Embed extends Fragment_SubscriptionPurchase {

    @Override
    protected View.OnClickListener getPolicyClickListener() {
        View.OnClickListener handler = null;

        try{
            handler = new View.OnClickListener() {
                public void onClick(View v) {
                    try{
                        // Matching is by view id, so one handler serves all three controls; each
                        // branch first checks that its view exists.
                        if(mScrollToTop != null && v.getId() == mScrollToTop.getId()){
                            if(mTermsWebView != null)
                                mTermsWebView.mWebView.scrollTo(0, 0);
                        }else if(mPrivacyPolicyButton != null && v.getId() == mPrivacyPolicyButton.getId()){
                            // An empty privacy or terms URL leaves the tap without effect; a
                            // missing settings object throws and is caught below.
                            if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl))
                                mMustacheApplication.openUrl(getActivity(), mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl);
                        }else if(mTermsAndConditionsButton != null && v.getId() == mTermsAndConditionsButton.getId()){
                            if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl))
                                mMustacheApplication.openUrl(getActivity(), mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return handler;
    }

    /**
     * Left empty so the embedded layout never loads terms content into a web view.
     */
    protected void loadTermsWebView(){
        //NO-OP for embed view.
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_subscription_purchase_embed;
    }
}
