/*
 * Groups the three advert placements of the config; each is left null until set.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_Adverts {
    public AppConfig_Advert mMpu;
    public AppConfig_Advert mInterstitial;
    public AppConfig_Advert mLeaderboard;
}
