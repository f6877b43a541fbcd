/*
 * Robolectric test for the event tracker whose config also carries custom dimensions. The config
 * is served from a local TrackingTestServer and loaded. The test waits for the ready listener,
 * logs an event and reads the request at the routed endpoint. The label is filled from the params
 * passed in. The dimension's %APP_VERSION% is filled by the tracker itself, with no param given.
 */
package com.sollario.firebaseanalytics;

import static org.junit.Assert.assertEquals;

import com.sollario.tracking.TrackingTestServer;
import com.sollario.utilities.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTrackingSystemTest {

    @Test
    public void loadsConfigAndLogsEventWithFilledLabelAndDimension() throws Exception {
        try (TrackingTestServer server = new TrackingTestServer()) {
            server.endpoint("firebase_endpoint", "/firebase/collect");
            // Dimension key 4 takes "%APP_VERSION%"; it arrives below as ep.cd4.
            String url = server.feed("/ga_config.json", "{\"customDimensions\":[{\"key\":4,\"value\":\"%APP_VERSION%\"}],"
                    + "\"events\":[{\"configKey\":\"Article\",\"eventType\":\"Event\",\"category\":\"Article\","
                    + "\"action\":\"Read\",\"label\":\"%HEADLINE%\",\"enabled\":true}]}");
            FirebaseTrackingSystem firebase = new FirebaseTrackingSystem(TrackingTestServer.app());
            int[] ready = {0};
            firebase.mTrackingListener = () -> ready[0]++;
            firebase.loadConfig(url);
            TrackingTestServer.await(() -> ready[0] == 1);

            HashMap<String, Object> params = new HashMap<>();
            params.put("%HEADLINE%", "Big news");
            // Only %HEADLINE% is passed; %APP_VERSION% is not in the params map.
            firebase.trackEvent(null, "Article", params);

            // The event name sent is the configKey, Article. Action, category and label go out
            // under ep.* parameters.
            Map<String, String> hit = server.awaitHit("/firebase/collect", "en", "Article");
            assertEquals("Read", hit.get("ep.action"));
            assertEquals("Article", hit.get("ep.category"));
            assertEquals("Big news", hit.get("ep.label"));
            // The expected value comes from MiscUtils.getAppVersion, so the test does not depend
            // on the app's version number.
            assertEquals(MiscUtils.getAppVersion(TrackingTestServer.app()), hit.get("ep.cd4"));
        }
    }
}
