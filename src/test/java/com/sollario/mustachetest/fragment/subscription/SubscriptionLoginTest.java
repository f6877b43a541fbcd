/*
 * Walks the e-paper gate end to end: launch, tap the header item, reach the login screen, then try
 * a wrong password, a lapsed account and a valid one. After that it opens the reader and logs out
 * from the drawer. loginScreen finds whichever activity shows the login button. logIn fills the
 * fields and taps, resetting the recorded toasts first so each check sees only the message from
 * that attempt.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubscriptionLoginTest {

    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    /**
     * The same button id is on the logout screen, so this helper finds both the login and the
     * logout screens.
     */
    Activity loginScreen() throws Exception {
        Activity login = mStart.follow(a -> a.findViewById(R.id.subscriptionsLogin_loginButton) != null, 15_000);
        assertNotNull("no login screen", login);
        return login;
    }

    void logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.subscriptionsLogin_username)).setText(user);
        ((EditText) login.findViewById(R.id.subscriptionsLogin_password)).setText(password);
        // Cleared before the tap so that a toast left from the previous attempt cannot satisfy the
        // next wait.
        ShadowToast.reset();
        login.findViewById(R.id.subscriptionsLogin_loginButton).performClick();
    }

    /** The e-paper's access gate asks for a login; a wrong password and a lapsed subscription are refused, a subscriber gets in and can log out. */
    @Test
    public void theReaderGateLetsOnlyASubscriberIn() throws Exception {
        mStart = new AppStart();
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull("the start reached no main screen", main);
        mStart.passStartQuestions();
        MustacheApplication app = MustacheApplication.getInstance();
        // A fresh start has no login, so reader access is closed.
        assertFalse(app.mSubscriptionsHelper.canAccessReader());

        ViewGroup right = main.findViewById(R.id.toolbar_right);
        right.getChildAt(2).performClick();
        Activity login = loginScreen();

        logIn(login, "reader@example.com", "wrong");
        assertTrue(AppStart.waitFor(() -> app.getString(R.string.subscriptions_badUserPass).equals(ShadowToast.getTextOfLatestToast()), 10_000));
        logIn(login, "lapsed@example.com", "lapsed-pass");
        assertTrue(AppStart.waitFor(() -> app.getString(R.string.subscriptions_noSubscription).equals(ShadowToast.getTextOfLatestToast()), 10_000));
        // Both refused attempts must leave the login screen open.
        assertFalse(login.isFinishing());
        assertFalse(app.mSubscriptionsHelper.canAccessReader());

        logIn(login, "reader@example.com", "sample-pass");
        assertTrue("the login screen stayed", AppStart.waitFor(login::isFinishing, 10_000));
        assertTrue(app.mSubscriptionsHelper.canAccessReader());
        // Accepts either a recorded post to the login path that carries the password, or any
        // request to the login path.
        assertTrue(mStart.mServer.mPosts.stream().anyMatch(p -> p.contains("/sollario/login") && p.contains("sample-pass")) ||
                mStart.mServer.mRequests.stream().anyMatch(p -> p.contains("/sollario/login")));
        assertNotNull("the reader did not open after the login",
                mStart.follow(a -> a.getClass().getPackage().getName().endsWith(".activity.reader"), 15_000));

        // the drawer's Subscriptions item shows the login screen as a logout; the confirmed logout closes the gate again
        app.showSubscriptions(main);
        Activity logout = loginScreen();
        logout.findViewById(R.id.subscriptionsLogin_loginButton).performClick();
        // Used here only as a wait: the result is ignored and the wait ends once the app reports
        // itself logged out.
        mStart.follow(a -> !app.isLoggedIn(), 10_000);
        assertFalse(app.mSubscriptionsHelper.canAccessReader());
        // The logout request can arrive after the screen change, so it is polled for.
        assertTrue(AppStart.waitFor(() -> mStart.mServer.mRequests.stream().anyMatch(p -> p.contains("/sollario/logout")), 10_000));
    }
}
