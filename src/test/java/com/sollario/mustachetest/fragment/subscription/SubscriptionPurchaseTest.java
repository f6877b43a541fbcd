/*
 * Turns on the terms popup in a copied app.json. It then checks that the start waits on the terms
 * dialog, that the dialog's terms button opens the terms page, and that continuing stores the
 * acceptance. Next it goes from the login screen's subscribe button to the purchase list and taps
 * the first row's purchase button. It expects a toast, with the purchase screen still open and
 * neither reader access nor a login.
 */
package com.sollario.mustachetest.fragment.subscription;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubscriptionPurchaseTest {

    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    /**
     * With the terms popup on, the start waits for the terms to be accepted (the terms open from it); then the purchase
     * screen behind the login lists the store's subscriptions, and a purchase the store leaves unpaid unlocks nothing.
     */
    @Test
    public void theTermsAreAcceptedAndAnUnpaidPurchaseUnlocksNothing() throws Exception {
        // Only the copy is edited, so other tests keep the original config.
        File content = AppStart.copyOfContent(Files.createTempDirectory("content").toFile());
        File appJson = new File(content, "config/app.json");
        // Parses the whole file and sets Settings.TermsPopUp to "Yes"; every other key is written
        // back unchanged.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8));
        config.getJSONObject("Settings").put("TermsPopUp", "Yes");
        Files.write(appJson.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        mStart = new AppStart(content);
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull("the start reached no main screen", main);
        // The terms dialog is recognised by its continue button, because other dialogs can be the
        // latest one.
        assertTrue("no terms popup", AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_terms_continueButton) != null, 20_000));
        Dialog terms = ShadowDialog.getLatestDialog();
        // the start goes no further until the terms are accepted
        AppStart.waitFor(() -> false, 1000);
        // String.valueOf turns a missing extra into "null", so endsWith never meets a null value.
        assertFalse(mStart.mActivities.stream().anyMatch(a -> String.valueOf(a.getIntent().getStringExtra("loadThisFragment")).endsWith("Fragment_DataCaptureForm")));
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.dialog_terms_termsButton).performClick();
        // Runs pending main-thread work so that the started intent is recorded before it is read.
        AppStart.idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the terms did not open", opened);
        // A chooser is unwrapped to the intent it carries; any other intent is used as it is.
        Intent inner = Intent.ACTION_CHOOSER.equals(opened.getAction()) ? opened.getParcelableExtra(Intent.EXTRA_INTENT) : opened;
        // The page may be named in the data or in an extra, so both are joined into one string and
        // searched.
        String shown = String.valueOf(inner.getData()) + inner.getExtras();
        assertTrue(shown, shown.contains("pages/terms.html"));
        terms.findViewById(R.id.dialog_terms_continueButton).performClick();
        assertFalse(terms.isShowing());
        // Acceptance is kept under "acceptedTermsAndConditions" in "userPreferences".
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getBoolean("acceptedTermsAndConditions", false));
        mStart.passStartQuestions();

        MustacheApplication app = MustacheApplication.getInstance();
        ViewGroup right = main.findViewById(R.id.toolbar_right);
        right.getChildAt(2).performClick();
        Activity login = mStart.follow(a -> a.findViewById(R.id.subscriptionsLogin_subscribeButton) != null, 15_000);
        assertNotNull("no login screen", login);
        login.findViewById(R.id.subscriptionsLogin_subscribeButton).performClick();
        // The list fills only after the offers load, so the wait lasts until its first row has a
        // purchase button.
        Activity purchase = mStart.follow(a -> a.findViewById(R.id.login_subscriptions_list) != null
                && ((LinearLayout) a.findViewById(R.id.login_subscriptions_list)).getChildCount() > 0
                && ((ViewGroup) a.findViewById(R.id.login_subscriptions_list)).getChildAt(0).findViewById(R.id.rowPurchaseButton) != null, 20_000);
        assertNotNull("the purchase screen listed no subscription", purchase);
        // Cleared so that only a toast from this purchase tap can pass the next check.
        ShadowToast.reset();
        ((ViewGroup) purchase.findViewById(R.id.login_subscriptions_list)).getChildAt(0).findViewById(R.id.rowPurchaseButton).performClick();
        // Any toast counts as the store's refusal; its wording is not checked.
        assertTrue("the store's refusal was not shown", AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertFalse("an unpaid purchase closed the purchase screen", purchase.isFinishing());
        assertFalse(app.mSubscriptionsHelper.canAccessReader());
        assertFalse(app.isLoggedIn());
    }
}
