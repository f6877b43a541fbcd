/*
 * Gathers every section of the app's configuration into public fields with no behaviour of its
 * own, so whatever loads the config writes straight into them and readers pull sections out
 * directly. FontTextView reaches mFonts through MustacheApplication's mAppConfigRoot, so a null
 * mFonts there makes its styling throw and fall into its catch. Keyed sections use string-keyed
 * HashMaps, and any field the loader leaves unset stays null.
 */
package com.sollario.mustachetest.object;

import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchScreen;
import com.sollario.mustachetest.object.config.AppConfig_DataCaptureForm;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_Mixed_Reader;
import com.sollario.mustachetest.object.config.AppConfig_Placeholders;
import com.sollario.mustachetest.object.config.AppConfig_Scroller;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.mustachetest.object.config.AppConfig_Settings;
import com.sollario.mustachetest.object.config.AppConfig_Templates;
import com.sollario.mustachetest.object.config.AppConfig_Weather;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig_Root {

    public HashMap<String, AppConfig_Header> mHeaders;
    public HashMap<String, AppConfig_ColourScheme> mColourScheme;
    public AppConfig_CustomLaunchScreen mCustomLaunchScreen;
    /**
     * Two-level lookup: an outer string key selects a map, whose inner string key selects one
     * advert.
     */
    public HashMap<String, HashMap<String, AppConfig_Advert>> mAdvertising;
    public HashMap<String, String> mAnalytics;
    /**
     * Three levels: two string keys in turn lead to a list, so one key pair can hold several flat
     * plan entries.
     */
    public HashMap<String, HashMap<String, ArrayList<AppConfig_FlatPlan>>> mFlatplans;
    public ArrayList<AppConfig_SectionZone> mSectionZones;
    public AppConfig_Menu mMenu;
    public PushSuiteConfig mPush;

    public AppConfig_Settings mSettings;

    public AppConfig_DataCaptureForm mDataCaptureForm;
    /**
     * Uses the same type as mDataCaptureForm, so both forms share one field layout but are
     * configured independently.
     */
    public AppConfig_DataCaptureForm mDataCapturePlus;

    public AppConfig_Weather mWeather;
    public AppConfig_Mixed_Reader mReader;
    public AppConfig_Fonts mFonts;
    public AppConfig_Placeholders mPlaceholders;
    public AppConfig_Templates mTemplates;
    public AppConfig_Subscriptions mSubscriptions;
    public AppConfig_Scroller mScroller;
}
