package com.sollario.mustachetest.object;

/**
 * Marks an interstitial advert page in a pager, between articles (isArticle) or sections.
 */
public class MustacheInterstitial {

    public boolean isArticle;
}
