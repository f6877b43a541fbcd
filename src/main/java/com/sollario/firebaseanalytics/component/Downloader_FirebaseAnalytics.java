/*
 * Turns the analytics feed's text into a Config_FirebaseAnalytics for a Firebase analytics
 * listener; mFeedUrl must be set before download().
 */
package com.sollario.firebaseanalytics.component;

import android.text.TextUtils;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.firebaseanalytics.object.Config_FirebaseAnalytics;

public class Downloader_FirebaseAnalytics extends Downloader_Feed {

	@Override
	protected void setFeedUrl() {
		// URL not needed here... passed in via FirebaseTrackingSystem
	}

	@Override
	protected void parseResult(String result) {
		try {
			// A listener of any other type is told nothing, not even of failure.
			if(downloadListener instanceof FirebaseAnalyticsListeners.Listener_FirebaseAnalytics) {
				FirebaseAnalyticsListeners.Listener_FirebaseAnalytics listener = (FirebaseAnalyticsListeners.Listener_FirebaseAnalytics)downloadListener;

				Config_FirebaseAnalytics config = TextUtils.isEmpty(result) ? null : new Parser_FirebaseAnalytics().parseConfig(result);
				if(config != null) {
					downloadWasOk();
					listener.downloadComplete(config);
				} else {
					listener.downloadFailed();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			// A throw, from parsing or from the listener, falls back to the kept copy unless that
			// copy is what failed.
			giveCachedCopy();
		}
	}
}
