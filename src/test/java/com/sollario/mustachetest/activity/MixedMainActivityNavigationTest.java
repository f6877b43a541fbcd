/*
 * Robolectric tests of the main screen's drawer menu and header, built from a copy of the sample
 * config. startWithFullMenu adds four drawer actions and two header items before launching, then
 * answers the start questions. Each item is tapped through mStart.tap, which returns a string
 * naming what the tap reached: an activity and its fragment, a dialog, or a chooser or plain
 * intent. The first two tests compare these strings with the expected ones. The third test logs in
 * through Subscriptions and logs out through the drawer's Log out item.
 */
package com.sollario.mustachetest.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer menu and the header of the main screen, filled from the config the stand-in server sends: a tap on each
 * item reaches the screen or intent MixedNavigationHelper / MixedMainActivity route its action to; each header item shows its image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MixedMainActivityNavigationTest {

    /**
     * Holds each test's copied content. JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    /** The sample config, with the drawer actions and header items it lacks added. */
    MixedMainActivity startWithFullMenu() throws Exception {
        File content = AppStart.copyOfContent(mFolder.newFolder("content"));
        File appJson = new File(content, "config/app.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8));
        // The new drawer items go into the items list of the first tab under Menu. The header
        // items go into the right-hand items of the first header.
        JSONArray items = config.getJSONObject("Menu").getJSONObject("tabs").getJSONArray("content").getJSONObject(0).getJSONArray("items");
        items.put(new JSONObject("{\"type\":\"normal\",\"text\":\"Share app\",\"action\":\"share\"}"));
        items.put(new JSONObject("{\"type\":\"normal\",\"text\":\"Bookmarks\",\"action\":\"bookmarks\"}"));
        items.put(new JSONObject("{\"type\":\"normal\",\"text\":\"Magazines\",\"action\":\"supplementsvulcan\"}"));
        items.put(new JSONObject("{\"type\":\"normal\",\"text\":\"Other app\",\"action\":\"openapp\",\"meta3\":\"com.example.other\"}"));
        JSONArray right = config.getJSONArray("Headers").getJSONObject(0).getJSONObject("right").getJSONArray("items");
        right.put(new JSONObject("{\"type\":\"normal\",\"action\":\"openurl\",\"image\":\"drawable://ic_refresh\",\"text\":\"http://127.0.0.1:8765/pages/website.html\"}"));
        right.put(new JSONObject("{\"type\":\"customText\",\"image\":\"drawable://ic_open_reader\"}"));
        Files.write(appJson.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        mStart = new AppStart(content);
        // Launches the main screen and waits up to 120 s for it.
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull("the start reached no main screen", main);
        // Answers the dialogs shown at the start, so that later taps reach the drawer and header.
        mStart.passStartQuestions();
        return main;
    }

    /**
     * Searches every adapter position for the row whose text equals the given text. It throws an
     * AssertionError if none matches.
     */
    View drawerItem(MixedMainActivity main, String text) {
        RecyclerView list = main.findViewById(R.id.dynamicmenu_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // After each scroll the list is measured and laid out at a fixed 600 by 1200 size so
            // that it binds the row for position i. Without this, findViewHolderForAdapterPosition
            // returns null for rows not yet laid out, and the item would be missed.
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 1200);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text.equals(((TextView) holder.itemView.findViewById(R.id.dynamicmenu_item_text)).getText().toString()))
                return holder.itemView;
        }
        throw new AssertionError("no drawer item " + text);
    }

    @Test
    public void eachDrawerItemReachesTheScreenItsActionNames() throws Exception {
        MixedMainActivity main = startWithFullMenu();

        // the "sections" item lists the sections; a tap shows that section's page
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The sections item lists each section. Sport leads to pager page 1 and News back to page
        // 0, each tap allowing 500 ms.
        mStart.tap(drawerItem(main, "Sport"), 500);
        assertEquals(1, pager.getCurrentItem());
        mStart.tap(drawerItem(main, "News"), 500);
        assertEquals(0, pager.getCurrentItem());

        // A LinkedHashMap keeps insertion order, so the items are tapped in this order and both
        // maps print their entries in the same sequence.
        Map<String, String> expected = new LinkedHashMap<>();
        // no reader access yet: the e-paper's access gate asks for a login
        expected.put("E-paper", "Activity_Mixed_FragmentHolderPro/Fragment_SubscriptionLogin_SollaRioCustom_WithSubs");
        expected.put("Archive", "Activity_Mixed_FragmentHolderPro/Fragment_Mixed_EditionArchivePro");
        expected.put("Downloads", "Activity_Mixed_ReaderSavedEditionsPro");
        expected.put("Supplements", "Activity_Mixed_FragmentHolderPro/Fragment_SubscriptionLogin_SollaRioCustom_WithSubs");
        expected.put("Favourites", "Activity_Mixed_Bookmarked");
        expected.put("Search", "Activity_Search_Articles");
        expected.put("Reader search", "Activity_Mixed_FragmentHolderPro/Fragment_Mixed_SearchContainerPro");
        expected.put("Weather Weather", "Activity_Mixed_FragmentHolderPro/Fragment_WebView");
        expected.put("Zones", "dialog Choose your edition|");
        expected.put("RSS", "Activity_Mixed_FragmentHolderPro/Fragment_RssList");
        expected.put("About", "Activity_Mixed_FragmentHolderPro/Fragment_WebViewStaticContent");
        expected.put("Website", "chooser android.intent.action.VIEW http://127.0.0.1:8765/pages/website.html");
        expected.put("Subscriptions", "Activity_Mixed_FragmentHolderPro/Fragment_SubscriptionLogin_SollaRioCustom_WithSubs");
        expected.put("Feedback", "chooser android.intent.action.SEND");
        expected.put("Settings", "Activity_Mixed_Settings");
        expected.put("Share app", "chooser android.intent.action.SEND");
        expected.put("Bookmarks", "Activity_Mixed_ReaderBookmarked");
        expected.put("Magazines", "Activity_Mixed_FragmentHolderPro/Fragment_SupplementsContainer_Vulcan_Phone");
        expected.put("Other app", "android.intent.action.VIEW market://details?id=com.example.other");
        Map<String, String> reached = new LinkedHashMap<>();
        for (String text : expected.keySet())
            reached.put(text, mStart.tap(drawerItem(main, text), 15_000));
        // The maps are compared as text with one entry per line, so a failure shows every item's
        // expected and reached result side by side.
        assertEquals(expected.toString().replace(", ", "\n"), reached.toString().replace(", ", "\n"));
    }

    @Test
    public void eachHeaderItemReachesItsScreen() throws Exception {
        MixedMainActivity main = startWithFullMenu();
        ViewGroup right = main.findViewById(R.id.toolbar_right);
        // the custom item with an image and no children shows that image once
        assertEquals(5, right.getChildCount());
        // each item shows the image its config names (the sample's e-paper item among them)
        for (int i = 0; i < right.getChildCount(); i++)
            assertNotNull("header item " + i + " shows no image", ((android.widget.ImageView) right.getChildAt(i)).getDrawable());

        // The request count is taken before the tap, so the sublist below holds only requests made
        // after it.
        int requests = mStart.mServer.mRequests.size();
        // The refresh item shows a dialog rather than a screen. Within 5 s, one of the requests
        // made afterwards must ask for the last-updated feed.
        assertEquals("dialog |Refreshing content…", mStart.tap(right.getChildAt(0), 1000));
        assertTrue("refresh did not ask whether the sections changed: " + mStart.mServer.mRequests.subList(requests, mStart.mServer.mRequests.size()),
                AppStart.waitFor(() -> mStart.mServer.mRequests.subList(requests, mStart.mServer.mRequests.size()).stream().anyMatch(r -> r.contains("/feeds/lastupdated")), 5000));
        // The remaining header items are tapped by position. Items 1 and 2 open fragment screens;
        // item 3 is the added openurl item, which gives a VIEW chooser.
        assertEquals("Activity_Mixed_FragmentHolderPro/Fragment_Ratings", mStart.tap(right.getChildAt(1), 5000));
        assertEquals("Activity_Mixed_FragmentHolderPro/Fragment_SubscriptionLogin_SollaRioCustom_WithSubs", mStart.tap(right.getChildAt(2), 15_000));
        assertEquals("chooser android.intent.action.VIEW http://127.0.0.1:8765/pages/website.html", mStart.tap(right.getChildAt(3), 5000));
    }

    /** Logged in through the drawer's Subscriptions screen, the drawer shows Log out; confirmed, the user is logged out. */
    @Test
    public void logOutFromTheDrawerAfterALogin() throws Exception {
        // Uses the unedited sample content, since the login needs no extra menu items.
        mStart = new AppStart();
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull(main);
        mStart.passStartQuestions();
        com.sollario.mustachetest.MustacheApplication app = com.sollario.mustachetest.MustacheApplication.getInstance();

        drawerItem(main, "Subscriptions").performClick();
        // A one-element array lets the polled lambda keep the intent that the Subscriptions tap
        // started. mStart.open then starts that intent as an activity.
        Intent[] started = new Intent[1];
        AppStart.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        Activity login = mStart.open(started[0]);
        ((TextView) login.findViewById(R.id.subscriptionsLogin_username)).setText("reader@example.com");
        ((TextView) login.findViewById(R.id.subscriptionsLogin_password)).setText("sample-pass");
        android.widget.CheckBox privacy = login.findViewById(R.id.subscriptionsLogin_accept_privacy);
        // The privacy box is ticked only when the layout has it and it is shown.
        if (privacy != null && privacy.isShown())
            privacy.setChecked(true);
        login.findViewById(R.id.subscriptionsLogin_loginButton).performClick();
        // hasLogin returns "noLogin" while no one is logged in, so any other value means the login
        // succeeded.
        assertTrue("no login", AppStart.waitFor(() -> !"noLogin".equals(app.mSubscriptionsHelper.hasLogin()), 10_000));
        // The login screen is waited on until it finishes. Its result is delivered and the main
        // screen resumed before the drawer is searched for Log out.
        mStart.follow(a -> login.isFinishing(), 5000);
        mStart.deliverResults();
        mStart.comeBackTo(main);
        // The condition never holds, so this call only waits out its 500 ms.
        AppStart.waitFor(() -> false, 500);

        // The latest dialog is recorded first, so the wait below detects the new confirmation
        // dialog rather than an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        drawerItem(main, "Log out").performClick();
        assertTrue(AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != before, 3000));
        // android.R.id.button1 is the dialog's positive button, which confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue("still logged in", AppStart.waitFor(() -> "noLogin".equals(app.mSubscriptionsHelper.hasLogin()), 10_000));
    }
}
