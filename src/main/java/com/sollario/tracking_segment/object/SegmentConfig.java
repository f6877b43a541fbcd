/*
 * Plain holder for tracking settings: an app ID, per-platform write keys, and string-keyed maps of
 * events, screens and custom dimensions.
 */
package com.sollario.tracking_segment.object;

import java.util.HashMap;

public class SegmentConfig {

    public String  mAppID;
    public String  mAndroidWriteKey;
    public String  miOSWriteKey;

    public HashMap<String, SegmentEvent> mEvents;

    public HashMap<String, String> mScreens;
    public HashMap<String, String> mCustomDimensions;

    /**
     * Strings start empty; all three maps stay null until assigned.
     */
    public SegmentConfig() {
        mAppID = "";
        mAndroidWriteKey = "";
        miOSWriteKey = "";
    }
}
