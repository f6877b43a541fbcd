/*
 * Robolectric test for the page-view tracker that is built from a site id, an app name and a
 * preferences file name. The hit is sent straight from trackState, so no config feed is loaded
 * first. The test checks that the link param fills both location and referrer. It also checks that
 * the user id the tracker keeps in preferences goes out with the hit.
 */
package com.sollario.cxense;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sollario.tracking.TrackingTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CXenseTrackingSystemTest {

    @Test
    public void sendsPageViewWithLinkAndStoredUserId() throws Exception {
        try (TrackingTestServer server = new TrackingTestServer()) {
            // Routes this tracker's hits, keyed by cxense_endpoint, to the server path that
            // awaitHit watches below.
            server.endpoint("cxense_endpoint", "/cxense/rep.gif");
            CXenseTrackingSystem cxense = new CXenseTrackingSystem(TrackingTestServer.app(), "site-1", "Mustache", "userPreferences");
            // The id is read after construction from the same preferences file named in the
            // constructor, so the test compares against whatever id the tracker stored there.
            String userId = TrackingTestServer.app().getSharedPreferences("userPreferences", Context.MODE_PRIVATE)
                    .getString("cxense_myuserid", null);

            HashMap<String, Object> params = new HashMap<>();
            params.put("cxense_link", "http://example.invalid/a");
            params.put("cxense_eventid", "Big news");
            cxense.trackState(null, "Article", params);

            // The hit is matched by eid, which comes from the cxense_eventid param.
            Map<String, String> hit = server.awaitHit("/cxense/rep.gif", "eid", "Big news");
            assertEquals("site-1", hit.get("sid"));
            assertEquals("http://example.invalid/a", hit.get("loc"));
            // The one cxense_link value fills both loc and ref.
            assertEquals("http://example.invalid/a", hit.get("ref"));
            assertEquals("Mustache", hit.get("cp_xyz-app"));
            assertEquals("xyz", hit.get("eit0"));
            // eid0 must equal the id read from preferences, so the hit reuses the stored id.
            assertEquals(userId, hit.get("eid0"));
        }
    }
}
