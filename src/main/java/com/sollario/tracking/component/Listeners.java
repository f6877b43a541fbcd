package com.sollario.tracking.component;

import com.sollario.tracking.object.CoreTrackConfig;

public class Listeners {
	/**
	 * Called once a tracking system has loaded its config, or has given up on it.
	 */
	public interface Listener_TrackingSystem {
		public void ready();
	}

	public interface Listener_CoreTracking extends com.sollario.feeds.component.Listeners.Listener_FeedDownloads {
		public void downloadComplete(CoreTrackConfig config);
	}
}
