/*
 * Parses Segment config feeds with Parser_Segment, checking the app id, write key, events and
 * custom dimensions, and that text which is not a JSON object gives null.
 */
package com.sollario.tracking_segment.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.tracking_segment.object.SegmentConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Parser_SegmentTest {

    @Test
    public void parsesWriteKeysEventsAndCustomDimensions() {
        String feed = "{\"appID\":\"app1\",\"setup\":{\"androidWriteKey\":\"wk\"},"
                + "\"events\":[{\"configKey\":\"launch\",\"eventType\":\"PageView\",\"enabled\":true},"
                + "{\"configKey\":\"share\",\"eventType\":\"Event\"}],"
                + "\"customDimensions\":[{\"key\":\"3\",\"value\":\"section\"},{\"key\":\"x\",\"value\":\"\"}]}";
        // The share event leaves out enabled, and dimension "x" has an empty value.
        SegmentConfig config = new Parser_Segment().parseConfig(feed);

        assertEquals("app1", config.mAppID);
        assertEquals("wk", config.mAndroidWriteKey);
        assertEquals(2, config.mEvents.size());
        // An eventType of PageView gives mIsEvent false; launch is enabled because the feed says
        // so.
        assertFalse(config.mEvents.get("launch").mIsEvent);
        assertTrue(config.mEvents.get("launch").mIsEnabled);
        assertTrue(config.mEvents.get("share").mIsEvent);
        // Dimension key "3" is stored with a "cd" prefix, as "cd3".
        assertEquals("section", config.mCustomDimensions.get("cd3"));
        // The entry for "x" is dropped because its value is empty.
        assertEquals(1, config.mCustomDimensions.size());
    }

    @Test
    public void rejectsFeedThatIsNotAnObject() {
        // A space before the object, or no text at all, both give null.
        assertNull(new Parser_Segment().parseConfig(" {}"));
        assertNull(new Parser_Segment().parseConfig(""));
    }
}
