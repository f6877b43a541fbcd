package com.sollario.mustachetest.fragment.subscription.thirdparty.oauth;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.subscriptionservice.subscription.service.thirdparty.oauth.OauthHandler;

/**
 * OAuth login in the in-app web view: opens the service's authorization page; subclasses catch
 * the redirect and exchange its code (showing progress meanwhile).
 */
public abstract class Fragment_Oauth extends Fragment_WebView {

    protected OauthHandler mOauthHandler;
    protected ProgressDialog mProgressDialog;

    protected abstract OauthHandler getOauthHandler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The handler must exist before the web view loads the authorization page.
        mOauthHandler = getOauthHandler();
        // Every page of the login flow stays in the web view.
        mDisableRedirectPrompt = true;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadUrl() {
        try {
            mWebView.loadUrl(mOauthHandler.getAuthorizeUrl());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showLoginProgress() {
        try {
            if (isAdded() && mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(getActivity(), null, mMustacheApplication.getTranslatedString(R.string.subscriptions_loggingIn), true, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the progress (at once, or on the main thread) and then runs next, if any.
     */
    protected void hideProgress(boolean onMainThread, final Runnable next) {
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    if (next != null && isAdded()) {
                        next.run();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        if (onMainThread && mHandler != null) {
            mHandler.post(hide);
        } else {
            hide.run();
        }
    }
}
