package com.sollario.mustachetest.object.config;

import com.sollario.infinitypro.object.config.AppConfig_Advert;

/**
 * A flat plan that shows an interstitial advert.
 */
public class AppConfig_FlatPlan_Interstitial extends AppConfig_FlatPlan {

    public AppConfig_Advert mAdvert;
}
