/*
 * Lets a Tealium feed listener receive the parsed config alongside the usual feed download
 * callbacks.
 */
package com.sollario.tealium.component;

import com.sollario.feeds.component.Listeners;
import com.sollario.tealium.object.TealiumProConfig;

public class TealiumListeners {
	public interface Listener_Tealium extends Listeners.Listener_FeedDownloads {
		public void downloadComplete(TealiumProConfig config);
	}
}
