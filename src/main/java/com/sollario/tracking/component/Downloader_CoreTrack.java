/*
 * Downloads the common tracking feed from a URL supplied by the tracking system. It passes the
 * CoreTrackConfig that CoreTrackParser builds to a Listener_CoreTracking, or calls downloadFailed
 * when the text is empty or does not parse.
 */
package com.sollario.tracking.component;

import android.text.TextUtils;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.tracking.object.CoreTrackConfig;

public class Downloader_CoreTrack extends Downloader_Feed {

	@Override
	protected void setFeedUrl() {
		// URL not needed here... passed in via the tracking system
	}

	@Override
	protected void parseResult(String result) {
		try {
			// Results for any other listener type are dropped without a callback.
			if(downloadListener instanceof Listeners.Listener_CoreTracking) {
				Listeners.Listener_CoreTracking listener = (Listeners.Listener_CoreTracking)downloadListener;

				if(!TextUtils.isEmpty(result)) {
					CoreTrackConfig config = new CoreTrackParser().parseConfig(result);
					if(config != null) {
						downloadWasOk();
						listener.downloadComplete(config);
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
