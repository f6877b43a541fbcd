/*
 * Three Robolectric tests of the settings fragments, each opened alone through HolderTestSupport
 * inside MustacheApplication. The night-mode test checks that the switch updates both the
 * application flag and the "userPreferences" store. The cache test plants a file in the cache
 * folder, runs the application's init, taps the button and confirms the dialog. The sections test
 * builds a one-zone config of three sections by hand, moves and hides rows, then checks the zone
 * list, the handler's visible list and the saved zone file.
 */
package com.sollario.mustachetest.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.fragment.HolderTestSupport;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class Fragment_SettingTest
{
    @Test
    public void nightModeSwitchTurnsNightModeOnAndKeepsIt()
    {
        // The application singleton is the shared state: the fragment writes its flag and
        // preferences through it.
        MustacheApplication app = MustacheApplication.getInstance();
        Activity activity = HolderTestSupport.open(Fragment_Setting_NightMode.class, null).get();

        Switch nightMode = activity.findViewById(R.id.setting_switch);
        // A fresh Robolectric application has no saved night mode, so the switch starts off.
        assertFalse(nightMode.isChecked());
        nightMode.performClick();

        assertTrue(app.mIsNightMode);
        assertTrue(app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getBoolean("isNightMode", false));
    }

    @Test
    public void clearCacheButtonDeletesTheCachedFilesAfterConfirming() throws Exception
    {
        MustacheApplication app = MustacheApplication.getInstance();
        // The file sits in a "webcache" subfolder. Its parent is created first so the empty file
        // can be written.
        File cached = new File(app.getCacheDir(), "webcache/page");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();

        Activity activity = HolderTestSupport.open(Fragment_Setting_ClearCache.class, null).get();
        // The start's own set-up (cache helper, config helper, cache folder).
        app.init(activity, null);
        ((Button) activity.findViewById(R.id.setting_button)).performClick();

        // The confirmation is the latest dialog Robolectric recorded. Nothing is deleted until its
        // positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Deletion can finish after the click returns, so the test polls until the file is gone.
        assertTrue(HolderTestSupport.waitFor(() -> !cached.exists()));
    }

    @Test
    public void sectionsCanBeMovedAndHiddenAndTheChoiceIsKept() throws Exception
    {
        MustacheApplication app = MustacheApplication.getInstance();
        // Replaces any config root with a fresh one whose only zone is built below.
        app.mAppConfigRoot = new AppConfig_Root();
        AppConfig_SectionZone zone = new AppConfig_SectionZone();
        zone.mName = "Sections";
        zone.mAvailableSections = new ArrayList<>();
        String[] names = {"News", "Sport", "Business"};
        // The handler's list is cleared so that its sections match the three configs, ids 0 to 2.
        app.mSectionsHandler.mSections.clear();
        for(int id = 0; id < names.length; id++)
        {
            AppConfig_SectionConfig config = new AppConfig_SectionConfig();
            config.mName = names[id];
            config.mSectionId = id;
            config.isActive = true;
            zone.mAvailableSections.add(config);

            Section section = new Section();
            section.name = names[id];
            section.sectionId = id;
            app.mSectionsHandler.mSections.add(section);
        }
        // Defaults get a separate list holding the same config objects, so reordering
        // mAvailableSections leaves the default order as it was.
        zone.mDefaultSections = new ArrayList<>(zone.mAvailableSections);
        app.mAppConfigRoot.mSectionZones = new ArrayList<>(Collections.singletonList(zone));
        // Reordering is turned on so that the rows have working move buttons.
        app.mSectionsAllowReordering = true;

        Activity activity = HolderTestSupport.open(Fragment_Setting_SectionsZones.class, null).get();
        LinearLayout rows = activity.findViewById(R.id.setting_container);
        // Each row is a LinearLayout whose children, as the taps below use them, are the checkbox
        // (0), the up button (1) and the down button (2).
        LinearLayout news = (LinearLayout) rows.getChildAt(0);
        assertFalse(news.getChildAt(1).isEnabled());    // the first section can't move up
        news.getChildAt(2).performClick();             // News down

        // Moving News down swaps it with Sport, giving Sport, News, Business.
        assertEquals("Sport", zone.mAvailableSections.get(0).mName);
        assertEquals("News", zone.mAvailableSections.get(1).mName);

        // Business is the third row both before and after the swap.
        LinearLayout business = (LinearLayout) rows.getChildAt(2);
        ((CheckBox) business.getChildAt(0)).performClick();
        assertFalse(zone.mAvailableSections.get(2).isActive);

        // The app's sections follow: Sport, News; Business hidden.
        assertEquals(2, app.mSectionsHandler.mAvailableSections.size());
        assertEquals("Sport", app.mSectionsHandler.mAvailableSections.get(0).name);
        assertEquals("News", app.mSectionsHandler.mAvailableSections.get(1).name);

        // The zone is saved under "zoneFile_" plus its name, "Sections", and is read back here to
        // check that it was kept.
        AppConfig_SectionZone saved = (AppConfig_SectionZone) SavedObjectsIO.loadFile(app, "zoneFile_Sections");
        assertEquals("News", saved.mAvailableSections.get(1).mName);
        assertFalse(saved.mAvailableSections.get(2).isActive);
    }
}
