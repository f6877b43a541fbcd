/*
 * One tracked event or page view from the feed; its text fields start as empty strings and its
 * flags as false.
 */
package com.sollario.tracking.object;

public class CoreTrackEvent {

	public String mConfigKey;
	public String mEventType;
	public String mCategory;
	public String mAction;
	public String mLabel;
	public boolean mEnabled;
	public boolean mIsEvent;

	public CoreTrackEvent() {
		mConfigKey = "";
		mEventType = "";
		mCategory = "";
		mAction = "";
		mLabel = "";
	}
}
