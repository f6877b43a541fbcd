/*
 * Robolectric screen tests of the settings reached from the main screen's drawer and from the
 * downloads screen. Two helper kinds drive the app. mStart launches the main activity and steps
 * through the start questions. mProxiedStart runs the content server behind a proxy and follows
 * started activities and dialogs to a matching screen. item scrolls a RecyclerView row by row
 * until a row's label starts with the given text. The tests compare each row's label with where a
 * tap leads, with the share text of the push token, and with the fragment each route opens. They
 * also check the device registration on the server as the Notifications switch is toggled.
 */
package com.sollario.mustachetest.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen the drawer opens, filled from the config the server sent: each item reaches its setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Activity_Mixed_SettingsTest {

    /**
     * Used by the first two tests; mProxiedStart, of the activity package's own AppStart, is used
     * by the notifications test.
     */
    AppStart mStart;
    com.sollario.mustachetest.activity.AppStart mProxiedStart;

    @After
    public void tearDown() {
        // Only the helper a test started is stopped. For mProxiedStart this finishes its
        // activities, stops its server and restores the previous proxy selector.
        if (mStart != null)
            mStart.stop();
        if (mProxiedStart != null)
            mProxiedStart.stop();
    }

    static View item(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Each row is scrolled to, then measured and laid out at a fixed 600 by 1200 px, so
            // that its view holder is bound. Without the layout, findViewHolderForAdapterPosition
            // would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 1200);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // startsWith, not equals, lets a label such as "Push token" match a row whose text
            // goes on after it.
            if (holder != null && ((TextView) holder.itemView.findViewById(R.id.dynamicmenu_item_text)).getText().toString().startsWith(text))
                return holder.itemView;
        }
        // An absent item fails the test with its name rather than with a null pointer.
        throw new AssertionError("no settings item " + text);
    }

    @Test
    public void eachSettingsItemReachesItsSetting() throws Exception {
        mStart = new AppStart();
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull(main);
        mStart.passStartQuestions();

        RecyclerView drawer = main.findViewById(R.id.dynamicmenu_list);
        item(drawer, "Settings").performClick();
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda store the intent it polls for, since a captured
        // local must be effectively final.
        AppStart.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        Activity_Mixed_Settings settings = (Activity_Mixed_Settings) mStart.open(started[0]);
        // The condition never holds, so this only lets the settings screen run for the full 500 ms
        // before its list is read.
        AppStart.waitFor(() -> false, 500);
        RecyclerView list = settings.findViewById(R.id.dynamic_menu);

        // the config's items, the injected sections order (before clear cache) and the push token of the opt-in
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Night mode", "Activity_Mixed_FragmentHolderPro/Fragment_Setting_NightMode");
        expected.put("Notifications", "Activity_Mixed_FragmentHolderPro/Fragment_Setting_Notifications");
        expected.put("Sections", "Activity_Mixed_FragmentHolderPro/Fragment_Setting_SectionsZones");
        expected.put("Clear cache", "Activity_Mixed_FragmentHolderPro/Fragment_Setting_ClearCache");
        expected.put("Privacy policy", "Activity_Mixed_FragmentHolderPro/Fragment_WebView");
        expected.put("Send feedback", "chooser android.intent.action.SEND");
        // The version row's expected text is built from the installed versionName, and tapping it
        // is expected to reach nothing.
        expected.put("App version " + settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName, "nothing");
        Map<String, String> reached = new LinkedHashMap<>();
        // Every row but the last is tapped here. The push token row is then checked on its own
        // through its share chooser.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 1200);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            reached.put(((TextView) row.findViewById(R.id.dynamicmenu_item_text)).getText().toString(), mStart.tap(row, 3000));
        }
        // Both maps keep insertion order, so comparing their strings also checks the row order.
        // Splitting entries onto lines makes a failure show one row per line.
        assertEquals(expected.toString().replace(", ", "\n"), reached.toString().replace(", ", "\n"));

        item(list, "Push token").performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Exactly one device is registered, and its stored value must be the text shared after the
        // "Push token: " prefix.
        assertEquals(1, mStart.mServer.mDevices.size());
        assertEquals("Push token: " + mStart.mServer.mDevices.values().iterator().next(), shared);
    }

    /** The downloads screen's menu "Clear editions" opens the settings on the force-delete editions setting. */
    @Test
    public void clearEditionsFromTheDownloadsOpensTheForceDeleteSetting() throws Exception {
        mStart = new AppStart();
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull(main);
        mStart.passStartQuestions();

        item(main.findViewById(R.id.dynamicmenu_list), "Downloads").performClick();
        Intent[] started = new Intent[1];
        AppStart.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        android.app.Activity downloads = mStart.open(started[0]);
        downloads.findViewById(R.id.savedContent_menu).performClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View clearEditions = AppStart.findExactText(menu.getWindow().getDecorView(), "Clear editions");
        assertNotNull(clearEditions);
        ((View) (clearEditions.getTag() instanceof android.view.MenuItem ? clearEditions : clearEditions.getParent())).performClick();
        AppStart.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        // The regex drops everything up to the last dot, leaving the simple class name of the
        // started activity.
        assertEquals("Activity_Mixed_Settings", started[0].getComponent().getShortClassName().replaceAll(".*\\.", ""));
        mStart.open(started[0]);
        AppStart.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        // Opening the settings activity makes it start the fragment holder, and the fragment's
        // class name travels in the loadThisFragment extra.
        assertEquals("com.sollario.mustachetest.fragment.setting.Fragment_Setting_ForceDeleteEditions", started[0].getStringExtra("loadThisFragment"));
    }

    /** The settings' Notifications switch, opened from the drawer of the main screen. */
    Switch notifications() throws Exception {
        // Finishing every screen but the main one makes follow skip the settings and holder
        // screens opened earlier, so a second call opens new ones.
        mProxiedStart.mActivities.stream().filter(a -> !(a instanceof MixedMainActivity)).forEach(Activity::finish);
        item(mProxiedStart.main().findViewById(R.id.dynamicmenu_list), "Settings").performClick();
        // follow opens each activity the screens start and answers their dialogs until an
        // unfinished one is the settings screen, or returns null after 10 s.
        Activity settings = mProxiedStart.follow(10_000, a -> a instanceof Activity_Mixed_Settings);
        item(settings.findViewById(R.id.dynamic_menu), "Notifications").performClick();
        // Holder screens count only once the setting switch is actually shown, not merely present
        // in their layout.
        Activity holder = mProxiedStart.follow(10_000, a -> a.findViewById(R.id.setting_switch) != null && a.findViewById(R.id.setting_switch).isShown());
        return holder.findViewById(R.id.setting_switch);
    }

    /** Notifications switched on register the device at the push server; off, unregister it, and reopened the switch shows off. */
    @Test
    public void notificationsSwitchedOffUnregisterTheDeviceAndShowOff() throws Exception {
        mProxiedStart = com.sollario.mustachetest.activity.AppStart.serve(com.sollario.mustachetest.activity.AppStart.CONTENT);
        // launch grants the manifest's requested permissions, opens the launcher activity and
        // follows it until a main screen with its drawer list exists.
        assertNotNull(mProxiedStart.launch(120_000, a -> a instanceof MixedMainActivity && a.findViewById(R.id.dynamicmenu_list) != null));
        Switch notifications = notifications();
        notifications.performClick();
        assertTrue("not registered", AppStart.waitFor(() -> mProxiedStart.mServer.mDevices.size() == 1, 10_000));
        notifications.performClick();
        assertTrue("not unregistered", AppStart.waitFor(() -> mProxiedStart.mServer.mDevices.isEmpty(), 10_000));
        // After the unregistering, the main looper runs on for 300 ms before the switch is
        // reopened, and the reopened switch must be off.
        AppStart.waitFor(() -> false, 300);
        assertFalse(notifications().isChecked());
    }
}
