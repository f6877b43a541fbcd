/*
 * Extends the feed download listener with the callback that receives the parsed Firebase analytics
 * config.
 */
package com.sollario.firebaseanalytics.component;

import com.sollario.feeds.component.Listeners;
import com.sollario.firebaseanalytics.object.Config_FirebaseAnalytics;

public class FirebaseAnalyticsListeners {
	public interface Listener_FirebaseAnalytics extends Listeners.Listener_FeedDownloads {
		public void downloadComplete(Config_FirebaseAnalytics config);
	}
}
