/*
 * Opens Fragment_WebViewStaticContent with HTML passed in its arguments and checks, through
 * Robolectric's WebView shadow, that the fragment's WebView loaded exactly that HTML as text/html
 * through loadDataWithBaseURL.
 */
package com.sollario.mustachetest.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class Fragment_WebViewStaticContentTest
{
    @Test
    public void showsTheHtmlItIsHanded()
    {
        Bundle extras = new Bundle();
        extras.putString(Fragment_WebViewStaticContent.ARGS_HTML_CONTENT, "<h1>About us</h1>");
        // The extras carry the HTML under the fragment's own argument key, and get() returns the
        // activity that hosts the fragment.
        Activity activity = HolderTestSupport.open(Fragment_WebViewStaticContent.class, extras).get();

        // The shadow records the most recent loadDataWithBaseURL call, so this checks the last
        // load, not every load.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("<h1>About us</h1>", loaded.data);
        assertEquals("text/html", loaded.mimeType);
    }
}
