/*
 * With the store products file deleted from a copy of the content, tapping the header's e-paper
 * item must open the screen that hosts the custom login fragment. The test copies the content to a
 * temporary folder, deletes that file, starts from the copy and follows the activities until a new
 * one carries a "loadThisFragment" extra.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.view.ViewGroup;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The e-paper's access gate opens the login screen the config's subscription modules select. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginScreenChoiceTest {

    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    /** Without store products the account service's own login screen opens (with them, the one with the store's offers). */
    @Test
    public void withoutStoreProductsTheAccountLoginScreenOpens() throws Exception {
        // Working on a temporary copy leaves the shared content intact for other tests.
        File content = AppStart.copyOfContent(Files.createTempDirectory("content").toFile());
        Files.delete(new File(content, "products/google.json").toPath());
        mStart = new AppStart(content);
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull("the start reached no main screen", main);
        mStart.passStartQuestions();
        ViewGroup right = main.findViewById(R.id.toolbar_right);
        right.getChildAt(2).performClick();
        // The main screen itself is excluded. The gate's screen is recognised by the fragment-name
        // extra it is started with.
        Activity login = mStart.follow(a -> a != main && a.getIntent().getStringExtra("loadThisFragment") != null, 15_000);
        assertNotNull("the gate opened no screen", login);
        assertEquals(Fragment_SubScriptionLogin_SollaRioCustom.class.getName(), login.getIntent().getStringExtra("loadThisFragment"));
        // The login button being found shows that the fragment's layout was actually inflated.
        assertNotNull(login.findViewById(R.id.subscriptionsLogin_loginButton));
    }
}
