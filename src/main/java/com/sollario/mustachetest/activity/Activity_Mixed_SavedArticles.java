package com.sollario.mustachetest.activity;

import java.util.ArrayList;

/**
 * The saved (favourite) articles in the article pager, opened at the one tapped in the
 * favourites list ("article" extra).
 */
public class Activity_Mixed_SavedArticles extends Activity_Mixed_Articles {

    @Override
    protected void populateArticles() {
        try {
            mArticles = new ArrayList<>();
            if (mApplication.mBookmarkHandler.mBookmarked != null) {
                mArticles.addAll(mApplication.mBookmarkHandler.mBookmarked);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
