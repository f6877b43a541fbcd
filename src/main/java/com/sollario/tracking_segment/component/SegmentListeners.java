/*
 * Adds a callback that passes on the parsed SegmentConfig after a successful download.
 */
package com.sollario.tracking_segment.component;

import com.sollario.feeds.component.Listeners;
import com.sollario.tracking_segment.object.SegmentConfig;

public class SegmentListeners {
	public interface Listener_Segment extends Listeners.Listener_FeedDownloads {
		public void downloadComplete(SegmentConfig config);
	}
}
