package com.sollario.mustachetest.activity;

import java.util.ArrayList;

/**
 * The article a push deep link downloaded (MustacheApplication.mDeepLinkArticle, its MongoID in
 * the "article" extra), shown alone in the article pager.
 */
public class Activity_Mixed_RelatedArticle extends Activity_Mixed_Articles {

    @Override
    protected void populateArticles() {
        try {
            mArticles = new ArrayList<>();
            if (mApplication.mDeepLinkArticle != null) {
                mSelectedArticle = mApplication.mDeepLinkArticle;
                mArticles.add(mApplication.mDeepLinkArticle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
