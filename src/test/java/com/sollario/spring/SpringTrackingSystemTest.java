/*
 * Checks that SpringTrackingSystem loads its event config from a URL and sends a hit for a tracked
 * state. The served config maps SectionFront to category Section, action Open and the label
 * %SECTIONNAME%. Tracking SectionFront with that key set to News should send ac=Section/Open/News,
 * along with the site and app given to the constructor.
 */
package com.sollario.spring;

import static org.junit.Assert.assertEquals;

import com.sollario.tracking.TrackingTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpringTrackingSystemTest {

    @Test
    public void loadsConfigAndCommitsCategoryActionLabel() throws Exception {
        // The app keeps one Spring tracker for its lifetime; a test's app is a new one.
        SpringMobileHelper.mInstance = null;
        // try-with-resources closes the server even when an assert fails.
        try (TrackingTestServer server = new TrackingTestServer()) {
            server.endpoint("spring_endpoint", "/spring/j0");
            String url = server.feed("/spring.json", "{\"events\":[{\"configKey\":\"SectionFront\",\"eventType\":\"PageView\","
                    + "\"category\":\"Section\",\"action\":\"Open\",\"label\":\"%SECTIONNAME%\",\"enabled\":true}]}");
            SpringTrackingSystem spring = new SpringTrackingSystem(TrackingTestServer.app(), "site1", "app1");
            // Counts listener calls; a count of exactly one after loadConfig marks the config as
            // loaded.
            int[] ready = {0};
            spring.mTrackingListener = () -> ready[0]++;
            spring.loadConfig(url);
            TrackingTestServer.await(() -> ready[0] == 1);

            HashMap<String, Object> params = new HashMap<>();
            params.put("%SECTIONNAME%", "News");
            spring.trackState(null, "SectionFront", params);

            Map<String, String> hit = server.awaitHit("/spring/j0", "ac", "Section/Open/News");
            assertEquals("site1", hit.get("site"));
            assertEquals("app1", hit.get("app"));
        }
    }
}
