/*
 * Checks ZoneHelper against reader zones parsed from small JSON arrays. loadZones replaces the
 * application's config root with one that holds only reader zones, so each test controls exactly
 * which zones exist. One test picks a zone in the selector dialog and checks that the choice is
 * kept, including by a new helper. The other checks the fallback to the first zone and that
 * ConfigHelper.configureZones selects a zone itself when the config holds only one.
 */
package com.sollario.mustachetest.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_Mixed_Reader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reader zones of the config and the user's choice of zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class ZoneHelperTest {

    private MustacheApplication app;
    private ZoneHelper zones;

    /**
     * parseZones reads a "Zones" key, so the array is wrapped in an object. Any earlier root,
     * including a loaded config, is replaced.
     */
    private void loadZones(String zonesJson) throws Exception {
        app.mAppConfigRoot = new AppConfig_Root();
        app.mAppConfigRoot.mReader = new AppConfig_Mixed_Reader();
        app.mAppConfigRoot.mReader.mZones = Parser_Config.parseZones(new JSONObject("{\"Zones\":" + zonesJson + "}"));
    }

    @Before
    public void setUp() throws Exception {
        app = (MustacheApplication) RuntimeEnvironment.getApplication();
        zones = new ZoneHelper(app);
        // Two zones, North then South, so selector positions 0 and 1 map to them in that order.
        loadZones("[{\"Guid\":\"north\",\"Name\":\"North\"},{\"Guid\":\"south\",\"Name\":\"South\"}]");
    }

    @Test
    public void choosingAZoneKeepsItAsTheSelectedZone() {
        // The selector is an AlertDialog, so it needs a started activity as its host.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] changed = {0};
        zones.showZonesSelector(activity, new Listeners.Listener_Zones() {
            @Override
            public void zoneChanged() {
                changed[0]++;
            }

            @Override
            public void noSelection() {
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());

        // Clicks position 1, which is South. Idling the looper then lets the zoneChanged callback
        // run.
        dialog.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(1, changed[0]);
        assertTrue(zones.hasSelectedDefaultZone());
        assertEquals("South", zones.getSelectedZone().mPublicationName);
        // Kept across helpers (it is saved).
        assertEquals("South", new ZoneHelper(app).getSelectedZone().mPublicationName);
    }

    @Test
    public void withoutAChoiceTheFirstZoneServesAndASingleZoneIsChosenByTheConfig() throws Exception {
        assertTrue(zones.hasZones());
        assertEquals(2, zones.getZoneCount());
        assertFalse(zones.hasSelectedDefaultZone());
        // With no choice made, getSelectedZone falls back to the first zone even though
        // hasSelectedDefaultZone is false.
        assertEquals("North", zones.getSelectedZone().mPublicationName);

        loadZones("[{\"Guid\":\"only\",\"Name\":\"Only\"}]");
        // configureZones works through app.mZoneHelper, so this points it at the helper under
        // test.
        app.mZoneHelper = zones;
        new ConfigHelper(app).configureZones(app.mAppConfigRoot);
        // With a single zone in the config, configureZones marks it as chosen without asking the
        // user.
        assertTrue(zones.hasSelectedDefaultZone());
        assertEquals("Only", zones.getSelectedZone().mPublicationName);
    }
}
