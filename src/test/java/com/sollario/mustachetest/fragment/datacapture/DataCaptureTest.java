/*
 * Fills in and sends the app's data capture forms against the served content: the form the main
 * screen opens at the start, and the data capture plus form that registers a user. The tests find
 * the form's activity by the fragment class named in its loadThisFragment extra. They type into
 * fields found by walking the view tree, press Send, and then read what the server received from
 * its list of posts. Each test ends by waiting for the form's activity to finish and checking the
 * thank-you toast.
 */
package com.sollario.mustachetest.fragment.datacapture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.activity.MixedMainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sollario.mustachetest.MustacheApplication;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class DataCaptureTest {

    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    /**
     * Depth-first search for the first EditText whose hint matches; String.valueOf turns a missing
     * hint into the string "null", so a field without a hint never throws.
     */
    static EditText field(View v, String hint) {
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())))
            return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = field(((ViewGroup) v).getChildAt(i), hint);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Returns the FieldValue of the formFields entry whose FieldID matches, or null when no entry
     * has that id.
     */
    static String value(JSONObject form, String id) throws Exception {
        JSONArray fields = form.getJSONArray("formFields");
        for (int i = 0; i < fields.length(); i++)
            if (id.equals(fields.getJSONObject(i).getString("FieldID")))
                return fields.getJSONObject(i).getString("FieldValue");
        return null;
    }

    /** The form the main screen opens at the start is filled in and sent; the server gets it and the form thanks and closes. */
    @Test
    public void theStartFormIsSentToTheConfiguredTarget() throws Exception {
        mStart = new AppStart();
        assertNotNull(mStart.launch(MixedMainActivity.class, 120_000));
        // String.valueOf keeps the check from throwing on screens that carry no loadThisFragment
        // extra.
        Activity form = mStart.follow(a -> String.valueOf(a.getIntent().getStringExtra("loadThisFragment")).endsWith(".Fragment_DataCaptureForm"), 20_000);
        assertNotNull("no data capture form", form);
        View root = form.getWindow().getDecorView();

        // a required field left empty: nothing is sent
        AppStart.findExactText(root, "Send").performClick();
        // A condition that never holds, so this only pauses to give a wrongly sent form time to
        // reach the server.
        AppStart.waitFor(() -> false, 300);
        assertTrue(mStart.mServer.mPosts.stream().noneMatch(p -> p.startsWith("/datacapture")));

        field(root, "Your name").setText("Ann");
        field(root, "you@example.com").setText("ann@example.com");
        AppStart.findExactText(root, "Send").performClick();
        assertTrue("the form was not sent", AppStart.waitFor(() -> mStart.mServer.mPosts.stream().anyMatch(p -> p.startsWith("/datacapture ")), 10_000));
        // Each recorded post starts with its path and a space. The datacapture path plus that
        // space is 13 characters, so substring(13) leaves the JSON body.
        JSONObject sent = new JSONObject(mStart.mServer.mPosts.stream().filter(p -> p.startsWith("/datacapture ")).findFirst().get().substring(13));
        assertEquals("Ann", value(sent, "name"));
        assertEquals("ann@example.com", value(sent, "email"));
        // The region was not typed in, so this value comes from the form itself.
        assertEquals("north", value(sent, "region"));
        assertTrue("the form stayed open", AppStart.waitFor(form::isFinishing, 10_000));
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for the first EditText that is shown, so hidden fields in the form are
     * passed over.
     */
    static EditText firstField(View v) {
        if (v instanceof EditText && v.isShown())
            return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** With registration after payment on, the app's gate shows the data capture plus form, which registers the user at the subscription server. */
    @Test
    public void theDataCapturePlusFormRegistersTheUser() throws Exception {
        File content = AppStart.copyOfContent(Files.createTempDirectory("content").toFile());
        File appJson = new File(content, "config/app.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8));
        // Turned on in a copied config before the start, so the change never touches the sample
        // content.
        config.getJSONObject("Subscriptions").put("registerAfterPayment", true);
        Files.write(appJson.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        mStart = new AppStart(content);
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull(main);
        mStart.passStartQuestions();
        MustacheApplication app = MustacheApplication.getInstance();

        // what a paid purchase runs (Fragment_SubscriptionPurchase): nobody is logged in, so the form shows
        assertFalse(app.checkDataCapturePlus(main));
        Activity form = mStart.follow(a -> String.valueOf(a.getIntent().getStringExtra("loadThisFragment")).endsWith(".Fragment_DataCapturePlus")
                && firstField(a.getWindow().getDecorView()) != null, 20_000);
        assertNotNull("no data capture plus form", form);
        View root = form.getWindow().getDecorView();
        firstField(root).setText("new@example.com");
        AppStart.findExactText(root, "Send").performClick();
        assertTrue("the user was not registered", AppStart.waitFor(() -> mStart.mServer.mPosts.stream().anyMatch(p -> p.contains("/sollario/register")
                && p.contains("new%40example.com") && p.contains("interest=news")), 10_000));
        assertTrue("the form stayed open", AppStart.waitFor(form::isFinishing, 10_000));
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
    }
}
