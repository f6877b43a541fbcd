package com.sollario.infinitypro.object;

import com.sollario.infinitypro.object.config.AppConfig_Advert;

/**
 * An advert page placed between articles.
 */
public class ArticleInterstitial extends Article {
    public AppConfig_Advert mInterstitial;
}
