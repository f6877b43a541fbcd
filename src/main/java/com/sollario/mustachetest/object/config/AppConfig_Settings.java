/*
 * Holds app-wide settings, including links, font names, date patterns, feature flags and menu
 * items, and also serves as a simple menu through IMenu_Simple. getItems hands out mMenuItems
 * directly, so callers share the same list and get null if none was set. The background colour,
 * opening side and width this menu reports are fixed at 0, whatever the config holds.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenu_Simple;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;

import java.util.ArrayList;

public class AppConfig_Settings implements IMenu_Simple {

    public String mForgottenPasswordUrl;
    public String mTermsUrl;
    public String mPrivacyUrl;
    public String mSupportEmail;
    public String mFAQUrl;

    public String mFont1;
    public String mFont2;

    //Dates - SimpleDateFormat patterns
    public String mDateFormat;
    public String mShortDateFormat;

    public String mLongDateFormat;
    public String mDateFormatShort;
    public String mTimestampDateFormat;
    public String mMissingImageIconAsset;

    public boolean mTermsPopup;
    public boolean mIsEditionOnlyApp;

    public String mCXsite;

    public int mTimeZone;

    public ArrayList<AppConfig_MenuItem> mMenuItems;

    public boolean mHasHomePage = true;

    public String mArticleProgressStyle;

    public boolean mShowEditionDownloadPrompt = true;
    public boolean mSwipeIntoArticles = false;

    /**
     * This is a boxed Boolean, so unlike the other flags it can be null as well as true or false.
     */
    public Boolean mReaderEnableOverlayClose;
    public boolean mIsBroadsheet = false;
    public boolean mEnableForceRefresh = false;
    public int mForceRefreshInterval = 2;
    public boolean mShowPushToken = false;

    public boolean mHideShareAndPrintButtons = false;
    public boolean mHideFontResizeButton = false;

    public boolean mHasScroller;
    public boolean mStopArticleScroll = false;

    //Include bookmarks in web article content
    public boolean mWebArticleBookmarks = false;

    //Include ratings content
    public boolean mIncludesRatings = false;

    public boolean mUsesNewContent = true;

    public boolean mUseConfigTabTextFormatting;

    public boolean mNewProductDownloadAPI = false;

    public String mWebArticleTopPadding;

    public boolean mUsesAmericanTimeFormat = false;

    //Splash page config
    public String mSplashContentType = "";

    @Override
    public ArrayList<? extends IMenuItem> getItems() {
        // Returns the field itself rather than a copy, so changes made by a caller show up here,
        // and the result is null when no items were loaded.
        return mMenuItems;
    }

    @Override
    public int getBackgroundColor() {
        // A constant 0 is returned no matter what the config holds, and the same goes for
        // getOpensFrom and getWidth.
        return 0;
    }

    @Override
    public int getOpensFrom() {
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }
}
