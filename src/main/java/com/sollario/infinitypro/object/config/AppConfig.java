/*
 * Plain data holder grouping splash screen, template, payment, advert, menu, reader, content and
 * style settings into nested objects. It has no behaviour, so every field stays null, false or
 * zero until whatever builds it fills it in.
 */
package com.sollario.infinitypro.object.config;

import java.util.ArrayList;

/**
 * The base layer's configuration (InfinityProApplication.mAppConfig).
 */
public class AppConfig {
    public boolean mFeed;
    public String mLoginProvider;
    public int mAppPlatId;
    public AppConfig_Splashscreen mSplashscreen;
    public Template mTemplate;
    public PaymentConfig mPaymentConfig;
    public AppConfig_Adverts mAdverts;
    public AppConfig_Menu mMenu;
    public ReaderConfigs mReaderConfigs;
    public AppConfig_Content mContent;
    public AppConfig_Styles mStyles;

    /**
     * The three nested static classes are plain holders with no behaviour of their own.
     */
    public static class Template {
        public boolean isPhone;
        public boolean mTableViewusesdropShadows;
    }

    public static class PaymentConfig {
        public boolean hasAppSubscriptions;
        public boolean hasAppSinglePayments;
    }

    public static class ReaderConfigs {
        public ArrayList<AppConfig_Readeritems> topNavLeftItems;
    }
}
