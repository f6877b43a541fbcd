/*
 * Robolectric test for the tracker configured with a tracking id, custom dimensions and events
 * from a JSON feed. The config is served from a local TrackingTestServer and loaded. The test
 * waits for the ready listener, tracks one event and advances the main looper. It then checks the
 * event hit and a separate session-start hit at the routed endpoint.
 */
package com.sollario.googleanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sollario.tracking.TrackingTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GAnalyticsTrackingSystemTest {

    @Test
    public void loadsConfigAndSendsEventWithLabelAndDimension() throws Exception {
        try (TrackingTestServer server = new TrackingTestServer()) {
            server.endpoint("ga_endpoint", "/ga/collect");
            // The label mixes %SECTIONNAME%, passed by the caller, with %DEVICE_ORIENTATION%.
            // Dimension 2 takes %DEVICE_TYPE%. The tracker fills both device placeholders.
            String url = server.feed("/ga.json", "{\"setup\":{\"trackingID\":\"UA-1-1\"},"
                    + "\"customDimensions\":[{\"key\":2,\"value\":\"%DEVICE_TYPE%\"}],"
                    + "\"events\":[{\"configKey\":\"SectionFront\",\"eventType\":\"Event\",\"category\":\"Section\","
                    + "\"action\":\"Open\",\"label\":\"%SECTIONNAME% %DEVICE_ORIENTATION%\",\"enabled\":true}]}");
            GAnalyticsTrackingSystem ga = new GAnalyticsTrackingSystem(TrackingTestServer.app());
            int[] ready = {0};
            ga.mTrackingListener = () -> ready[0]++;
            ga.loadConfig(url);
            TrackingTestServer.await(() -> ready[0] == 1);

            HashMap<String, Object> params = new HashMap<>();
            params.put("%SECTIONNAME%", "News");
            // Only %SECTIONNAME% is passed. The expected values below show the tracker giving
            // "portrait" and "Phone" for the device placeholders in this Robolectric environment.
            ga.trackEvent(null, "SectionFront", params);
            // Moves the main looper's clock 21 seconds on, so work the tracker posted there with a
            // delay runs before the hits are awaited.
            ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);

            Map<String, String> hit = server.awaitHit("/ga/collect", "t", "event");
            assertEquals("UA-1-1", hit.get("tid"));
            assertEquals("Section", hit.get("ec"));
            assertEquals("Open", hit.get("ea"));
            // "%SECTIONNAME% %DEVICE_ORIENTATION%" becomes "News portrait".
            assertEquals("News portrait", hit.get("el"));
            assertEquals("Phone", hit.get("cd2"));
            // A second hit with sc=start and cd "App Session" must also reach the endpoint.
            assertNotNull(server.awaitHit("/ga/collect", "sc", "start", "cd", "App Session"));
        }
    }
}
