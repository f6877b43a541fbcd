/*
 * Login screen with a second child fragment placed below it in the layout. After the activity is
 * created, it checks the login names from the subscriptions helper: if any of them equals
 * "Payments" in any case, the child is the embedded already-subscribed screen, otherwise it is the
 * embedded purchase screen. The child gets this fragment's arguments and is added to the purchases
 * target container through the child fragment manager. mTextColour starts as black, so the login
 * text is recoloured unless a caller sets it to 0.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sollario.mustachetest.R;

import java.util.ArrayList;

public class Fragment_SubscriptionLogin_WithPurchases extends Fragment_SubscriptionLogin {

    /**
     * Defaults to black rather than 0, so applyLoginStyle recolours the text unless a caller sets
     * 0.
     */
    public int mTextColour = Color.BLACK;
    
    protected ViewGroup mLoginContainer;
    protected Fragment mPurchasesFragment;
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try{
            // Kept for subclasses; this class does not restyle the container.
            mLoginContainer = (ViewGroup) view.findViewById(R.id.subscriptionsLogin_loginContainer);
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

    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        try{
            ArrayList<String> logins = mMustacheApplication.mSubscriptionsHelper.hasLogins();
            boolean hasPayments = false;

            // Scans the whole list with no early exit; a single "Payments" entry, matched in any
            // case, is enough.
            for(String login : logins){
                if(login.equalsIgnoreCase("Payments")){
                    hasPayments = true;
                }
            }

            if(hasPayments){
                mPurchasesFragment = new Fragment_SubscriptionLogin_AlreadySubscribed_Embed();
            }else{
                mPurchasesFragment = new Fragment_SubscriptionPurchase_Embed();
            }

            // The child gets the same arguments bundle, so the edition and screen settings passed
            // here reach the embedded screen.
            mPurchasesFragment.setArguments(getArguments());
            // Using the child fragment manager ties the embedded screen's lifecycle to this
            // fragment.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.subscriptionsLogin_purchasesTarget, mPurchasesFragment);
            transaction.commit();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    @Override
    protected int getLayout() {
        return R.layout.fragment_subscriptions_login_withpurchases;
    }
}
