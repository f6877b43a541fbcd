/*
 * Runs a data capture form that uses the "plus" section of the app config and registers the user
 * with the subscription service. onViewCreated finds the spinner, the divider views and the login
 * container, and createCaptureForm uses them later, skipping any that are null. Building the form
 * records a shown flag in preferences, colours the dividers and embeds a login child fragment.
 * Submitting turns the field map into an id-to-value map and calls registerUser for every
 * publication. The listener then sends success to a thank-you toast that finishes the activity,
 * and failure to an error toast that hides the spinner.
 */
package com.sollario.mustachetest.fragment.datacapture;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_Embed;
import com.sollario.mustachetest.object.config.AppConfig_DataCaptureForm;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Fragment_DataCapturePlus extends Fragment_DataCaptureForm {

    /**
     * Hidden again on a validation error or a failed registration; no code here makes it visible.
     */
    protected View mSpinnerContainer;
    protected View mLeftDivider;
    protected View mRightDivider;
    protected TextView mDividerText;
    protected ViewGroup mLoginBox;

    /**
     * Created and added in createCaptureForm only when the login container exists; otherwise it
     * stays null.
     */
    protected Fragment_SubscriptionLogin_Embed mLoginFragment;

    @Override
    protected AppConfig_DataCaptureForm getDataCaptureConfig() {
        // Supplies the plus section of the application's config root, not the plain data capture
        // section.
        return mMustacheApplication.mAppConfigRoot.mDataCapturePlus;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViewById returns null for any id missing from the layout, so every later use of
        // these views checks for null first.
        try{
            mSpinnerContainer = view.findViewById(R.id.dataCapture_spinner_contain);

            mLeftDivider = view.findViewById(R.id.leftDivider);
            mRightDivider = view.findViewById(R.id.rightDivider);
            mDividerText = view.findViewById(R.id.dividerTextView);

            mLoginBox = view.findViewById(R.id.dataCapture_loginTarget);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout(){
        return R.layout.fragment_datacaptureplus;
    }

    @Override
    protected void createCaptureForm() {
        //Remember that the data capture plus form has been shown.
        try{
            // The flag is written before super builds the form, so it is set even if building
            // fails afterwards; apply saves it to disk asynchronously.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userPreferences",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("showDataCapturePlus", true);
            editor.apply();
        } catch(Exception e){
            e.printStackTrace();
        }
        
        super.createCaptureForm();

        try{
            if(mDataCaptureConfig != null){
                // A colour of 0 counts as unset, so the layout keeps its own divider and text
                // colours.
                if(mDataCaptureConfig.mDividerColour != 0) {

                    if(mLeftDivider != null)
                        mLeftDivider.setBackgroundColor(mDataCaptureConfig.mDividerColour);

                    if(mRightDivider != null)
                        mRightDivider.setBackgroundColor(mDataCaptureConfig.mDividerColour);

                    if(mDividerText != null)
                        mDividerText.setTextColor(mDataCaptureConfig.mDividerColour);
                }

                // Added as a child fragment so its lifecycle follows this fragment; commit only
                // schedules the transaction, so the login view appears on a later frame.
                if(mLoginBox != null){
                    mLoginFragment = new Fragment_SubscriptionLogin_Embed();
                    mLoginFragment.mTextColour = mDataCaptureConfig.mForegroundColour;
                    FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
                    transaction.add(R.id.dataCapture_loginTarget, mLoginFragment);
                    transaction.commit();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void showError() {
        try {
            displayToast(mMustacheApplication.getTranslatedString(R.string.error_dataCapture_invalid),false);
            displayView(mSpinnerContainer, false);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void postForm(HashMap<AppConfig_FormField,String> formHashMap) {
        try{
            // Keys become each field's mFieldId. If two fields share an id, only one value
            // survives, and which one depends on HashMap iteration order.
            Set<Map.Entry<AppConfig_FormField,String>> formSet = formHashMap.entrySet();
            HashMap<String,String> postHashMap = new HashMap<>();

            for(Map.Entry<AppConfig_FormField,String> postValue : formSet){
                postHashMap.put(postValue.getKey().mFieldId, postValue.getValue());
            }

            postResults(postHashMap);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void postResults(HashMap<String,String> postData) {
        try {
            // If the fragment is detached or the helper is missing, nothing is sent and no
            // callback ever fires.
            if(isAdded() && getActivity() != null && mMustacheApplication.mSubscriptionsHelper != null){
                Listeners.Listener_SubscriptionRegister listener = new Listeners.Listener_SubscriptionRegister() {
                    @Override
                    public void failed(SubscriptionService.REGISTER_FAILURE type, String message) {
                        registerAttemptFailed(type,message);
                    }

                    @Override
                    public void successful() {
                        registerAttemptSuccess();
                    }
                };
    
                Set<String>publicationList = mMustacheApplication.getAllPublications();
                String[]subListArray = new String[publicationList.size()];
                // The array is presized to the set's size, so toArray fills it in place and
                // returns the same array.
                subListArray = publicationList.toArray(subListArray);
    
                mMustacheApplication.mSubscriptionsHelper.registerUser(postData, listener, subListArray);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void registerAttemptSuccess(){
        try{
            // Register callbacks can arrive after the user has left, so a detached fragment
            // ignores them.
            if(isAdded() && getActivity() != null) {
                displayToast(mDataCaptureConfig.mThankYouText, false);

                // Finishing the host activity closes the form once the thank-you text is shown.
                getActivity().finish();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void registerAttemptFailed(final SubscriptionService.REGISTER_FAILURE type, String errorMsg) {
        try{
            if(isAdded() && getActivity() != null) {
                String message = mMustacheApplication.getTranslatedString(R.string.error_dataCapture_response);
                // The service's own message replaces the translated default only for
                // FAILED_ERRORMSG with non-empty text; Html.fromHtml strips markup, so "<b>Email
                // in use</b>" shows as "Email in use".
                if (type == SubscriptionService.REGISTER_FAILURE.FAILED_ERRORMSG && !TextUtils.isEmpty(errorMsg)) {
                    message = Html.fromHtml(errorMsg).toString();
                }

                displayToast(message, true);
                displayView(mSpinnerContainer, false);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
