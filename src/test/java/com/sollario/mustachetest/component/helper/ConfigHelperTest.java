/*
 * Exercises ConfigHelper's handling of a downloaded config zip. The test writes temp_config.zip
 * into the application's cache dir, calls unzipConfig, and waits on the main looper until the
 * application holds a parsed AppConfig_Root. APP_JSON packs one example of each config area
 * (flatplans, menu, headers, reader zones, data capture form and section zones) so that one parse
 * can be checked field by field. Further tests cover a corrupt zip falling back to the files
 * already unpacked, section choices saved earlier being merged into a new config, and the
 * logged-out menu being derived without changing the configured one.
 */
package com.sollario.mustachetest.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_Button;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_KeyLine;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The config download: the downloaded config zip is unpacked into <cache>/config and its app.json
 * parsed into the application's config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class ConfigHelperTest {

    /**
     * The second Phone section has an empty DesignID, and the test expects it to be left out.
     * SectionsZones lists three available sections but only section 1 as default, which drives the
     * isActive checks.
     */
    private static final String APP_JSON = "{"
            + "\"Flatplan\":{\"Home\":{\"DesignID\":\"Home\"},\"Sections\":{\"Phone\":[{\"DesignID\":\"SectionA\",\"Frequency\":\"3\"},{\"DesignID\":\"\"}]}},"
            + "\"Settings\":{\"DateFormat\":\"yyyy-MM-dd\",\"HasHomePage\":true},"
            + "\"Menu\":{\"type\":\"Tab\",\"openFrom\":\"Right\",\"width\":280,\"tabs\":{\"content\":[{\"name\":\"Main\",\"items\":["
            + "{\"type\":\"image\",\"text\":\"Paper\",\"action\":\"epaper\",\"PublicationGUID\":\"pub-1\"},"
            + "{\"type\":\"normal\",\"text\":\"Paper\",\"action\":\"epaper\",\"PublicationGUID\":\"pub-1\"},"
            + "{\"type\":\"normal\",\"text\":\"Archive\",\"action\":\"archive\",\"meta1\":\"pub-1\"},"
            + "{\"type\":\"normal\",\"text\":\"Web\",\"action\":\"openurl\",\"url\":\"http://127.0.0.1:8765/page\"},"
            + "{\"type\":\"normal\",\"text\":\"Log out\",\"action\":\"logout\"}]}]}},"
            + "\"Headers\":[{\"type\":\"default\",\"backgroundColor\":\"#112233\",\"height\":56,"
            + "\"left\":{\"items\":[{\"type\":\"logo\",\"image\":\"logo.png\"}]},"
            + "\"right\":{\"items\":[{\"type\":\"normal\",\"action\":\"epaper\",\"PublicationGUID\":\"pub-1\",\"padding\":{\"left\":4}}]}}],"
            + "\"Reader\":{\"Publications\":[{\"Guid\":\"pub-1\",\"Name\":\"Daily\"}],"
            + "\"Zones\":[{\"Guid\":\"z1\",\"Name\":\"North\",\"Publications\":[{\"Guid\":\"pub-n\",\"Name\":\"North Daily\"}],"
            + "\"Supps\":[{\"Guid\":\"sup-n\",\"Name\":\"North Weekend\"}]}]},"
            + "\"DataCaptureForm\":{\"targetUrl\":\"http://127.0.0.1:8765/capture\",\"formFields\":["
            + "{\"fieldType\":\"email\",\"fieldId\":\"email\",\"isRequired\":true},"
            + "{\"fieldType\":\"keyLine\",\"keyLineHeight\":2},"
            + "{\"fieldType\":\"button\",\"fieldId\":\"send\",\"fieldAction\":\"submit\"}]},"
            + "\"SectionsZones\":[{\"Locale\":\"en-gb\",\"Name\":\"News\",\"Available\":["
            + "{\"Index\":0,\"Name\":\"One\",\"SectionID\":1},{\"Index\":1,\"Name\":\"Two\",\"SectionID\":2},{\"Index\":2,\"Name\":\"Three\",\"SectionID\":3}],"
            + "\"Default\":[{\"Index\":0,\"Name\":\"One\",\"SectionID\":1}]}]"
            + "}";

    private MustacheApplication app;
    private ConfigHelper helper;

    @Before
    public void setUp() {
        app = (MustacheApplication) RuntimeEnvironment.getApplication();
        // The cache dir must be set before ConfigHelper is built and before writeConfigZip runs,
        // because both rely on app.mCacheDir.
        app.mCacheDir = app.getCacheDir().getAbsolutePath();
        helper = new ConfigHelper(app);
    }

    /**
     * Writes app.json and one template entry, Home/Home.html, into the zip. Closing the stream
     * through try-with-resources finishes the archive so it can be read.
     */
    private void writeConfigZip(String appJson) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(app.mCacheDir + "/temp_config.zip"))) {
            zip.putNextEntry(new ZipEntry("app.json"));
            zip.write(appJson.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("Home/Home.html"));
            zip.write("<html>{{Headline}}</html>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    /**
     * Pumps the main looper until the condition holds, for at most 10 seconds, and then asserts it
     * so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void unpacksTheConfigZipAndParsesItsAppJson() throws Exception {
        writeConfigZip(APP_JSON);

        helper.unzipConfig();
        // unzipConfig does not finish inline. The parse is seen only once mAppConfigRoot becomes
        // non-null.
        waitFor(() -> app.mAppConfigRoot != null);
        AppConfig_Root root = app.mAppConfigRoot;

        // Unpacked into <cache>/config, and the downloaded zip removed.
        assertTrue(new File(app.mCacheDir + "/config/Home/Home.html").exists());
        assertFalse(new File(app.mCacheDir + "/temp_config.zip").exists());

        // The Home flatplan of APP_JSON has no device key, yet it is read back under "Default".
        assertEquals("Home", root.mFlatplans.get("Home").get("Default").get(0).mDesignId);
        // Only one of the two Phone sections survives, because the one with the empty DesignID was
        // not kept.
        assertEquals(1, root.mFlatplans.get("Sections").get("Phone").size());
        assertEquals("3", root.mFlatplans.get("Sections").get("Phone").get(0).mFrequency);

        AppConfig_Menu menu = root.mMenu;
        // The string "Right" in openFrom comes back as the Android constant Gravity.RIGHT.
        assertEquals(Gravity.RIGHT, menu.getOpensFrom());
        assertEquals(280, menu.getWidth());
        ArrayList<AppConfig_MenuTabItem> items = menu.mTabs.mTabs.get(0).mItems;
        assertEquals(5, items.size());
        // An epaper text item after the image item of the same publication is centred.
        assertEquals("pub-1", items.get(1).getMeta()[0]);
        assertEquals("center", items.get(1).getMeta()[2]);
        // The "archive" action is mapped to a menu resource id rather than kept as text.
        assertEquals(R.id.action_readerarchive, items.get(2).getItemId());
        assertEquals("http://127.0.0.1:8765/page", items.get(3).getUrl());

        // The right-hand header item's PublicationGUID ends up in mMeta, and padding.left 4 ends
        // up in mPaddingLeft.
        assertEquals("pub-1", root.mHeaders.get("default").mRightItems.get(0).mMeta);
        assertEquals(4, root.mHeaders.get("default").mRightItems.get(0).mPaddingLeft);

        // A zone takes its first publication's guid; its list holds publications and supplements.
        assertEquals("pub-n", root.mReader.mZones.get(0).mPublicationGuid);
        // The zone has one publication and one supplement, which gives two entries.
        assertEquals(2, root.mReader.mZones.get(0).mAllPublcations.size());

        assertEquals(3, root.mDataCaptureForm.mFormFields.size());
        assertTrue(root.mDataCaptureForm.mFormFields.get(0).mIsRequired);
        // keyLineHeight 2 is read into the key line's mWidth.
        assertEquals(2, ((AppConfig_FormField_KeyLine) root.mDataCaptureForm.mFormFields.get(1)).mWidth);
        assertEquals("submit", ((AppConfig_FormField_Button) root.mDataCaptureForm.mFormFields.get(2)).mFieldAction);
        // The bundled data capture plus form comes with every config.
        assertNotNull(root.mDataCapturePlus);

        AppConfig_SectionZone zone = root.mSectionZones.get(0);
        // Only section 1 appears in Default, so only the first available section is active.
        assertTrue(zone.mAvailableSections.get(0).isActive);
        assertFalse(zone.mAvailableSections.get(1).isActive);
    }

    @Test
    public void aCorruptZipStillParsesTheConfigUnpackedBefore() throws Exception {
        writeConfigZip(APP_JSON);
        helper.unzipConfig();
        waitFor(() -> app.mAppConfigRoot != null);
        // Clears the root so the next wait can only pass on a fresh parse.
        app.mAppConfigRoot = null;

        // Replaces the zip with bytes that are not a zip. The config/app.json unpacked by the
        // first run is still on disk.
        try (FileOutputStream out = new FileOutputStream(app.mCacheDir + "/temp_config.zip")) {
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }
        helper.unzipConfig();
        waitFor(() -> app.mAppConfigRoot != null);

        // The Home design from the earlier unpack is parsed again even though the new zip could
        // not be opened.
        assertEquals("Home", app.mAppConfigRoot.mFlatplans.get("Home").get("Default").get(0).mDesignId);
    }

    @Test
    public void savedSectionOrderAndChoicesWinOverTheNewConfig() throws Exception {
        // The user's saved zone: sections 3 then 1, with 3 switched on and 1 off.
        AppConfig_SectionZone saved = new AppConfig_SectionZone();
        saved.mName = "News";
        saved.mAvailableSections = new ArrayList<>();
        for (int id : new int[]{3, 1}) {
            AppConfig_SectionConfig section = new AppConfig_SectionConfig();
            section.mSectionId = id;
            section.isActive = id == 3;
            saved.mAvailableSections.add(section);
        }
        // Saved under a name that includes the zone name "News", which matches the zone name in
        // APP_JSON.
        SavedObjectsIO.saveToFile(app, saved, "zoneFile_News");

        writeConfigZip(APP_JSON);
        helper.unzipConfig();
        waitFor(() -> app.mAppConfigRoot != null);

        ArrayList<AppConfig_SectionConfig> sections = app.mAppConfigRoot.mSectionZones.get(0).mAvailableSections;
        // The saved order 3 then 1 comes first, and section 2, which is not in the saved zone, is
        // added after them.
        assertEquals(3, sections.size());
        assertEquals(3, sections.get(0).mSectionId);
        assertEquals(1, sections.get(1).mSectionId);
        assertEquals(2, sections.get(2).mSectionId);
        assertTrue(sections.get(0).isActive);
        assertFalse(sections.get(1).isActive);
        // The order and the on/off choices come from the saved zone, but the name "Three" comes
        // from the new config.
        assertEquals("Three", sections.get(0).mName);
    }

    @Test
    public void loggedOutMenuLosesItsLogoutItemButTheConfiguredMenuKeepsIt() throws Exception {
        writeConfigZip(APP_JSON);
        helper.unzipConfig();
        // Waits on mMenuLogout rather than the root, since that is the field
        // checkLoginLogoutNavigation depends on here.
        waitFor(() -> app.mMenuLogout != null);

        // Passing true asks for the logged-out menu, which drops only the logout item, leaving 4
        // of the 5 items.
        AppConfig_Menu shown = app.checkLoginLogoutNavigation(true);

        assertEquals(4, shown.mTabs.mTabs.get(0).mItems.size());
        assertNull(findAction(shown, "logout"));
        // The configured menu still has all 5 items, so the logged-out menu must not share a
        // modified item list with it.
        assertEquals(5, app.mAppConfigRoot.mMenu.mTabs.mTabs.get(0).mItems.size());
        assertNotNull(findAction(app.mAppConfigRoot.mMenu, "logout"));
    }

    /**
     * Searches only the first tab and returns null when no item has the given action.
     */
    private static AppConfig_MenuTabItem findAction(AppConfig_Menu menu, String action) {
        for (AppConfig_MenuTabItem item : menu.mTabs.mTabs.get(0).mItems) {
            if (action.equals(item.mAction)) return item;
        }
        return null;
    }
}
