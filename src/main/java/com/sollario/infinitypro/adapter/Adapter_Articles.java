/*
 * Feeds a ViewPager one fragment per entry of mArticles: an article fragment built with the
 * adapter's CSS and font size, or a blank fragment for an interstitial. As the pager creates and
 * drops pages, mRegisteredFragments tracks the live ones by position, so notifyFontChanged can
 * redraw them and onPause can pause their web views. With mArticles null the pager has no pages.
 */
package com.sollario.infinitypro.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.infinitypro.fragment.article.Fragment_Article;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.ArticleInterstitial;

import java.util.ArrayList;

/**
 * The legacy article pager: one Fragment_Article per article, an empty page for an interstitial.
 */
public class Adapter_Articles extends FragmentStatePagerAdapter {

    public ArrayList<Article> mArticles;
    public String mArticleCss;
    public boolean isPhone;
    public int mAdvertHeight;
    public int fontSize;
    /**
     * This holds only the pages alive now, keyed by position; it is empty until the pager
     * instantiates a page.
     */
    protected final SparseArray<Fragment> mRegisteredFragments = new SparseArray<Fragment>();

    public Adapter_Articles(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Article article = mArticles.get(position);
        // An interstitial position gets an empty Fragment, which shows a blank page.
        if (article instanceof ArticleInterstitial) {
            return new Fragment();
        }
        Fragment_Article fragment = new Fragment_Article();
        // The settings are copied at creation; a later change to fontSize reaches live pages only
        // through notifyFontChanged.
        fragment.mArticle = article;
        fragment.mArticleCss = mArticleCss;
        fragment.fontSize = fontSize;
        return fragment;
    }

    @Override
    public int getCount() {
        return mArticles != null ? mArticles.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment restored from saved state instead of calling getItem, so
        // the result it returns is what gets registered.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The position is dropped from the registry before the base class destroys the page.
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return mRegisteredFragments.get(position);
    }

    /** Live pages take the new font size. */
    public void notifyFontChanged() {
        // Only registered pages are updated; pages the pager builds later read fontSize in
        // getItem.
        for (int i = 0; i < mRegisteredFragments.size(); i++) {
            Fragment fragment = mRegisteredFragments.valueAt(i);
            if (fragment instanceof Fragment_Article) {
                ((Fragment_Article) fragment).fontSize = fontSize;
                ((Fragment_Article) fragment).loadArticleSummary();
            }
        }
    }

    public void onPause() {
        for (int i = 0; i < mRegisteredFragments.size(); i++) {
            Fragment fragment = mRegisteredFragments.valueAt(i);
            // Pages whose view is gone are skipped, and only a WebView found under
            // webBrowser_webView is paused.
            if (fragment instanceof Fragment_Article && ((Fragment_Article) fragment).getView() != null) {
                android.view.View web = ((Fragment_Article) fragment).getView().findViewById(com.sollario.infinitypro.R.id.webBrowser_webView);
                if (web instanceof android.webkit.WebView) {
                    ((android.webkit.WebView) web).onPause();
                }
            }
        }
    }
}
