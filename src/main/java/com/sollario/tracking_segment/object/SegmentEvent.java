/*
 * Plain holder for one event's settings: names, a type, two flags and a string-to-string property
 * map.
 */
package com.sollario.tracking_segment.object;

import java.util.HashMap;

public class SegmentEvent {

    public String mFriendlyName;
    public String mConfigKey;
    public String mEventType;
    public Boolean mIsEvent;
    public Boolean mIsEnabled;

    public HashMap<String, String> mProperties;

    /**
     * Both flags default to true; the property map stays null.
     */
    public SegmentEvent() {
        mFriendlyName = "";
        mConfigKey = "";
        mEventType = "";

        mIsEnabled = true;
        mIsEvent = true;
    }
}
