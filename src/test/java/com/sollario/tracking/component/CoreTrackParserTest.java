/*
 * Feeds one JSON config to both CoreTrackParser and the AT Internet parser and checks the fields
 * each one reads. The shared FEED mixes a numeric and a string dimension key, an empty dimension
 * value, and an event with neither enabled nor label, so the parsers' defaults are covered too. A
 * last case checks that input which is not a JSON object gives null.
 */
package com.sollario.tracking.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.atinternet.component.Parser_ATInternet;
import com.sollario.atinternet.object.ATInternetConfig;
import com.sollario.tracking.object.CoreTrackConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTrackParserTest {

    /**
     * Dimension key 3 is a JSON number and "4" is a string with an empty value; the Print event
     * leaves out enabled and label.
     */
    private static final String FEED = "{\"setup\":{\"trackingID\":\"UA-9\",\"profileID\":\"77\",\"siteID\":\"5\","
            + "\"log\":\"logs1\",\"logSSL\":\"logs2\",\"domain\":\"example.invalid\"},"
            + "\"customDimensions\":[{\"key\":3,\"value\":\"%APP_VERSION%\"},{\"key\":\"4\",\"value\":\"\"}],"
            + "\"events\":[{\"configKey\":\"Article\",\"eventType\":\"PageView\",\"label\":\"%HEADLINE%\",\"enabled\":true},"
            + "{\"configKey\":\"Print\",\"eventType\":\"Event\",\"category\":\"Edition\"}]}";

    @Test
    public void readsSetupEventsAndNumericDimensionKeys() {
        CoreTrackConfig config = new CoreTrackParser().parseConfig(FEED);

        assertEquals("UA-9", config.mTrackingID);
        assertEquals("77", config.mProfileID);
        // Google Analytics needs the dimension index as the key; empty values are dropped.
        assertEquals("%APP_VERSION%", config.mCustomDimensions.get("3"));
        // Only key 3 survives, because the entry for "4" has an empty value.
        assertEquals(1, config.mCustomDimensions.size());
        // An eventType of PageView gives mIsEvent false, while "Event" gives true.
        assertFalse(config.mEventList.get("Article").mIsEvent);
        assertTrue(config.mEventList.get("Article").mEnabled);
        assertEquals("%HEADLINE%", config.mEventList.get("Article").mLabel);
        assertTrue(config.mEventList.get("Print").mIsEvent);
        // With enabled and label left out, the event defaults to disabled with an empty label.
        assertFalse(config.mEventList.get("Print").mEnabled);
        assertEquals("", config.mEventList.get("Print").mLabel);
    }

    @Test
    public void atInternetAlsoReadsCollectorSettings() {
        ATInternetConfig config = new Parser_ATInternet().parseConfig(FEED);

        assertEquals("5", config.mSiteID);
        assertEquals("logs1", config.mHitLog);
        assertEquals("logs2", config.mSecureHitLog);
        assertEquals("example.invalid", config.mColDomain);
        // The disabled Print event is still listed, so disabled events are kept alongside enabled
        // ones.
        assertEquals(2, config.mEventList.size());
    }

    @Test
    public void rejectsTextThatIsNotAnObject() {
        // Even an empty object is refused when a space comes before it, like an array or text that
        // does not parse.
        assertNull(new CoreTrackParser().parseConfig(" {}"));
        assertNull(new CoreTrackParser().parseConfig("[]"));
        assertNull(new CoreTrackParser().parseConfig("{bad"));
        assertNull(new Parser_ATInternet().parseConfig(null));
    }
}
