/*
 * Declares the callback through which the ATInternet downloader hands a parsed tracking config to
 * its listener.
 */
package com.sollario.atinternet.component;

import com.sollario.feeds.component.Listeners;
import com.sollario.tracking.object.CoreTrackConfig;

public class ATInternetListeners {
	public interface Listener_ATInternetTracking extends Listeners.Listener_FeedDownloads {
		public void downloadComplete(CoreTrackConfig config);
	}
}
