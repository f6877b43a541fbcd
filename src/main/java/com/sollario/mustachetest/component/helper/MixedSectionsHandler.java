/*
 * Extends a base sections handler so sections can be organised by configured section zones. With
 * checkLastUpdated, a last-updated check runs first, and its listener either starts the sections
 * download or reports no update; without it, the sections download starts directly. Each
 * downloader is created on first use, as the zone-aware type when the app config has section
 * zones, and reused afterwards. notifySectionsChanged rebuilds the active sections, the combined
 * article list and the name map from mSections, saves state and notifies listeners.
 * saveSectionsActive also writes each zone to its own file.
 */
package com.sollario.mustachetest.component.helper;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_LastUpdated;
import com.sollario.infinitypro.component.feed.Downloader_Sections;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.download.feed.Downloader_LastUpdated_SectionsZones;
import com.sollario.mustachetest.component.download.feed.Downloader_SectionZones;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;

import java.util.ArrayList;
import java.util.HashMap;

public class MixedSectionsHandler extends SectionsHandler
{
    public static final String TAG = "MixedSectionsHandler";
     /** Articles of the available sections */
    public ArrayList<Article> mArticles;
    /**
     * Available sections keyed by section name, rebuilt on each notifySectionsChanged. When two
     * sections share a name, the later one wins.
     */
    public HashMap<String, Object> mMappedSections;
    protected String mAppId;
    protected MustacheApplication mApplication;
    /**
     * When set, a no-update result still triggers a rebuild. notifySectionsChanged clears it
     * first.
     */
    public boolean mSectionsChanged;
    public MixedSectionsHandler(MustacheApplication application)
    {
        super(application);
        mApplication = application;
        // Read once here, then set on a downloader before each download.
        mAppId = mApplication.getString(R.string.config_applicationId);
        mLastUpdatedListener = new Listeners.Listener_LastUpdated()
        {
            @Override
            public void updateRequired()
            {
                try
                {
                    mSectionsDownloader.mAppPlatId = mAppId;
                    // The sections downloader must already exist, because this listener does not
                    // create it.
                    mSectionsDownloader.download(mApplication, mSectionsListener);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void noUpdate()
            {
                try
                {
                    if(mSectionsListener != null)
                    {
                        mSectionsListener.noUpdate();
                    }

                    if(mSectionsChanged)
                    {
                        // isUpdate is true even though nothing was downloaded, so listeners
                        // rebuild from the local changes.
                        notifySectionsChanged(true);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void downloadFailed()
            {
                try
                {
                    // A failed check is reported to the sections listener as noUpdate. Unlike
                    // noUpdate, it does not look at mSectionsChanged.
                    if (mSectionsListener != null)
                    {
                        mSectionsListener.noUpdate();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void downloadSections(boolean checkLastUpdated, String userId)
    {
        try
        {
            if (checkLastUpdated)
            {
                // The downloader type is fixed when it is first created, so section zones added to
                // the config later do not switch it.
                if (mLastUpdatedDownloader == null)
                {
                    if(mApplication.mAppConfigRoot.mSectionZones != null)
                    {
                        mLastUpdatedDownloader = new Downloader_LastUpdated_SectionsZones();
                        // The cast is needed to set mSectionZones, which only the zone subclass
                        // has.
                        Downloader_LastUpdated_SectionsZones sectionZoneDownloader = (Downloader_LastUpdated_SectionsZones) mLastUpdatedDownloader;
                        sectionZoneDownloader.mSectionZones = mApplication.mAppConfigRoot.mSectionZones;
                    }
                    else
                    {
                        mLastUpdatedDownloader = new Downloader_LastUpdated();
                    }
                }
                mLastUpdatedDownloader.mAppPlatId = mAppId;
                mLastUpdatedDownloader.download(mApplication, mLastUpdatedListener);
            }
            else
            {
                if (mSectionsDownloader == null)
                {
                    if(mApplication.mAppConfigRoot.mSectionZones != null)
                    {
                        mSectionsDownloader = new Downloader_SectionZones();
                        Downloader_SectionZones sectionZoneDownloader = (Downloader_SectionZones) mSectionsDownloader;
                        sectionZoneDownloader.mSectionZones = mApplication.mAppConfigRoot.mSectionZones;
                    }
                    else
                    {
                        mSectionsDownloader = new Downloader_Sections();
                    }
                    if(mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSettings != null)
                    {
                        // Date formats are copied only when the downloader is first created.
                        mSectionsDownloader.mFormat = mApplication.mAppConfigRoot.mSettings.mDateFormat;
                        mSectionsDownloader.mShortFormat = mApplication.mAppConfigRoot.mSettings.mDateFormatShort;
                        mSectionsDownloader.mLongFormat = mApplication.mAppConfigRoot.mSettings.mLongDateFormat;
                    }

                    mSectionsDownloader.mDisableDateConversion = mApplication.mDisableDateConversion;
                }
                mSectionsDownloader.mAppPlatId = mAppId;
                mSectionsDownloader.mUserId = userId;

                //Local placeholder image path
                mSectionsDownloader.mPlaceholder = "file://" + MustacheApplication.mImageHandler.mPlaceHolderPath;

                mSectionsDownloader.download(mApplication, mSectionsListener);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void notifySectionsChanged(boolean isUpdate)
    {
        try
        {
            // Cleared first, so a pending change counts as handled even if a later step throws.
            mSectionsChanged = false;

            // These collections are cleared in place rather than replaced, so anyone holding the
            // same instance sees the new contents.
            if(mSectionColours == null)
            {
                mSectionColours = new HashMap<>();
            }
            else
            {
                mSectionColours.clear();
            }

            if(mAvailableSections == null)
            {
                mAvailableSections = new ArrayList<Section>();
            }
            else
            {
                mAvailableSections.clear();
            }


            if(mArticles == null)
            {
                mArticles = new ArrayList<Article>();
            }
            else
            {
                mArticles.clear();
            }

            if(mApplication.mAppConfigRoot.mSectionZones != null)
            {
                AppConfig_SectionConfig tempConfig;
                ArrayList<AppConfig_SectionZone> sectionZones = mApplication.mAppConfigRoot.mSectionZones;
                //Fill a single "Sections" zone from the downloaded sections if its sections are missing
                if(sectionZones.size() == 1)
                {
                    AppConfig_SectionZone tempZone = sectionZones.get(0);
                    // A single zone named "Sections" with either list missing is filled from the
                    // downloaded sections. The default list is a new list holding the same config
                    // objects. The zone is then passed to
                    // Parser_Config.updateSectionZoneFromSaved.
                    if(tempZone.mName.equalsIgnoreCase("Sections") && (tempZone.mAvailableSections == null || tempZone.mDefaultSections == null))
                    {
                        ArrayList<AppConfig_SectionConfig> sections = new ArrayList<AppConfig_SectionConfig>();
                        for(Section tempSection : mSections)
                        {
                            tempConfig = new AppConfig_SectionConfig();
                            tempConfig.isActive = tempSection.isActive;
                            tempConfig.mColour = tempSection.sectionColour;
                            tempConfig.mIndex = tempSection.index;
                            tempConfig.mName = tempSection.name;
                            tempConfig.mSectionId = tempSection.sectionId;
                            sections.add(tempConfig);
                        }
                        sections.trimToSize();

                        tempZone.mAvailableSections = sections;
                        tempZone.mDefaultSections = new ArrayList<AppConfig_SectionConfig>(sections);

                        Parser_Config.updateSectionZoneFromSaved(mApplication, tempZone);
                    }

                }


                // Order follows the zones, then each zone's available configs. A section is added
                // once for every active config whose id matches it, so the same id in two zones
                // lists it twice. Any other zone with a null mAvailableSections throws here.
                for (AppConfig_SectionZone sectionZone : sectionZones)
                {
                    for (AppConfig_SectionConfig config : sectionZone.mAvailableSections)
                    {
                        if (config.isActive)
                        {
                            for (Section tempSection : mSections)
                            {
                                if (tempSection.sectionId == config.mSectionId)
                                {
                                    mAvailableSections.add(tempSection);
                                    // Sections named "OvernightsView" are listed, but their
                                    // articles stay out of the combined list.
                                    if(tempSection.Articles != null && !tempSection.name.equals("OvernightsView"))
                                    {
                                        mArticles.addAll(tempSection.Articles);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Without zones, the section's own isActive flag filters, in downloaded order.
                for(Section tempSection : mSections)
                {
                    if(tempSection.isActive)
                    {
                        mAvailableSections.add(tempSection);
                        if(tempSection.Articles != null && !tempSection.name.equals("OvernightsView"))
                        {
                            mArticles.addAll(tempSection.Articles);
                        }
                    }
                }
            }

            mArticles.trimToSize();
            mAvailableSections.trimToSize();

           if(mMappedSections == null)
           {
               mMappedSections = new HashMap<String, Object>();
           }
            else
           {
                mMappedSections.clear();
           }

            for (Section section : mAvailableSections)
            {
                mMappedSections.put(section.name, section);
            }

            // Index and active state are saved before listeners run.
            saveSectionsIndex();
            saveSectionsActive();
            if(mSectionsListeners != null && mSectionsListeners.size() > 0)
            {
                for(Listeners.Listener_Sections listener : mSectionsListeners)
                {
                    // Every listener receives the same mAvailableSections instance.
                    listener.downloadComplete(mAvailableSections, isUpdate);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void saveSectionsActive()
    {
        super.saveSectionsActive();

        //Save each section zone configuration
        try
        {
            if(mApplication.mAppConfigRoot.mSectionZones != null && mApplication.mAppConfigRoot.mSectionZones.size() >0)
            {
                for(AppConfig_SectionZone zone : mApplication.mAppConfigRoot.mSectionZones)
                {
                    SavedObjectsIO.saveToFile(mApplication, zone, "zoneFile_" + zone.mName);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
