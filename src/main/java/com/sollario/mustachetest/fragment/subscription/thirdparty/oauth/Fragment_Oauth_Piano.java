/*
 * Completes a Piano OAuth login inside a WebView. When the page redirects to the handler's
 * redirect scheme, it reads the "code" query parameter and exchanges it for an access token
 * through the handler. Success marks the "Oauth" subscription service as logged in, refreshes and
 * downloads editions, tracks the login and finishes the activity with RESULT_OK. A missing code or
 * a failed exchange hides the progress and shows a toast picked from the failure status.
 * getOauthHandler supplies a PianoOauthHandler bound to the current activity.
 */
package com.sollario.mustachetest.fragment.subscription.thirdparty.oauth;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.oauth.OauthHandler;
import com.sollario.subscriptionservice.subscription.service.thirdparty.piano.PianoOauthHandler;

public class Fragment_Oauth_Piano extends Fragment_Oauth {
    @Override
    protected boolean overrideUrl(final WebView view, final Uri uri){
        try{
            // The scheme match ignores case, and an empty redirect scheme means no URL is
            // intercepted here. A URI without a scheme throws on getScheme() and is caught, ending
            // in the base handling.
            if(uri != null && !TextUtils.isEmpty(mOauthHandler.mRedirectScheme) && uri.getScheme().equalsIgnoreCase(mOauthHandler.mRedirectScheme)){
                showLoginProgress();

                //Auth code
                String authCode = uri.getQueryParameter("code");

                if(!TextUtils.isEmpty(authCode)){
                    //Setup listener
                    mOauthHandler.mExternalListener = new Listeners.Listener_SubscriptionLogin() {
                        @Override
                        public void successful() {
                            try {
                                loginSuccessful();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(final SubscriptionService.LOGIN_FAILURE status, final String message) {
                            // The failure message is passed to hideProgress as a Runnable instead
                            // of being shown directly, so when it appears depends on hideProgress.
                            hideProgress(true, new Runnable() {
                                @Override
                                public void run() {
                                    loginFailed(status, message);
                                }
                            });
                        }
                    };

                    //Login
                    mOauthHandler.getAccessToken(authCode);
                } else {
                    hideProgress(true, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.subscriptions_badResponse), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                // Returned in both the code and no-code cases, so the redirect URL itself is never
                // loaded in the WebView.
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.overrideUrl(view, uri);
    }


    /**
     * Maps the two known failure statuses to fixed translated messages. Any other status shows the
     * handler's own message, or the generic bad-response text when that message is empty. A null
     * status throws at the switch and is caught, so no toast appears.
     */
    protected void loginFailed(SubscriptionService.LOGIN_FAILURE status, String message){
        try {
            switch (status) {
                case FAILED_NO_SUBSCRIPTION: {
                    Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.subscriptions_noSubscription), Toast.LENGTH_LONG).show();
                    break;
                }
                case FAILED_BAD_USERPASS: {
                    Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.subscriptions_badUserPass), Toast.LENGTH_LONG).show();
                    break;
                }
                default: {
                    if (!TextUtils.isEmpty(message))
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.subscriptions_badResponse), Toast.LENGTH_LONG).show();
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Marks the service stored under "Oauth" as logged in, then refreshes editions and downloads
     * them for the default publication before tracking. An exception in any step skips the
     * remaining ones, including closing the activity.
     */
    protected void loginSuccessful(){
        try {
            //Update object & reload editions
            mMustacheApplication.mSubscriptionsHelper.mServices.get("Oauth").isLoggedIn = true;
            mMustacheApplication.updateEditionsForLoginChanged();
            ReaderManager.downloadEditions(mMustacheApplication.getDefaultInfinityPublication().mPublicationGuid);

            //Track Login
            if (mMustacheApplication.mUsesTracking)
                mMustacheApplication.mTrackingHelper.trackLogin(getActivity());

            //Return success to activity starter
            hideProgress(true, new Runnable() {
                @Override
                public void run() {
                    try {
                        // The activity closes with RESULT_OK, so whoever started it for a result
                        // can see the login succeeded.
                        Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.translations_login_successful), Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    @Override
    protected OauthHandler getOauthHandler() {
        // Each call creates a new handler bound to the current activity.
        return new PianoOauthHandler(getActivity());
    }
}
