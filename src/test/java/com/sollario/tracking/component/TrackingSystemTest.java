/*
 * Drives the Firebase and GA tracking systems through loadConfig with a bundled asset, a missing
 * asset, an empty URL, a 404 and unparsable JSON, counting mTrackingListener calls. The asset and
 * empty-URL cases are expected to report within the call, while the server cases report later and
 * are awaited.
 */
package com.sollario.tracking.component;

import static org.junit.Assert.assertEquals;

import com.sollario.firebaseanalytics.FirebaseTrackingSystem;
import com.sollario.googleanalytics.GAnalyticsTrackingSystem;
import com.sollario.tracking.TrackingTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start-up waits for every tracker's ready(), so each way a config can be missing must still report it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingSystemTest {

    @Test
    public void appAssetConfigLoads() {
        int[] ready = {0};
        FirebaseTrackingSystem firebase = new FirebaseTrackingSystem(TrackingTestServer.app()) {
            @Override
            protected void loadConfigComplete() {
                assertEquals(true, mConfig.mEvents.get("Home").isEnabled);
                super.loadConfigComplete();
            }
        };
        firebase.mTrackingListener = () -> ready[0]++;
        firebase.loadConfig("file:///android_asset/ga_config.json");
        assertEquals(1, ready[0]);
    }

    @Test
    public void missingEmptyOrFailedConfigStillReportsReady() throws Exception {
        int[] ready = {0};

        FirebaseTrackingSystem firebase = new FirebaseTrackingSystem(TrackingTestServer.app());
        firebase.mTrackingListener = () -> ready[0]++;
        firebase.loadConfig("file:///android_asset/no_such_config.json");
        assertEquals(1, ready[0]);

        GAnalyticsTrackingSystem ga = new GAnalyticsTrackingSystem(TrackingTestServer.app());
        ga.mTrackingListener = () -> ready[0]++;
        // An empty URL is treated as a missing config and still reports ready.
        ga.loadConfig("");
        assertEquals(2, ready[0]);

        try (TrackingTestServer server = new TrackingTestServer()) {
            // The test server answers any path ending in missing.json with a 404.
            ga.loadConfig(server.url("/missing.json"));
            // await throws after ten seconds if the count never reaches 3.
            TrackingTestServer.await(() -> ready[0] == 3);
            // feed() returns the URL of the body it registers; "not json" is served with a 200 and
            // must fail parsing.
            ga.loadConfig(server.feed("/broken.json", "not json"));
            TrackingTestServer.await(() -> ready[0] == 4);
        }
    }
}
