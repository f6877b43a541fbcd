package com.sollario.mustachetest.fragment.datacapture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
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
        Activity form = mStart.follow(a -> String.valueOf(a.getIntent().getStringExtra("loadThisFragment")).endsWith(".Fragment_DataCaptureForm"), 20_000);
        assertNotNull("no data capture form", form);
        View root = form.getWindow().getDecorView();

        // a required field left empty: nothing is sent
        AppStart.findExactText(root, "Send").performClick();
        AppStart.waitFor(() -> false, 300);
        assertTrue(mStart.mServer.mPosts.stream().noneMatch(p -> p.startsWith("/datacapture")));

        field(root, "Your name").setText("Ann");
        field(root, "you@example.com").setText("ann@example.com");
        AppStart.findExactText(root, "Send").performClick();
        assertTrue("the form was not sent", AppStart.waitFor(() -> mStart.mServer.mPosts.stream().anyMatch(p -> p.startsWith("/datacapture ")), 10_000));
        JSONObject sent = new JSONObject(mStart.mServer.mPosts.stream().filter(p -> p.startsWith("/datacapture ")).findFirst().get().substring(13));
        assertEquals("Ann", value(sent, "name"));
        assertEquals("ann@example.com", value(sent, "email"));
        assertEquals("north", value(sent, "region"));
        assertTrue("the form stayed open", AppStart.waitFor(form::isFinishing, 10_000));
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
    }
}
