/*
 * Robolectric test for the event tracker that reads a JSON config. The config is served from a
 * local TrackingTestServer and loaded. The test waits for the ready listener, logs one event and
 * reads the request at the routed endpoint. It checks that the profile id and the event's action,
 * category and filled label appear in it.
 */
package com.sollario.facebook;

import static org.junit.Assert.assertEquals;

import com.sollario.tracking.TrackingTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FacebookTrackingTest {

    @Test
    public void loadsConfigAndLogsEventWithFilledContent() throws Exception {
        try (TrackingTestServer server = new TrackingTestServer()) {
            server.endpoint("facebook_endpoint", "/facebook/activities");
            // The ShareArticle event's label "Shared %URL%" is filled from the params map by
            // trackEvent.
            String url = server.feed("/facebook.json", "{\"setup\":{\"profileID\":\"4242\"},"
                    + "\"events\":[{\"configKey\":\"ShareArticle\",\"eventType\":\"Event\",\"category\":\"Article\","
                    + "\"action\":\"Share\",\"label\":\"Shared %URL%\",\"enabled\":true}]}");
            FacebookTracking facebook = new FacebookTracking(TrackingTestServer.app());
            int[] ready = {0};
            // One-element array so the lambda can count ready calls; the wait below needs exactly
            // one.
            facebook.mTrackingListener = () -> ready[0]++;
            facebook.loadConfig(url);
            TrackingTestServer.await(() -> ready[0] == 1);

            HashMap<String, Object> params = new HashMap<>();
            params.put("%URL%", "http://example.invalid/a");
            facebook.trackEvent(null, "ShareArticle", params);

            // The event name sent is the configKey, ShareArticle. The setup's profileID is sent as
            // app_id.
            Map<String, String> hit = server.awaitHit("/facebook/activities", "_eventName", "ShareArticle");
            assertEquals("4242", hit.get("app_id"));
            assertEquals("Share", hit.get("action"));
            assertEquals("Article", hit.get("category"));
            assertEquals("Shared http://example.invalid/a", hit.get("content"));
        }
    }
}
