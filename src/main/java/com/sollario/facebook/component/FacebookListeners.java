/*
 * Adds the success callback that carries a parsed tracking config to the feed download listener.
 */
package com.sollario.facebook.component;

import com.sollario.feeds.component.Listeners;
import com.sollario.tracking.object.CoreTrackConfig;

public class FacebookListeners {
	public interface Listener_FacebookTracking extends Listeners.Listener_FeedDownloads {
		public void downloadComplete(CoreTrackConfig config);
	}
}
