package com.sollario.mustachetest.fragment.subscription.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.HolderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class Fragment_WebViewLogin_MG2Test
{
    private Activity open()
    {
        Bundle extras = new Bundle();
        extras.putString("url", "http://127.0.0.1:1/mg2/login");
        extras.putBoolean("disableRedirectPrompt", true);
        return HolderTestSupport.open(Fragment_WebViewLogin_MG2.class, extras).get();
    }

    private boolean redirect(Activity activity, String url)
    {
        WebView webView = activity.findViewById(R.id.webView);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void theLoginPagesSuccessRedirectLogsInAndCloses()
    {
        Activity activity = open();
        String payload = Base64.encodeToString("{\"token\":\"t1\",\"user\":\"ann\",\"expiry\":0}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        assertTrue(redirect(activity, "sollario://success/" + payload));

        assertTrue(MustacheApplication.getInstance().getSharedPreferences("subscriptionservice_MG2", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRedirectWithoutTokenStaysOnTheLoginPage()
    {
        Activity activity = open();
        String payload = Base64.encodeToString("{\"user\":\"ann\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        assertTrue(redirect(activity, "sollario://success/" + payload));

        assertFalse(MustacheApplication.getInstance().getSharedPreferences("subscriptionservice_MG2", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.connection_error_unknown), ShadowToast.getTextOfLatestToast());
    }
}
