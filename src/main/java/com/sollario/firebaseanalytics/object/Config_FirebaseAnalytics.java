/*
 * Analytics config: the dimensions map starts empty, and the events map is null until assigned.
 */
package com.sollario.firebaseanalytics.object;

import java.util.HashMap;

public class Config_FirebaseAnalytics {

	public HashMap<String, String> mCustomDimensions = new HashMap<String, String>();
	public HashMap<String, FirebaseEvent> mEvents;
}
