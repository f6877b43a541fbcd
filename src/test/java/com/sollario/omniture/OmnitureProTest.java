/*
 * Checks that OmniturePro loads event and state config from a test server and passes tracked
 * events and states to the Adobe Analytics calls. A Robolectric shadow replaces those static calls
 * and keeps their last arguments in static fields, which the test reads after each track call. The
 * fed config maps the event key ShareArticle to the action name "article shared" with variables,
 * and gives the Home state an empty entry.
 */
package com.sollario.omniture;

import static org.junit.Assert.assertEquals;

import com.sollario.tracking.TrackingTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OmnitureProTest.ShadowAdobeAnalytics.class)
public class OmnitureProTest {

    /** Records the Adobe calls instead of queueing hits for a collector. */
    @Implements(className = "com.adobe.mobile.Analytics", isInAndroidSdk = false)
    public static class ShadowAdobeAnalytics {
        /**
         * Last arguments received; static because the shadowed methods are static and the test
         * reads them after each call.
         */
        static String sAction;
        static Map<String, Object> sData;
        static String sState;

        @Implementation
        protected static void trackAction(String action, Map<String, Object> data) {
            sAction = action;
            sData = data;
        }

        @Implementation
        protected static void trackState(String state, Map<String, Object> data) {
            sState = state;
        }
    }

    @Test
    public void loadsConfigAndTracksActionWithFilledVariablesAndAStateWithoutVariables() throws Exception {
        try (TrackingTestServer server = new TrackingTestServer()) {
            String url = server.feed("/omniture.json", "{\"events\":{\"ShareArticle\":{\"name\":\"article shared\","
                    + "\"variables\":{\"headline\":\"headline\",\"site\":\"web\"},\"extraVariables\":{\"site\":\"mustache\"}}},"
                    + "\"states\":{\"Home\":{}}}");
            OmniturePro omniture = new OmniturePro(TrackingTestServer.app());
            int[] ready = {0};
            omniture.mTrackingListener = () -> ready[0]++;
            omniture.loadConfig(url);
            // The track calls below run only after the listener reports that the config is loaded.
            TrackingTestServer.await(() -> ready[0] == 1);

            HashMap<String, Object> vars = new HashMap<>();
            vars.put("headline", "Big news");
            omniture.trackEvent(null, "ShareArticle", vars);

            assertEquals("article shared", ShadowAdobeAnalytics.sAction);
            assertEquals("Big news", ShadowAdobeAnalytics.sData.get("headline"));
            // site is web under variables and mustache under extraVariables, so the expected
            // mustache shows the extra value overrides the configured one.
            assertEquals("mustache", ShadowAdobeAnalytics.sData.get("site"));

            // a configured state is sent even when its entry names no variables
            omniture.trackState(null, "Home", vars);
            assertEquals("Home", ShadowAdobeAnalytics.sState);
        }
    }
}
