/*
 * Checks end to end that the Segment tracking system loads its config from the test server, sets
 * up the Segment SDK with that write key, and turns a configured event into an uploaded track call
 * with mapped properties. A Robolectric shadow of the SDK's ConnectionFactory sends every SDK
 * request to the test server under /segment, and the server records each upload body as a hit. The
 * test then flushes and polls the uploaded batches until a track entry appears.
 */
package com.sollario.tracking_segment;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.segment.analytics.Analytics;
import com.sollario.tracking.TrackingTestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SegmentTrackingSystemTest.ShadowConnectionFactory.class)
public class SegmentTrackingSystemTest {

    /** Sends the Segment SDK's requests (settings, uploads) to the test server instead of the vendor's hosts. */
    @Implements(className = "com.segment.analytics.ConnectionFactory", isInAndroidSdk = false)
    public static class ShadowConnectionFactory {
        /**
         * Static because Robolectric creates the shadow instances itself; it must be set before
         * the SDK opens its first connection.
         */
        static String sBase;

        @Implementation
        protected HttpURLConnection openConnection(String url) throws IOException {
            // Keeps only the path of the SDK's URL, so a request for /v1/import lands on the test
            // server as /segment/v1/import.
            HttpURLConnection connection = (HttpURLConnection) new URL(sBase + new URL(url).getPath()).openConnection();
            connection.setDoInput(true);
            return connection;
        }
    }

    @Test
    public void loadsConfigAndTracksEventWithProperties() throws Exception {
        try (TrackingTestServer server = new TrackingTestServer()) {
            ShadowConnectionFactory.sBase = server.url("/segment");
            // Granted by the manifest on a device; Robolectric grants nothing by itself.
            shadowOf(TrackingTestServer.app()).grantPermissions(Manifest.permission.INTERNET);
            // Property values are stat placeholders, filled from the stats map passed to
            // trackEvent.
            String url = server.feed("/segment.json", "{\"setup\":{\"androidWriteKey\":\"wk1\"},"
                    + "\"events\":[{\"configKey\":\"OpenContent\",\"friendlyName\":\"Content Opened\",\"eventType\":\"Event\","
                    + "\"enabled\":true,\"properties\":{\"edition\":\"%EDNAME%\",\"page\":\"%PAGENUM%\"}}]}");
            SegmentTrackingSystem segment = new SegmentTrackingSystem(TrackingTestServer.app());
            int[] ready = {0};
            segment.mTrackingListener = () -> ready[0]++;
            segment.loadConfig(url);
            // Ready comes only after the feed has been fetched and parsed off the main thread.
            TrackingTestServer.await(() -> ready[0] == 1);

            HashMap<String, Object> stats = new HashMap<>();
            // Only %EDNAME% is given, leaving %PAGENUM% without a value.
            stats.put("%EDNAME%", "Monday");
            // The event is looked up by its configKey, and its friendlyName becomes the uploaded
            // event name.
            segment.trackEvent(null, "OpenContent", stats);
            // flush asks the SDK to upload its queue now instead of waiting for its own batching.
            Analytics.with(TrackingTestServer.app()).flush();

            JSONObject track = null;
            // An outer ten-second limit, apart from await's own, because one upload may carry no
            // track entry and more flushes are needed.
            long deadline = System.currentTimeMillis() + 10000;
            while (track == null) {
                TrackingTestServer.await(() -> server.hits.stream().anyMatch(h -> h.startsWith("/segment/v1/import?")));
                for (String hit : server.hits) {
                    if (!hit.startsWith("/segment/v1/import?")) continue;
                    // Uploads have no query, so the text after '?' is the JSON body holding the
                    // batch array.
                    JSONArray batch = new JSONObject(hit.substring(hit.indexOf('?') + 1)).getJSONArray("batch");
                    for (int i = 0; i < batch.length(); i++) {
                        // When several track entries were uploaded, the last one found is the one
                        // checked.
                        if ("track".equals(batch.getJSONObject(i).optString("type"))) track = batch.getJSONObject(i);
                    }
                }
                if (track == null) {
                    if (System.currentTimeMillis() > deadline) throw new AssertionError("no track call uploaded");
                    // Flushes again so any event still queued is uploaded before the next poll.
                    Analytics.with(TrackingTestServer.app()).flush();
                    Thread.sleep(50);
                }
            }
            assertEquals("Content Opened", track.getString("event"));
            assertEquals("Monday", track.getJSONObject("properties").getString("edition"));
            // A property whose stat was not given is left out.
            assertEquals(false, track.getJSONObject("properties").has("page"));
        }
    }
}
