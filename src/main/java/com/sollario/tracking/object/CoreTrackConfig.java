/*
 * The parsed tracking setup: the IDs default to empty strings and both maps start empty, so a feed
 * that lacks a section still gives non-null values.
 */
package com.sollario.tracking.object;

import java.util.HashMap;

public class CoreTrackConfig {

	public String mTrackingID;
	public String mProfileID;

	public HashMap<String, CoreTrackEvent> mEventList;
	public HashMap<String, String> mCustomDimensions;

	public CoreTrackConfig() {
		mTrackingID = "";
		mProfileID = "";
		mEventList = new HashMap<String, CoreTrackEvent>();
		mCustomDimensions = new HashMap<String, String>();
	}
}
