/*
 * Shows the screen for users who already hold a subscription, with header and hero images, a
 * title, a description and a button that opens the store's subscriptions page. onCreateView finds
 * the views in the layout that getLayout() names and wires the store button. onActivityCreated
 * runs after it, so those views are already bound when it reads the subscriptions section of the
 * app config, loads the images and tints the button. Each step sits in its own try/catch that only
 * prints the stack trace, so a failure leaves the screen partly set up rather than ending the
 * fragment.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;

public class Fragment_SubscriptionLogin_AlreadySubscribed extends Fragment_MustacheBasic {
    
    protected TextView mTitle;
    protected TextView mDescription;
    
    protected ImageView mHeaderImage;
    protected ImageView mHeroImage;
    
    protected Button mOpenGoogleButton;

    /**
     * Set in onActivityCreated only when the app config root has a subscriptions section;
     * otherwise it stays null, and setButtonStyle checks for that before tinting.
     */
    protected AppConfig_Subscriptions mSubscriptionsConfig;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        try {
            // findViewById returns null for an id the inflated layout lacks, so the null checks
            // below let a layout leave out any of these views; a null v throws here and lands in
            // the catch, skipping the rest of the lookups.
            mHeaderImage = (ImageView) v.findViewById(R.id.subscriptionsLogin_headerImage);
            mHeroImage = (ImageView) v.findViewById(R.id.subscriptionsLogin_heroImage);
            
            mOpenGoogleButton = (Button) v .findViewById(R.id.subscriptionsLogin_button_toGoogle);
            if(mOpenGoogleButton != null){
                mOpenGoogleButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try{
                            openGooglePlayStore();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
            
            mTitle = (TextView) v.findViewById(R.id.subscriptionsLogin_title_alreadySubscribed);
            // instanceof is false for null, so this test also works as the null check.
            if(mTitle instanceof TextView){
                mTitle.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
            }
            mDescription = (TextView) v.findViewById(R.id.subscriptionsLogin_description_alreadySubscribed);
            if(mDescription instanceof TextView){
                mDescription.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even after an exception, so the fragment still shows whatever was bound.
        return v;
    }

    /**
     * Builds an ACTION_VIEW intent from a URL string resource; if no installed app can handle it,
     * startActivity throws and the catch only logs it.
     */
    protected void openGooglePlayStore() {
        try{  
           startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urls_playStore_subscriptions))));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        try{
            if(mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSubscriptions != null){
                mSubscriptionsConfig = mMustacheApplication.mAppConfigRoot.mSubscriptions;
                
                // The header is updated only when the view exists and the config names an image;
                // otherwise it keeps what the layout shows.
                if(mHeaderImage != null && !TextUtils.isEmpty(mSubscriptionsConfig.mHeaderImage)){
                    if(mSubscriptionsConfig.mHeaderImage.startsWith("http://") || mSubscriptionsConfig.mHeaderImage.startsWith("https://")){
                        MustacheApplication.mImageHandler.cancelLoading(mHeaderImage);
                        mHeaderImage.setTag(mSubscriptionsConfig.mHeaderImage);
                        MustacheApplication.mImageHandler.loadImage(mHeaderImage, mSubscriptionsConfig.mHeaderImage, null);
                    }else{
                        String imagePath = mMustacheApplication.mCacheDir + "/config/assets/" + mSubscriptionsConfig.mHeaderImage;
                        mHeaderImage.setTag(imagePath);
                        MustacheApplication.mImageHandler.loadBitmap(imagePath, mHeaderImage);
                    }
                }
                                
                if(mHeroImage != null){
                    // Unlike the header, the hero view is hidden with GONE when the config gives
                    // no hero image, so it takes up no space.
                    if(!TextUtils.isEmpty(mSubscriptionsConfig.mHeroImage)){
                        mHeroImage.setVisibility(View.VISIBLE);
                        if(mSubscriptionsConfig.mHeroImage.startsWith("http://") || mSubscriptionsConfig.mHeroImage.startsWith("https://")){
                            MustacheApplication.mImageHandler.cancelLoading(mHeroImage);
                            mHeroImage.setTag(mSubscriptionsConfig.mHeroImage);
                            MustacheApplication.mImageHandler.loadImage(mHeroImage, mSubscriptionsConfig.mHeroImage, null);
                            
                        }else{
                            String imagePath = mMustacheApplication.mCacheDir + "/config/assets/" + mSubscriptionsConfig.mHeroImage;
                            mHeroImage.setTag(imagePath);
                            MustacheApplication.mImageHandler.loadBitmap(imagePath, mHeroImage);    
                        }
                    }else{
                        mHeroImage.setVisibility(View.GONE);    
                    }
                }
            }
            // Called even when the config has no subscriptions section; mSubscriptionsConfig is
            // then null and the typeface argument is null, so the button stays as the layout
            // styled it.
            setButtonStyle(mOpenGoogleButton, null);
        }catch(Exception ex){
            ex.printStackTrace();
        }       
    }


    /**
     * Tints the button only when a config is loaded and its tint is not 0, which the code treats
     * as "no tint"; the button text colour is always white, and a null typeface keeps the current
     * font.
     */
    protected void setButtonStyle(Button btn, Typeface typeface){
        if(btn != null){
            try{
                if(mSubscriptionsConfig != null && mSubscriptionsConfig.mButtonTint != 0){
                    mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(btn, mSubscriptionsConfig.mButtonTint, Color.WHITE);
                }
                
                if(typeface != null)
                    btn.setTypeface(typeface);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_subscription_alreadysubbed;
    }
}
