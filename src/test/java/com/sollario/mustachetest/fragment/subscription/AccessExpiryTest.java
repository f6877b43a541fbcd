/*
 * Checks that a kept login whose expiry lies in the past is sent to the server's login path again
 * when the header's e-paper item is tapped. The helper seeds the subscription preferences,
 * launches the app through AppStart, passes the start questions, taps the item and then looks for
 * a reader screen. The two tests differ only in the account passed: one expects the reader and the
 * other expects none.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A kept login whose access time has run out is checked again at the server before the reader opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccessExpiryTest {

    /**
     * Set by the helper and stopped in tearDown, so a failed test still shuts the start down.
     */
    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    /** Starts with a kept, expired login of the user and taps the header's e-paper item; returns the reader screen reached, if any. */
    Activity ePaperWithExpiredLogin(String user, String password) throws Exception {
        // Writes an expired session straight into the subscription preference file, with expiry
        // one day (86,400,000 ms) before now. commit() writes synchronously, so the launch that
        // follows sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("subscriptionservice_SollaRio", Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", true).putString("user", user).putString("password", password).putString("token", "old")
                .putLong("expiry", System.currentTimeMillis() - 86_400_000L).commit();
        mStart = new AppStart();
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull("the start reached no main screen", main);
        mStart.passStartQuestions();
        // The request count is taken before the tap, so only requests caused by the tap are
        // searched below.
        int requests = mStart.mServer.mRequests.size();
        ((ViewGroup) main.findViewById(R.id.toolbar_right)).getChildAt(2).performClick();
        // Yields null when no activity from a package ending in ".activity.reader" shows within 8
        // seconds, which the lapsed case expects.
        Activity reader = mStart.follow(a -> a.getClass().getPackage().getName().endsWith(".activity.reader"), 8_000);
        assertTrue("the login was not checked again", mStart.mServer.mRequests.subList(requests, mStart.mServer.mRequests.size()).stream()
                .anyMatch(r -> r.contains("/sollario/login")));
        return reader;
    }

    @Test
    public void aRenewedSubscriptionOpensTheReader() throws Exception {
        assertNotNull("the reader did not open", ePaperWithExpiredLogin("reader@example.com", "sample-pass"));
    }

    @Test
    public void aLapsedSubscriptionKeepsTheReaderShut() throws Exception {
        assertNull("the reader opened", ePaperWithExpiredLogin("lapsed@example.com", "lapsed-pass"));
    }
}
