/*
 * Overrides only the result step of the feed download. A non-empty body marks the download ok and
 * goes, trimmed, to a Listener_String. An empty or null body, or an exception while handling it,
 * reports downloadFailed.
 */
package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.mustachetest.component.Listeners;

/**
 * Downloads a zone's supplements feed (mFeedUrl) and hands its text to a Listener_String.
 */
public class Downloader_SupplementsFeed extends Downloader_Feed {

    @Override
    protected void parseResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                downloadWasOk();
                // A listener of any other type hears nothing for a good body, neither complete nor
                // failed.
                if (downloadListener instanceof Listeners.Listener_String) {
                    ((Listeners.Listener_String) downloadListener).downloadComplete(result.trim());
                }
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (downloadListener != null) {
            downloadListener.downloadFailed();
        }
    }
}
