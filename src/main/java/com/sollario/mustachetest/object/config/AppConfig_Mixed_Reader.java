/*
 * Plain holder for the Reader block of the app config. It has no logic: the code that fills and
 * reads it works directly on its public fields.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.infinitypro.object.config.AppConfig_Publication;

import java.util.ArrayList;

/**
 * The Reader block: publications, zones, menu and the reader's options.
 */
public class AppConfig_Mixed_Reader {

    /**
     * The allowed values for mDownloadPromptFrequency.
     */
    public enum ReaderDownloadPrompt {
        ALWAYS, NEVER, ONCE
    }

    public ArrayList<AppConfig_Publication> mPublications;
    public ArrayList<AppConfig_Zone> mZones;

    public String menuFont;
    public String headerFont;
    public String headerImageURL;
    public String frontPageBackgroundImagePortraitURL;
    public String frontPageBackgroundImageLandscapeURL;
    public String mCustomEditionsUrl;

    public int menuTextColor;
    public int menuColor;
    public int headerColor;
    public int splashTextColor;
    public int mArchiveLimit;

    /**
     * Supplements are kept here as plain strings, unlike the publication and zone lists above.
     */
    public ArrayList<String> supplements;

    public boolean mAutoDownload;
    public boolean mUsesCustomFrontCoverLabel;
    public boolean mRememberLastPage;
    public boolean mUseWatermark;
    public boolean mCollapsibleNavBar;
    public boolean mAllowScreenshots;
    public boolean mHideToggleDps;
    public boolean mHideToggleDpsOnPhones;
    public boolean mUsesV2Zip;

    /**
     * This is null until set, because enum fields have no other default.
     */
    public ReaderDownloadPrompt mDownloadPromptFrequency;

    public AppConfig_Menu mMenu;
}
