/*
 * Checks that NetMetrix tracking loads its event config from a local test server and then sends a
 * pixel only for names whose config entry is enabled. The test feeds a JSON config in which
 * HomePage is enabled and Article is not, points the tracker's URL template at the same server,
 * waits for the config listener, tracks both names and reads the paths the server recorded.
 */
package com.sollario.netmetrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollario.tracking.TrackingTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NetMetrixTrackingTest {

    @Test
    public void loadsConfigAndSendsPixelForEnabledName() throws Exception {
        try (TrackingTestServer server = new TrackingTestServer()) {
            String url = server.feed("/netmetrix.json", "{\"events\":[{\"configKey\":\"HomePage\",\"eventType\":\"PageView\",\"enabled\":true},"
                    + "{\"configKey\":\"Article\",\"eventType\":\"PageView\",\"enabled\":false}]}");
            NetMetrixTracking nmx = new NetMetrixTracking(TrackingTestServer.app());
            // The template from the resources, with this server in place of the configured host.
            nmx.mBaseUrl = nmx.mBaseUrl.replace("http://127.0.0.1:8765", server.url(""));
            // Counter held in an array so the lambda can change it; one call means the config is
            // loaded.
            int[] ready = {0};
            nmx.mTrackingListener = () -> ready[0]++;
            nmx.loadConfig(url);
            TrackingTestServer.await(() -> ready[0] == 1);

            nmx.trackState(null, "Article", new HashMap<>());
            nmx.trackState(null, "HomePage", new HashMap<>());

            TrackingTestServer.await(() -> server.hits.stream().anyMatch(h -> h.startsWith("/netmetrix/")));
            // Waits a little more so that a pixel for the disabled Article entry would have time
            // to arrive before the hits are counted.
            Thread.sleep(200);
            assertEquals(1, server.hits.size());
            String hit = server.hits.get(0);
            assertTrue(hit, hit.startsWith("/netmetrix/cgi-bin/ivw/CP/sollario/homepage/all;/mustachetest/android/phone?r=&d="));
        }
    }
}
