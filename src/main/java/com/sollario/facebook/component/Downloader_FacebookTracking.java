/*
 * Turns the tracking feed's text into a CoreTrackConfig for a Facebook tracking listener; mFeedUrl
 * must be set before download(), since setFeedUrl leaves it alone.
 */
package com.sollario.facebook.component;

import android.text.TextUtils;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.tracking.object.CoreTrackConfig;

public class Downloader_FacebookTracking extends Downloader_Feed {

	@Override
	protected void setFeedUrl() {
		// URL not needed here... passed in via FacebookTracking
	}

	@Override
	protected void parseResult(String result) {
		try {
			if(downloadListener instanceof FacebookListeners.Listener_FacebookTracking) {
				FacebookListeners.Listener_FacebookTracking listener = (FacebookListeners.Listener_FacebookTracking)downloadListener;

				// Empty or unparsable text fails; a config is kept as the good copy before the
				// listener hears of it.
				CoreTrackConfig config = TextUtils.isEmpty(result) ? null : new Parser_FacebookTracking().parseConfig(result);
				if(config != null) {
					downloadWasOk();
					listener.downloadComplete(config);
				} else {
					listener.downloadFailed();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			// A throw falls back to the kept copy, unless this text was that copy.
			giveCachedCopy();
		}
	}
}
