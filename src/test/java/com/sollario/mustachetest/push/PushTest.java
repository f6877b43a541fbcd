package com.sollario.mustachetest.push;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.fragment.Fragment_DeepLink;
import com.sollario.pushsuite.InfinityPushSuiteSDK;
import com.sollario.pushsuite.receiver.GenericReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    /** The opt-in answered yes registers the device at the push server; a push received on screen opens its article. */
    @Test
    public void anOptedInDeviceIsRegisteredAndAPushOpensItsArticle() throws Exception {
        mStart = new AppStart();
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull("the start reached no main screen", main);
        mStart.passStartQuestions();
        assertTrue(InfinityPushSuiteSDK.checkUserPreference(main));
        assertTrue("the device was not registered", AppStart.waitFor(() -> mStart.mServer.mPosts.stream().anyMatch(p -> p.startsWith("/push/register ")
                && p.contains("appid=mustachetest") && p.contains("key=push-key-1001")), 10_000));

        String link = "http://127.0.0.1:8765/pages/article.html?id=a101";
        Intent push = new Intent(GenericReceiver.ACTION_RECEIVE).setPackage(main.getPackageName())
                .putExtra("message", "Harbour bridge reopens").putExtra("deepLink", link);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        Activity opened = mStart.follow(a -> a != main && a.getIntent().getStringExtra("loadThisFragment") != null
                && a.getIntent().getStringExtra("loadThisFragment").equals(Fragment_DeepLink.class.getName()), 10_000);
        assertNotNull("the push opened nothing", opened);
        assertEquals("Harbour bridge reopens", opened.getIntent().getStringExtra("fragmentTitle"));
        Fragment_DeepLink page = AppStart.findFragment(((androidx.fragment.app.FragmentActivity) opened).getSupportFragmentManager(), Fragment_DeepLink.class);
        assertNotNull(page);
        WebView web = findWebView(page.getView());
        assertTrue("the article was not loaded", AppStart.waitFor(() -> link.equals(shadowOf(web).getLastLoadedUrl()), 5000));
    }

    static WebView findWebView(android.view.View v) {
        if (v instanceof WebView)
            return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        return null;
    }
}
