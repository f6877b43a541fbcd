/*
 * Callback for the analytics config download, adding the parsed config to the generic feed
 * download callbacks.
 */
package com.sollario.omniture.component;

import com.sollario.feeds.component.Listeners;
import com.sollario.omniture.objectified.OmnitureProConfig;

public class OmnitureListeners {
	public interface Listener_Omniture extends Listeners.Listener_FeedDownloads {
		public void downloadComplete(OmnitureProConfig config);
	}
}
