/*
 * Parses a ratings feed into either an overnight rating or weekly ratings, chosen by
 * mRatingsOption, and hands the object to a Listener_Generic. setFeedUrl is empty, so no url is
 * built here. mForceDownload makes hasFileExpired report true so the stored file counts as stale
 * and is fetched again. A successful parse calls downloadWasOk before the listener, and anything
 * else ends in downloadFailed.
 */
package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.MixedEnums;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Ratings;
import com.sollario.mustachetest.object.ratings.AppConfig_Rating;
import com.sollario.mustachetest.object.ratings.AppConfig_Ratings;

import org.json.JSONObject;

public class Downloader_RatingsFeed extends Downloader_Feed {
    public MixedEnums.RatingsOptions mRatingsOption;
    /**
     * When true, hasFileExpired returns true for every edition GUID without asking the parent.
     */
    public boolean mForceDownload = false;

    //region Overridden (Downloads feed when forced)
    @Override
    public boolean hasFileExpired(String editionGuid) {
        try {
            if (mForceDownload) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.hasFileExpired(editionGuid);
    }
    //endregion

    //region Overridden (No Feed URL)
    @Override
    protected void setFeedUrl() {
    }
    //endregion

    //region Overridden (Parse Result)
    @Override
    protected void parseResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                // Whitespace around the body is trimmed before it is handed to JSONObject.
                result = result.trim();
                JSONObject jsonResult = new JSONObject(result);
                Parser_Ratings ratingsParser = new Parser_Ratings();
                // A null mRatingsOption throws here, and the catch below turns that into
                // downloadFailed.
                switch (mRatingsOption) {
                    case Overnights:
                        AppConfig_Rating overnightRatings = ratingsParser.parseOvernights(context, jsonResult);
                        if (overnightRatings != null) {
                            downloadWasOk();
                            // A listener of another type gets no callback, yet the download still
                            // counts as successful.
                            if (downloadListener instanceof Listeners.Listener_Generic) {
                                ((Listeners.Listener_Generic) downloadListener).downloadComplete(overnightRatings);
                            }
                            return;
                        }
                        // A null parse falls out of the switch to the failure callback.
                        break;
                    case Weekly:
                        AppConfig_Ratings weeklyRatings = ratingsParser.parseRatings(context, jsonResult);
                        if (weeklyRatings != null) {
                            downloadWasOk();
                            if (downloadListener instanceof Listeners.Listener_Generic) {
                                ((Listeners.Listener_Generic) downloadListener).downloadComplete(weeklyRatings);
                            }
                            return; //Successful - Return
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //If nothing found
        if (downloadListener != null) {
            // Reached for an empty result, a null parse or any caught exception.
            downloadListener.downloadFailed();
        }
    }
    //endregion
}
