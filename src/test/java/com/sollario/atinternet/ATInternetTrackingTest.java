/*
 * Robolectric tests for the analytics tracker that is configured by a JSON feed. Each test serves
 * the config from a local TrackingTestServer, builds the tracker and loads the URL. It then waits
 * for the tracker's ready listener before going on. The first test then tracks a screen and reads
 * the request that reaches the server. It checks that placeholders in the event config were filled
 * from the params map.
 */
package com.sollario.atinternet;

import static org.junit.Assert.assertEquals;

import com.sollario.tracking.TrackingTestServer;
import com.sollario.utilities.Consts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ATInternetTrackingTest {

    /**
     * Consts.isDebug is a static flag, so it is reset after each test and the debug setting does
     * not carry into later tests.
     */
    @After
    public void tearDown() {
        Consts.isDebug = false;
    }

    @Test
    public void loadsConfigAndSendsScreenWithTitleAndSection() throws Exception {
        // Debug builds keep the collector's plain (non-secure) log, which this test server is.
        Consts.isDebug = true;
        try (TrackingTestServer server = new TrackingTestServer()) {
            // The log hosts point at the test server, so hits reach it. The Article event's
            // category and label hold %APP_SECTION% and %HEADLINE% placeholders for trackState to
            // fill.
            String url = server.feed("/atinternet.json", "{\"setup\":{\"siteID\":\"123\",\"log\":\"" + server.host()
                    + "\",\"logSSL\":\"" + server.host() + "\",\"domain\":\"\"},"
                    + "\"events\":[{\"configKey\":\"Article\",\"category\":\"Section %APP_SECTION%\","
                    + "\"label\":\"%HEADLINE%\",\"enabled\":true}]}");
            ATInternetTracking at = new ATInternetTracking(TrackingTestServer.app());
            // A one-element array lets the lambda change a captured local. Counting calls, rather
            // than setting a flag, lets the wait check for exactly one ready call.
            int[] ready = {0};
            at.mTrackingListener = () -> ready[0]++;
            at.loadConfig(url);
            TrackingTestServer.await(() -> ready[0] == 1);

            HashMap<String, Object> params = new HashMap<>();
            params.put("%HEADLINE%", "Big news");
            params.put("%APP_SECTION%", "Home");
            at.trackState(null, "Article", params);

            // Waits for a request on /hit.xiti whose p parameter is the config key Article, and
            // returns its query parameters. The s parameter carries the siteID.
            Map<String, String> hit = server.awaitHit("/hit.xiti", "p", "Article");
            assertEquals("123", hit.get("s"));
            // stc holds JSON. The label "%HEADLINE%" becomes title "Big news". The category
            // "Section %APP_SECTION%" with "Home" becomes section "Section Home".
            JSONObject custom = new JSONObject(hit.get("stc"));
            assertEquals("Big news", custom.getString("title"));
            assertEquals("Section Home", custom.getString("section"));
        }
    }

    @Test
    public void nonNumericSiteIdStillReportsReady() throws Exception {
        try (TrackingTestServer server = new TrackingTestServer()) {
            // The siteID "abc" is not numeric and there is no events list. Loading must still
            // reach one ready call, or the wait below does not finish.
            String url = server.feed("/atinternet.json", "{\"setup\":{\"siteID\":\"abc\",\"log\":\"logs\"}}");
            ATInternetTracking at = new ATInternetTracking(TrackingTestServer.app());
            int[] ready = {0};
            at.mTrackingListener = () -> ready[0]++;
            at.loadConfig(url);
            TrackingTestServer.await(() -> ready[0] == 1);
        }
    }
}
