/*
 * Turns a downloaded tracking feed into an ATInternetConfig and reports it to a listener of the
 * ATInternet tracking kind.
 */
package com.sollario.atinternet.component;

import android.text.TextUtils;

import com.sollario.atinternet.object.ATInternetConfig;
import com.sollario.feeds.Downloader_Feed;

public class Downloader_ATInternet extends Downloader_Feed {

	@Override
	protected void setFeedUrl() {
		// URL not needed here... passed in via ATInternetTracking
	}

	@Override
	protected void parseResult(String result) {
		try {
			// A listener of any other type gets no callback, and the result is dropped.
			if(downloadListener instanceof ATInternetListeners.Listener_ATInternetTracking) {
				ATInternetListeners.Listener_ATInternetTracking listener = (ATInternetListeners.Listener_ATInternetTracking)downloadListener;

				// An empty body counts as a failure without being parsed; the parser also returns
				// null for text that is not a JSON object.
				ATInternetConfig config = TextUtils.isEmpty(result) ? null : new Parser_ATInternet().parseConfig(result);
				if(config != null) {
					// The download is marked ok before the listener is told; an exception from
					// downloadComplete is caught below and leads to giveCachedCopy.
					downloadWasOk();
					listener.downloadComplete(config);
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
