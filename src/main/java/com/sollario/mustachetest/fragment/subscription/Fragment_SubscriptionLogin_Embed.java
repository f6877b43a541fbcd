/*
 * Login screen for embedding without a header. After the base view setup it clears the login
 * container's background, and it turns header image loading into a no-op. After the base login
 * styling it recolours the title, the description and the forgotten-password text with
 * mTextColour.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollario.mustachetest.R;

public class Fragment_SubscriptionLogin_Embed extends Fragment_SubscriptionLogin {

    /**
     * Public so the host can set it before the login style is applied; the default 0 keeps the
     * colours the base class set.
     */
    public int mTextColour;

    protected ViewGroup mLoginContainer;
    
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try{
            mLoginContainer = (ViewGroup) view.findViewById(R.id.subscriptionsLogin_loginContainer);
            // Passing 0 to setBackgroundResource removes the background, so the embedding view
            // shows through.
            if(mLoginContainer != null)
                mLoginContainer.setBackgroundResource(0);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    protected void applyLoginStyle(){
        super.applyLoginStyle();
        try{
            if(mTextColour != 0){
                if(mTitle != null) mTitle.setTextColor(mTextColour);
                if(mDescription != null) mDescription.setTextColor(mTextColour);
                if(mForgottenPassword != null) mForgottenPassword.setTextColor(mTextColour);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Empty so the header images are never loaded in the headerless layout.
     */
    protected void loadHeaderImages(){
        //NO-OP
    }
    
    @Override
    protected int getLayout() {
        return R.layout.fragment_subscriptions_login_headerless;
    }
}
