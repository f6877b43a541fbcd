/*
 * Tests the web-view login fragment MG2 by handing redirect URLs straight to its WebViewClient.
 * Two tests open the fragment alone and pass shouldOverrideUrlLoading a custom-scheme success URL
 * that carries Base64 JSON; one payload has a token and one has none. The third serves a copied
 * content whose subscription modules list only MG2 and launches the whole app. It posts the sample
 * form to the page the web view loaded and passes the answer's Location header to the same
 * redirect hook.
 */
package com.sollario.mustachetest.fragment.subscription.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.AppStart;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.fragment.HolderTestSupport;
import com.sollario.mustachetest.fragment.WebContentTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class Fragment_WebViewLogin_MG2Test
{
    private AppStart mStart;

    @After
    public void tearDown()
    {
        if (mStart != null)
            mStart.stop();
    }

    private Activity open()
    {
        Bundle extras = new Bundle();
        // Only the redirect handling is exercised in the tests that use this, so the page behind
        // this URL is never checked.
        extras.putString("url", "http://127.0.0.1:1/mg2/login");
        extras.putBoolean("disableRedirectPrompt", true);
        return HolderTestSupport.open(Fragment_WebViewLogin_MG2.class, extras).get();
    }

    /**
     * Calls the client the fragment installed on its web view. A true result means the client took
     * the URL itself instead of letting the web view load it.
     */
    private boolean redirect(Activity activity, String url)
    {
        WebView webView = activity.findViewById(R.id.webView);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void theLoginPagesSuccessRedirectLogsInAndCloses()
    {
        Activity activity = open();
        // URL-safe Base64 without line breaks keeps the JSON within one path segment after
        // "success/".
        String payload = Base64.encodeToString("{\"token\":\"t1\",\"user\":\"ann\",\"expiry\":0}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        assertTrue(redirect(activity, "sollario://success/" + payload));

        assertTrue(MustacheApplication.getInstance().getSharedPreferences("subscriptionservice_MG2", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false));
        assertTrue(activity.isFinishing());
        // RESULT_OK is what the caller receives on a successful login; the third test passes it on
        // to the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRedirectWithoutTokenStaysOnTheLoginPage()
    {
        Activity activity = open();
        // The payload has a user but no token field.
        String payload = Base64.encodeToString("{\"user\":\"ann\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        // The redirect is still taken by the client even though the login is refused.
        assertTrue(redirect(activity, "sollario://success/" + payload));

        assertFalse(MustacheApplication.getInstance().getSharedPreferences("subscriptionservice_MG2", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false));
        assertFalse(activity.isFinishing());
        // A refused payload shows the unknown-connection-error string and leaves the page open.
        assertEquals(activity.getString(R.string.connection_error_unknown), ShadowToast.getTextOfLatestToast());
    }

    /** The MG2 build (web login, no payments, config module MG2): the reader gate's web page logs the sample reader in and the reader opens. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theMG2VariantLogsInThroughItsWebPage() throws Exception
    {
        // The shared content is copied, then its module list is replaced with a single MG2 module
        // that unlocks "reader".
        File content = WebContentTest.copyOf(AppStart.CONTENT, Files.createTempDirectory("content").toFile());
        Path appJson = new File(content, "config/app.json").toPath();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(appJson), "UTF-8"));
        json.getJSONObject("Subscriptions").put("modules", new JSONArray("[{\"type\":\"MG2\",\"unlocks\":[\"reader\"]}]"));
        Files.write(appJson, json.toString().getBytes("UTF-8"));
        mStart = AppStart.serve(content);
        // The main screen once its header holds its items.
        Activity main = mStart.launch(120_000, a -> a instanceof MixedMainActivity && a.findViewById(R.id.toolbar_right) != null
                && ((ViewGroup) a.findViewById(R.id.toolbar_right)).getChildCount() > 2);
        assertNotNull("the start reached no main screen", main);
        MustacheApplication app = MustacheApplication.getInstance();
        // These flags are set after the start, so the gate tapped below takes the MG2 path
        // whatever the start chose.
        app.mUsesSollaRioCustom = false;
        app.mUsesPayments = false;
        app.mUsesMG2 = true;

        ((ViewGroup) main.findViewById(R.id.toolbar_right)).getChildAt(2).performClick();
        Activity login = mStart.follow(15_000, a -> Fragment_WebViewLogin_MG2.class.getName().equals(a.getIntent().getStringExtra("loadThisFragment")));
        assertNotNull("the gate opened no MG2 login", login);
        WebView webView = login.findViewById(R.id.webView);
        // the page's form sent with the sample reader, as the web view does; its answer's address goes to the fragment
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the answer's Location header can be read and passed on.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        // A form-encoded body in which "@" is sent as %40.
        form.getOutputStream().write("username=reader%40example.com&password=sample-pass".getBytes("UTF-8"));
        assertTrue(redirect(login, form.getHeaderField("Location")));

        assertTrue(app.mSubscriptionsHelper.canAccessReader());
        // Hands the login activity's result code to the main screen, which then goes on to open
        // the reader.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        assertNotNull("the reader did not open after the login", mStart.follow(15_000, a -> a.getClass().getPackage().getName().endsWith(".activity.reader")));
    }
}
