/*
 * Push tests: registration after opt-in, a push on screen opening the deep-link fragment, a push
 * with no screen shown becoming a notification whose intent starts the app on the article, and a
 * native-article link opening the related-article screen. The first two tests use one AppStart.
 * The third uses the AppStart class from the activity package, held in mProxied. tearDown stops
 * whichever of the two a test started. findWebView searches a fragment's views depth-first for the
 * page's web view.
 */
package com.sollario.mustachetest.push;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_RelatedArticle;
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
    /**
     * A different AppStart class with the same simple name, hence the full name.
     */
    com.sollario.mustachetest.activity.AppStart mProxied;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
        if (mProxied != null)
            mProxied.stop();
    }

    /** The opt-in answered yes registers the device at the push server; a push received on screen opens its article. */
    @Test
    public void anOptedInDeviceIsRegisteredAndAPushOpensItsArticle() throws Exception {
        mStart = new AppStart();
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull("the start reached no main screen", main);
        mStart.passStartQuestions();
        // The stored opt-in reads true once the start questions are passed.
        assertTrue(InfinityPushSuiteSDK.checkUserPreference(main));
        // A recorded post must begin with the register path followed by a space and contain both
        // the app id and the key.
        assertTrue("the device was not registered", AppStart.waitFor(() -> mStart.mServer.mPosts.stream().anyMatch(p -> p.startsWith("/push/register ")
                && p.contains("appid=mustachetest") && p.contains("key=push-key-1001")), 10_000));

        String link = "http://127.0.0.1:8765/pages/article.html?id=a101";
        // setPackage limits the broadcast to this app's package.
        Intent push = new Intent(GenericReceiver.ACTION_RECEIVE).setPackage(main.getPackageName())
                .putExtra("message", "Harbour bridge reopens").putExtra("deepLink", link);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Matches a new activity whose fragment extra names Fragment_DeepLink; the null check
        // comes before equals.
        Activity opened = mStart.follow(a -> a != main && a.getIntent().getStringExtra("loadThisFragment") != null
                && a.getIntent().getStringExtra("loadThisFragment").equals(Fragment_DeepLink.class.getName()), 10_000);
        assertNotNull("the push opened nothing", opened);
        // The push's message becomes the screen's title extra.
        assertEquals("Harbour bridge reopens", opened.getIntent().getStringExtra("fragmentTitle"));
        Fragment_DeepLink page = AppStart.findFragment(((androidx.fragment.app.FragmentActivity) opened).getSupportFragmentManager(), Fragment_DeepLink.class);
        assertNotNull(page);
        WebView web = findWebView(page.getView());
        // The web view can load after the screen opens, so its last loaded URL is polled.
        assertTrue("the article was not loaded", AppStart.waitFor(() -> link.equals(shadowOf(web).getLastLoadedUrl()), 5000));
    }

    /** A push received while the app is not on screen is a notification; opening it starts the app, which opens the article. */
    @Test
    public void aPushNotificationStartsTheAppOnItsArticle() throws Exception {
        mStart = new AppStart();
        android.content.Context app = RuntimeEnvironment.getApplication();
        String link = "http://127.0.0.1:8765/pages/article.html?id=a101";
        // this application's activity tracker (not one an earlier test's application left behind): no screen is shown yet
        com.sollario.pushsuite.component.Foreground.init(RuntimeEnvironment.getApplication());
        // With no screen tracked as shown, the push has to end up as a notification and not as an
        // opened screen.
        app.sendBroadcast(new Intent(GenericReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("message", "Harbour bridge reopens").putExtra("deepLink", link));
        // Runs the receiver and any work it posts before the notifications are counted.
        AppStart.idle();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        android.app.Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The intent saved in the notification's PendingIntent is the one a tap would start.
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        // Grants every permission the package requests before the app is started from that intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        mStart.open(launch);
        assertNotNull("the start reached no main screen", mStart.follow(a -> a instanceof MixedMainActivity, 120_000));
        mStart.passStartQuestions();
        Activity opened = mStart.follow(a -> Fragment_DeepLink.class.getName().equals(a.getIntent().getStringExtra("loadThisFragment")), 10_000);
        assertNotNull("the push's article did not open", opened);
        // The push's link reaches the deep-link screen as its "url" extra.
        assertEquals(link, opened.getIntent().getStringExtra("url"));
    }

    /** A push whose link names a native article (get_article_by_key.aspx) opens that article's text. */
    @Test
    public void aPushForANativeArticleOpensItsText() throws Exception {
        mProxied = com.sollario.mustachetest.activity.AppStart.serve(com.sollario.mustachetest.activity.AppStart.CONTENT);
        Activity main = mProxied.launch(120_000, a -> a instanceof MixedMainActivity);
        assertNotNull("the start reached no main screen", main);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GenericReceiver.ACTION_RECEIVE).setPackage(main.getPackageName())
                .putExtra("message", "Budget agreed").putExtra("deepLink", "http://127.0.0.1:8765/get_article_by_key.aspx?key=a102"));
        // Waits for the related-article screen to show a rendered page that contains the article's
        // text.
        assertNotNull("the article's text did not open", mProxied.follow(10_000, a -> a instanceof Activity_Mixed_RelatedArticle
                && com.sollario.mustachetest.activity.AppStart.renderedPage(((Activity_Mixed_RelatedArticle) a).getSupportFragmentManager(),
                "The council agreed its budget") != null));
    }

    /**
     * Returns the view itself if it is a WebView, otherwise the first one found among its children
     * in index order, searching depth-first. Returns null for a null view or a tree without a
     * WebView.
     */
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
