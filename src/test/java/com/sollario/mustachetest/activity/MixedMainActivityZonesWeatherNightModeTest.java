/*
 * Robolectric tests of the zone chosen at the start, the header weather item, and night mode. Each
 * starts the app from a copy of the sample content whose config/app.json is first changed by an
 * Edit. start only launches the main screen. The zone test therefore answers the start's own
 * dialogs itself, while the other tests call passStartQuestions. drawerItem finds menu rows in the
 * main screen or the settings screen, and started taps a view and returns the intent it started.
 */
package com.sollario.mustachetest.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zones selector, the weather in the header, and night mode, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MixedMainActivityZonesWeatherNightModeTest {

    /**
     * Used as both the added zone's Guid and its publication's Guid. The last check of the zone
     * test expects it back as PUBLICATIONGUID.
     */
    static final String EVENING = "00000000-0000-0000-0000-000000000003";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    /**
     * A config edit that may throw checked exceptions such as JSONException, which a plain
     * Consumer lambda could not.
     */
    interface Edit {
        void apply(JSONObject config) throws Exception;
    }

    /**
     * Reads app.json, applies the edit, writes the file back, and only then starts the app, so the
     * app reads the edited config.
     */
    MixedMainActivity start(Edit edit) throws Exception {
        File content = AppStart.copyOfContent(mFolder.newFolder("content"));
        File appJson = new File(content, "config/app.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8));
        edit.apply(config);
        Files.write(appJson.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        mStart = new AppStart(content);
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull("the start reached no main screen", main);
        return main;
    }

    static View drawerItem(Activity main, String text) {
        // The settings screen lists its items in its own list, so the view id depends on which
        // activity is passed.
        RecyclerView list = main.findViewById(main instanceof Activity_Mixed_Settings ? R.id.dynamic_menu : R.id.dynamicmenu_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 1200);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text.equals(((TextView) holder.itemView.findViewById(R.id.dynamicmenu_item_text)).getText().toString()))
                return holder.itemView;
        }
        throw new AssertionError("no drawer item " + text);
    }

    /**
     * Clicks the view, then polls the application's queue of started activities for up to 5 s. It
     * returns the intent without running it; callers pass it to mStart.open when they need the
     * screen.
     */
    static Intent started(View tapped) {
        tapped.performClick();
        Intent[] started = new Intent[1];
        AppStart.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertNotNull(started[0]);
        return started[0];
    }

    /** Two zones and none chosen: the start asks for one; the zone chosen gives the default publication. */
    @Test
    public void theZoneChosenAtTheStartGivesTheDefaultPublication() throws Exception {
        MixedMainActivity main = start(config -> {
            // (a zone's supplements feed would replace the zone list with the zone it sends)
            JSONArray zones = config.getJSONObject("Reader").getJSONArray("Zones");
            // The remaining zone lists its publications inline, so both zones stay in the list.
            zones.getJSONObject(0).remove("PublicationsFeed");
            zones.put(new JSONObject("{\"Guid\":\"" + EVENING + "\",\"Name\":\"Evening Sample\",\"Publications\":[{\"Guid\":\"" + EVENING + "\",\"Name\":\"Evening Sample\"}]}"));
            // the archive item without its own publication opens the default one
            JSONArray items = config.getJSONObject("Menu").getJSONObject("tabs").getJSONArray("content").getJSONObject(0).getJSONArray("items");
            for (int i = 0; i < items.length(); i++)
                items.getJSONObject(i).remove("meta1");
        });
        // String.valueOf turns a missing extra into "null", so activities without the extra are
        // skipped instead of throwing. Finishing the data capture form lets the start go on to the
        // zone question.
        Activity form = mStart.follow(a -> String.valueOf(a.getIntent().getStringExtra("loadThisFragment")).endsWith(".Fragment_DataCaptureForm"), 20_000);
        form.finish();
        assertTrue("no zones selector", AppStart.waitFor(() -> {
            // Pending activity results are delivered on each poll, so the start can move past the
            // closed form to the zone dialog.
            mStart.deliverResults();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && "Choose your edition".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        }, 20_000));
        AlertDialog zones = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list holds the sample's zone and the added one at index 1, and item 1 is chosen.
        assertEquals(2, zones.getListView().getAdapter().getCount());
        assertEquals("Evening Sample", zones.getListView().getAdapter().getItem(1).toString());
        shadowOf(zones).clickOnItem(1);
        // the start goes on with the push question
        assertNotNull(mStart.follow(a -> mStart.mAnswered.stream().anyMatch(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("notifications")), 20_000));

        // With no publication of its own, the Archive item's intent carries the chosen zone's
        // publication.
        assertEquals(EVENING, started(drawerItem(main, "Archive")).getStringExtra("PUBLICATIONGUID"));
    }

    /** A weather header item shows the conditions the server gives for the device's location, and opens its page. */
    @Test
    public void theHeaderWeatherShowsTheConditionsAtTheLocationAndOpensThem() throws Exception {
        // The last known network location is set before the start, so the weather item's request
        // uses it.
        Location hill = new Location(LocationManager.NETWORK_PROVIDER);
        hill.setLatitude(53.47);
        hill.setLongitude(-2.25);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, hill);
        MixedMainActivity main = start(config -> config.getJSONArray("Headers").getJSONObject(0).getJSONObject("right").getJSONArray("items")
                .put(new JSONObject("{\"type\":\"weather\",\"action\":\"weather\"}")));
        mStart.passStartQuestions();

        TextView temperature = main.findViewById(R.id.tvCurrentWeather);
        // Up to 10 s for the header to show the temperature from the server's answer.
        assertTrue(AppStart.waitFor(() -> "41.0F".equals(temperature.getText().toString()), 10_000));
        View weather = (View) temperature.getParent();
        // Climbs from the temperature text to the nearest ancestor that has a click listener,
        // which is the tappable weather item.
        while (!weather.hasOnClickListeners())
            weather = (View) weather.getParent();
        Intent page = started(weather);
        // The weather tap opens the web view fragment on the weather page for the location's
        // place.
        assertEquals("com.sollario.mustachetest.fragment.Fragment_WebView", page.getStringExtra("loadThisFragment"));
        assertEquals("http://127.0.0.1:8765/weather.html?place=hill", page.getStringExtra("url"));
    }

    /** Night mode switched on in the settings turns the app's text white; off again, back to the config's colours. */
    @Test
    public void nightModeFromTheSettingsTurnsTheTextWhite() throws Exception {
        // An empty edit keeps the sample config unchanged.
        MixedMainActivity main = start(config -> { });
        mStart.passStartQuestions();

        Activity settings = mStart.open(started(drawerItem(main, "Settings")));
        Activity nightMode = mStart.open(started(drawerItem(settings, "Night mode")));
        Switch toggle = nightMode.findViewById(R.id.setting_switch);
        // The switch is clicked only after it is shown, so the click reaches the switch.
        assertTrue(AppStart.waitFor(() -> toggle.isShown(), 3000));
        toggle.performClick();
        // Both settings screens are closed and a 200 ms pause taken before opening Favourites.
        nightMode.finish();
        settings.finish();
        AppStart.waitFor(() -> false, 200);

        Activity favourites = mStart.open(started(drawerItem(main, "Favourites")));
        AppStart.waitFor(() -> false, 500);
        // In night mode, the Favourites hint is drawn white.
        assertEquals(Color.WHITE, ((TextView) favourites.findViewById(R.id.bookmark_hint)).getCurrentTextColor());
        favourites.finish();

        settings = mStart.open(started(drawerItem(main, "Settings")));
        nightMode = mStart.open(started(drawerItem(settings, "Night mode")));
        ((Switch) nightMode.findViewById(R.id.setting_switch)).performClick();
        favourites = mStart.open(started(drawerItem(main, "Favourites")));
        AppStart.waitFor(() -> false, 500);
        // With night mode switched off again, the hint takes a colour other than white.
        assertNotEquals(Color.WHITE, ((TextView) favourites.findViewById(R.id.bookmark_hint)).getCurrentTextColor());
    }
}
