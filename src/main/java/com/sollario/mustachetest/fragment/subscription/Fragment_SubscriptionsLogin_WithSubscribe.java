/*
 * Login screen with a subscribe section next to the login form. onCreateView binds the subscribe
 * container and its title, description, subscribe and free-edition views, but only if the layout
 * has the container. onActivityCreated picks a typeface and wires the subscribe button to either
 * an external purchase URL or the app's purchase screen opened with request code 1012. It also
 * shows the free-edition button when the payments data lists free editions, and styles the
 * subscribe texts. Login and logout styling resize the hero image. onActivityResult closes the
 * host activity with RESULT_OK once a purchase or login grants access.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.FontCache;

import java.util.ArrayList;

public class Fragment_SubscriptionsLogin_WithSubscribe extends Fragment_SubscriptionLogin {

    //SUBSCRIBE UI
    protected ViewGroup mSubscribeContainer;
    /**
     * All four stay null when the layout has no subscribe container; every later use checks for
     * null first.
     */
    protected TextView mSubscribeTitle;
    protected TextView mSubscribeDescription;
    protected Button mSubscribeButton;
    protected Button mFreeEditionButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        try{
            if(v != null){
                mSubscribeContainer = (ViewGroup) v.findViewById(R.id.subscriptionsLogin_subscribeContainer);
                // The child views are looked up only inside an existing container, so a layout
                // without it turns the whole subscribe section off.
                if(mSubscribeContainer != null){
                    mSubscribeTitle = (TextView) v.findViewById(R.id.subscriptionsLogin_subscribeTitle);
                    mSubscribeDescription = (TextView) v.findViewById(R.id.subscriptionsLogin_subscribeDescription);
                    mSubscribeButton = (Button) v.findViewById(R.id.subscriptionsLogin_subscribeButton);
                    mFreeEditionButton = (Button) v.findViewById(R.id.subscriptionsLogin_freeEditionButton);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // A null typeface means buttons and texts keep the fonts they already have.
        Typeface typeface = null;

        try{
            if(mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null){
                typeface = mMustacheApplication.mStyleHandler.mAppTypeface;
                // The app typeface is the default; a non-empty mFont2 name replaces it with the
                // font that FontCache builds from the fonts map entry for that name.
                if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2))
                    typeface = FontCache.get(mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2), getActivity(), true);
            }

            //SUBSCRIBE BUTTON
            if(mSubscribeButton != null) {
                mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try{
                            if(mSubscriptionsConfig.mPurchaseURL != null && !mSubscriptionsConfig.mPurchaseURL.isEmpty() && !mSubscriptionsConfig.mPurchaseURL.equalsIgnoreCase("subscribe://")){
                                //INSERT PUBLICATION ID
                                if(mEdition != null && !TextUtils.isEmpty(mEdition.mPubGuid) && mSubscriptionsConfig.mPurchaseURL.contains("{{PBID}}"))
                                    mSubscriptionsConfig.mPurchaseURL = mSubscriptionsConfig.mPurchaseURL.replace("{{PBID}}", mEdition.mPubGuid);

                                //LAUNCH URL
                                Intent viewArticle = new Intent(Intent.ACTION_VIEW, Uri.parse(mSubscriptionsConfig.mPurchaseURL));
                                startActivity(viewArticle);
                            }else{
                                //SHOW PURCHASES OPTIONS
                                mMustacheApplication.showSubscriptionsPurchase(getActivity(), mEdition, getString(R.string.drawer_subscriptions), 1012);
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });

                // Relabels the button before it is styled; the tint and font from setButtonStyle
                // then apply to the final text.
                modifySubsButton();
                setButtonStyle(mSubscribeButton, typeface);
            }

            //FREE EDITION
            if(mFreeEditionButton != null){
                // The button becomes visible only when at least one free edition is listed;
                // otherwise it keeps the visibility from the layout, but it is still styled.
                if(mMustacheApplication.mPaymentsHelper != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock != null) {
                    // final so the click listener can capture the list.
                    final ArrayList<String> freeEditions = mMustacheApplication.mPaymentsHelper.mProductsUnlock.mFreeEditions;
                    if (freeEditions != null && freeEditions.size() > 0) {
                        mFreeEditionButton.setVisibility(View.VISIBLE);
                        
                        mFreeEditionButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try{
                                    // Opens only the first listed free edition, then finishes the
                                    // host activity so Back does not return to this login screen.
                                    mMustacheApplication.loadEdition(getActivity(), ReaderManager.findEdition(freeEditions.get(0)));
                                    //LAUNCH PAGER & KILL OLD ACTIVITY
                                    getActivity().finish();
                                }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                            }
                        });
                    }
                }

                //APPLY BUTTON STYLE
                setButtonStyle(mFreeEditionButton, typeface);
            }

            //SUBSCRIBE TITLE
            if(mSubscribeTitle != null){
                // The title uses the bold style of the chosen typeface, and the description uses
                // its normal style.
                if(typeface != null){
                    mSubscribeTitle.setTypeface(typeface, Typeface.BOLD);
                }
                mSubscribeTitle.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                // Both texts come from the application's translated string lookup, not straight
                // from the resources.
                mSubscribeTitle.setText(mMustacheApplication.getTranslatedString(R.string.payments_subscriptions_title));
            }

            //SUBSCRIBE DESCRIPTION
            if(mSubscribeDescription != null){
                if(typeface != null){
                    mSubscribeDescription.setTypeface(typeface);
                }
                mSubscribeDescription.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                mSubscribeDescription.setText(mMustacheApplication.getTranslatedString(R.string.payments_subscriptions_description));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void modifySubsButton() {
        if(mSubscriptionsConfig.mPurchaseURL != null && !mSubscriptionsConfig.mPurchaseURL.isEmpty()){
            mSubscribeButton.setText(R.string.articles_noAccess_subscribe);
        }
    }

    /**
     * After the base login style, shows the subscribe container and stretches the hero image to
     * MATCH_PARENT; the cast throws if the hero's parent is not a LinearLayout, and the catch only
     * logs it.
     */
    protected void applyLoginStyle(){
        super.applyLoginStyle();

        //SHOW SUBSCRIBE OPTION IF NEEDED
        try{
            if(mSubscribeContainer != null && mSubscribeContainer.getVisibility() != View.VISIBLE)
                mSubscribeContainer.setVisibility(View.VISIBLE);

            if(mHeroImage != null)
                ((LinearLayout.LayoutParams)mHeroImage.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Puts back the fixed hero height from the login_heroImage_height dimension that
     * applyLoginStyle replaced.
     */
    protected void applyLogOutStyle(){
        super.applyLogOutStyle();

        //APPLY LOGOUT STYLE
        try{
            if(mHeroImage != null)
                ((LinearLayout.LayoutParams)mHeroImage.getLayoutParams()).height = getResources().getDimensionPixelSize(R.dimen.login_heroImage_height);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1012 is the request code the subscribe button's fallback uses for the purchase screen;
        // other results go only to the base class.
        if(requestCode == 1012){
            try{
                //IF THE USER IS NOW LOGGED IN, RETURN RESULT
                if(mMustacheApplication.mSubscriptionsHelper.hasLogin() != "noLogin"){
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }else {
                    //OTHERWISE CHECK IF USER CAN ACCESS EDITION
                    if (mEdition != null && mMustacheApplication.mSubscriptionsHelper.canAccessEdition(mEdition.mEditionGuid)) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the legacy layout when the application flag asks for it; if reading the flag throws,
     * the current layout is used.
     */
    @Override
    protected int getLayout() {
        try{
            //LEGACY LAYOUT
            if(mMustacheApplication.mSubscriptionsUsesLegacyLayout)
                return R.layout.fragment_subscriptions_login_withsubs_legacy;
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return R.layout.fragment_subscriptions_login_withsubs;
    }
}
