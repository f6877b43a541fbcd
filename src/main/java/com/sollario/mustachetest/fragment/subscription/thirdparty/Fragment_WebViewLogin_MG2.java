/*
 * Watches the URLs the web view opens and handles those with the sollario scheme itself; all other
 * URLs go to the base class. A success URL carries an encoded JSON payload. If that payload has a
 * token, the login is saved for the MG2 service and set on the in-memory service object, tracking
 * may fire, and the hosting activity finishes. Any other sollario URL, a payload without a token,
 * or any exception shows an error toast instead.
 */
package com.sollario.mustachetest.fragment.subscription.thirdparty;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.json.JSONObject;

/**
 * MG2 web login (urls_mg2_root_url + urls_mg2_endpoint_login_access in the web view). The login
 * page ends in "sollario://success/<base64url of {"token", "user", "expiry"}>": the login is
 * stored for the "MG2" service, which then counts as logged in, and the screen closes with
 * RESULT_OK.
 */
public class Fragment_WebViewLogin_MG2 extends Fragment_WebView {

    @Override
    protected boolean overrideUrl(final WebView view, final Uri uri) {
        try {
            if ("sollario".equalsIgnoreCase(uri.getScheme())) {
                if ("success".equalsIgnoreCase(uri.getAuthority())) {
                    // A null last segment, bad base64 or invalid JSON throws here, and the catch
                    // reports the failure.
                    JSONObject response = new JSONObject(new String(Base64.decode(uri.getLastPathSegment(), Base64.URL_SAFE)));
                    String token = response.optString("token", null);
                    // A token that is missing or empty counts as a failed login, even when the
                    // authority is "success".
                    if (!TextUtils.isEmpty(token)) {
                        // Expiry falls back to 0 when the payload has none.
                        loginSuccessful(response.optString("user", null), token, response.optLong("expiry", 0));
                        return true;
                    }
                }
                loginFailed();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loginFailed();
            return true;
        }
        // Only URLs with a scheme other than sollario reach the base class.
        return super.overrideUrl(view, uri);
    }

    protected void loginSuccessful(String user, String token, long expiry) {
        // The stored login is always written. The live service object is updated only if an MG2
        // service is registered.
        SubscriptionService.saveLogin(mMustacheApplication, SubscriptionsHelper.SERVICE_MG2, user, token, expiry);
        SubscriptionService service = mMustacheApplication.mSubscriptionsHelper.mServices.get(SubscriptionsHelper.SERVICE_MG2);
        if (service != null) {
            service.isLoggedIn = true;
            service.mUser = user;
        }

        if (mMustacheApplication.mUsesTracking) {
            mMustacheApplication.mTrackingHelper.trackLogin(getActivity());
        }

        // When the fragment is detached, getActivity() may be null, so the result and finish are
        // skipped.
        if (isAdded()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Failure only shows a toast. The web view and the activity stay open.
     */
    protected void loginFailed() {
        if (isAdded()) {
            ReaderManager.displayToast(getActivity(), getActivity().getString(R.string.connection_error_unknown), true);
        }
    }
}
