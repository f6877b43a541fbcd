/*
 * Groups font configuration into two lists of per-item settings plus six named slots. FontTextView
 * picks the headline, summary, header, main or other slot by its text tag and reads that slot's
 * URL, size and colour.
 */
package com.sollario.mustachetest.object.config;

import java.util.ArrayList;

public class AppConfig_Fonts {

    public ArrayList<AppConfig_FontSetting> mNativeFonts;
    public ArrayList<AppConfig_FontSetting> mArticleFonts;

    public AppConfig_FontSettingNative mHeadlineFonts;
    public AppConfig_FontSettingNative mMainFonts;
    public AppConfig_FontSettingNative mSummaryFonts;
    public AppConfig_FontSettingNative mOtherFonts;
    public AppConfig_FontSettingNative mHeaderFonts;
    public AppConfig_FontSettingNative mSpecialFonts;
}
