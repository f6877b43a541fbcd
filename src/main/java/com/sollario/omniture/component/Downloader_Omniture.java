/*
 * Turns a downloaded feed body into an OmnitureProConfig and reports it to a Listener_Omniture.
 * setFeedUrl sets nothing, so the URL is whatever the caller gave the downloader.
 */
package com.sollario.omniture.component;

import android.text.TextUtils;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.omniture.objectified.OmnitureProConfig;
import com.sollario.omniture.parser.OmnitureProParser;

public class Downloader_Omniture extends Downloader_Feed {

	@Override
	protected void setFeedUrl() {
		// URL not needed here... passed in via OmniturePro
	}

	@Override
	protected void parseResult(String result) {
		try {
			if(downloadListener instanceof OmnitureListeners.Listener_Omniture) {
				OmnitureListeners.Listener_Omniture listener = (OmnitureListeners.Listener_Omniture)downloadListener;

				// An empty body and a parser failure both give null, which becomes downloadFailed.
				// A listener of another type hears nothing.
				OmnitureProConfig config = TextUtils.isEmpty(result) ? null : new OmnitureProParser().parseConfig(result);
				if(config != null) {
					downloadWasOk();
					listener.downloadComplete(config);
				} else {
					listener.downloadFailed();
				}
			}
		} catch(Exception ex) {
			// parseConfig catches its own errors, so only an exception from downloadWasOk or the
			// listener falls back to the cached copy.
			ex.printStackTrace();
			giveCachedCopy();
		}
	}
}
