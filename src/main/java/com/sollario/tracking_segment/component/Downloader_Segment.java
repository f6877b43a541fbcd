/*
 * Turns a downloaded feed body into a SegmentConfig for a Listener_Segment. A parsed config marks
 * the download as good before it is handed on. Empty or unparseable text reports failure, and an
 * exception falls back to the cached copy.
 */
package com.sollario.tracking_segment.component;

import android.text.TextUtils;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.tracking_segment.object.SegmentConfig;

public class Downloader_Segment extends Downloader_Feed {
	@Override
	protected void setFeedUrl() {
		// URL not needed here... passed in via SegmentTrackingSystem
	}

	@Override
	protected void parseResult(String result) {
		try {
			// Other listener types get no callback at all.
			if(downloadListener instanceof SegmentListeners.Listener_Segment) {
				SegmentListeners.Listener_Segment listener = (SegmentListeners.Listener_Segment)downloadListener;
				
				if(!TextUtils.isEmpty(result)) {
					SegmentConfig list = new Parser_Segment().parseConfig(result);
					if(list != null) {
						// Marked as good before the listener runs.
						downloadWasOk();
						listener.downloadComplete(list);
					} else {
						listener.downloadFailed();
					}
				} else {
					listener.downloadFailed();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			giveCachedCopy();
		}
	}
}
