package com.sollario.facebook.component;

import com.sollario.tracking.component.CoreTrackParser;

/**
 * The Facebook feed is the common tracking feed; "setup.profileID" holds the Facebook app id.
 */
public class Parser_FacebookTracking extends CoreTrackParser {
}
