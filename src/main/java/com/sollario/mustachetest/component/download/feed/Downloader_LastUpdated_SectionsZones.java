/*
 * Extends the last-updated feed downloader so that its request also names the active sections of
 * each configured zone. setFeedUrl lets the parent build mFeedUrl first, then appends one
 * "&sectionids=" parameter holding a comma list of active section ids and trims the final comma.
 * mSectionZones is read only when setFeedUrl runs, so it has to be assigned before then.
 */
package com.sollario.mustachetest.component.download.feed;

import android.util.Log;

import com.sollario.infinitypro.component.feed.Downloader_LastUpdated;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.utilities.Consts;

import java.util.ArrayList;

public class Downloader_LastUpdated_SectionsZones extends Downloader_LastUpdated {
    /**
     * When this is null or empty, the url the parent built is left unchanged.
     */
    public ArrayList<AppConfig_SectionZone> mSectionZones;

    //region Overridden (Changes Feed Url)
    @Override
    protected void setFeedUrl(){
        // The parent call has to come first, because the builder below starts from the mFeedUrl it
        // sets.
        super.setFeedUrl();
        try{
            if(mSectionZones != null && mSectionZones.size() > 0){
                StringBuilder sb = new StringBuilder(mFeedUrl);
                for(AppConfig_SectionZone config : mSectionZones){
                    // A zone with a null or empty section list adds nothing, not even the key.
                    if(config.mAvailableSections != null && config.mAvailableSections.size() > 0){
                        // All zones share a single "&sectionids=" key. Active ids from every zone
                        // go into one comma list, so active ids 3, 5 and 7 give
                        // "&sectionids=3,5,7".
                        if(sb.indexOf("&sectionids=") == -1){
                            sb.append("&sectionids=");
                        }
                        for (AppConfig_SectionConfig configSection : config.mAvailableSections){
                           if(configSection.isActive){
                               sb.append(configSection.mSectionId);
                               sb.append(",");
                           }
                        }
                    }
                }
                mFeedUrl = sb.toString();
                // Drops the one trailing comma, so "...&sectionids=3,5," becomes
                // "...&sectionids=3,5". If sections exist but none are active, the url ends in a
                // bare "&sectionids=".
                if(mFeedUrl.endsWith(",")){
                    mFeedUrl = mFeedUrl.substring(0, (mFeedUrl.length() - 1));
                }
            }

            if(Consts.isDebug){
                Log.w("Taylor", "mFeedUrl: " + mFeedUrl);
            }
        }catch (Exception ex){
            // On an exception mFeedUrl keeps the last value assigned to it.
            ex.printStackTrace();
        }
    }
    //endregion
}
