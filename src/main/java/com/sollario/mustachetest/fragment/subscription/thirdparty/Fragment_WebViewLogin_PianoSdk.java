/*
 * Handles a WebView login that ends with a redirect to a "sollario" URL. For a "success"
 * authority, the last path segment is Base64-decoded into a JSON string and checked. That string
 * is then handed to the Piano SDK service that onActivityCreated looked up from the application's
 * subscription services. Before each parse a fresh listener is installed. On success it finishes
 * the activity with RESULT_OK; on failure it shows a generic connection-error toast.
 */
package com.sollario.mustachetest.fragment.subscription.thirdparty;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.pianosdk.PianoSdkService;

import org.json.JSONObject;

/**
 * WebView login page for the Piano SDK service. It intercepts "sollario" scheme URLs and hands
 * the login result to PianoSdkService.
 */
public class Fragment_WebViewLogin_PianoSdk extends Fragment_WebView {
    //Data
    private PianoSdkService mPianoSdkService;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The service is cast from the entry stored under "PianoSDK". It is only assigned when
        // every link of the chain is present; otherwise the field stays null.
        if(mMustacheApplication != null && mMustacheApplication.mSubscriptionsHelper != null && mMustacheApplication.mSubscriptionsHelper.mServices != null)
            mPianoSdkService = (PianoSdkService) mMustacheApplication.mSubscriptionsHelper.mServices.get("PianoSDK");
    }



    @Override
    protected boolean overrideUrl(final WebView view, final Uri uri){
        try{
            String checkScheme = uri.getScheme();
            // Only the sollario scheme is handled here. Any other scheme goes to the base WebView
            // handling.
            if(checkScheme != null && checkScheme.equalsIgnoreCase("sollario")) {
                final String checkAuthority = uri.getAuthority();
                String json = null;

                // Any other authority leaves json null, yet parseWebResponse is still called with
                // it. A URL with no authority throws here and is caught below, so it goes to the
                // base handling.
                if (checkAuthority.equalsIgnoreCase("success")) {
                    String encrypted = uri.getLastPathSegment();
                    // URL-safe Base64 uses '-' and '_' where standard Base64 uses '+' and '/'. The
                    // bytes are turned into text with the platform default charset.
                    json = new String(Base64.decode(encrypted, Base64.URL_SAFE));

                    //Throws if the decoded payload is not valid JSON
                    if(!TextUtils.isEmpty(json)) {
                        // The parsed object is discarded; the constructor serves only as a
                        // validity check. A JSONException skips the login call and falls through
                        // to the base URL handling.
                        new JSONObject(json);
                    }
                }

                //Setup Listener to capture the Login result and report failures to the User
                mPianoSdkService.mExternalListener = new Listeners.Listener_SubscriptionLogin() {
                    @Override
                    public void successful() {
                        try {
                            if (isAdded()) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(SubscriptionService.LOGIN_FAILURE status, String message) {
                        // Status and message are ignored, so every failure shows the same
                        // unknown-connection-error text.
                        if (isAdded() && getActivity() != null) {
                            ReaderManager.displayToast(getActivity(), getActivity().getString(R.string.connection_error_unknown), true);
                        }
                    }
                };

                //Login
                mPianoSdkService.parseWebResponse(json);

                // Returning true tells the WebView the URL was handled and must not be loaded.
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.overrideUrl(view, uri);
    }
}
