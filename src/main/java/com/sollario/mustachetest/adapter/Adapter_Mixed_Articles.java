/*
 * Builds each page fragment on demand from mItems. An Article becomes a Fragment_Article. An
 * Object[] pair whose second element is a MustacheInterstitial becomes a
 * Fragment_Mixed_Interstitial when the first element is an AppConfig_FlatPlan_Interstitial,
 * otherwise a Fragment_MustacheInterstitial. instantiateItem records each live fragment in
 * registeredFragments, and the base class drops it again in destroyItem. updateContent,
 * updateForHeader and checkCanGoBack walk that map, so they reach only pages that currently exist.
 */
package com.sollario.mustachetest.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.Fragment_Mixed_Interstitial;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.fragment.mustache.Fragment_Article;
import com.sollario.mustachetest.fragment.mustache.Fragment_MustacheInterstitial;
import com.sollario.mustachetest.object.MustacheInterstitial;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan_Interstitial;

/**
 * The article pager. mItems holds Articles, and interstitials as Object[]{flat plan,
 * MustacheInterstitial} between them.
 */
public class Adapter_Mixed_Articles extends Adapter_Mixed_Content {

    /**
     * Handed only to Fragment_MustacheInterstitial pages created after it is set; pages already
     * built keep whatever they were given.
     */
    public Listeners.Listener_MustacheAdvert mMustacheAdvertListener;

    public Adapter_Mixed_Articles(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for an item of any other type, or for a pair whose second element is not a
        // MustacheInterstitial, and getItem then returns null.
        Fragment newFragment = null;
        try {
            Object item = mItems.get(position);
            if (item instanceof Article) {
                newFragment = new Fragment_Article();
                ((Fragment_Article) newFragment).mArticle = (Article) item;
            } else if (item instanceof Object[]) {
                Object[] mix = (Object[]) item;
                if (mix[1] instanceof MustacheInterstitial) {
                    // This page receives only the flat plan entry's mAdvert; the
                    // MustacheInterstitial at index 1 is not passed on.
                    if (mix[0] instanceof AppConfig_FlatPlan_Interstitial) {
                        newFragment = new Fragment_Mixed_Interstitial();
                        ((Fragment_Mixed_Interstitial) newFragment).mInterstitialAd = ((AppConfig_FlatPlan_Interstitial) mix[0]).mAdvert;
                    } else {
                        newFragment = new Fragment_MustacheInterstitial();
                        ((Fragment_MustacheInterstitial) newFragment).mMustacheAdvertListener = mMustacheAdvertListener;
                        ((Fragment_MustacheInterstitial) newFragment).mMustacheInterstitial = (MustacheInterstitial) mix[1];
                        ((Fragment_MustacheInterstitial) newFragment).mFlatPlan = (AppConfig_FlatPlan) mix[0];
                    }
                }
            }

            // mHeaderHeight is 0 until updateForHeader runs, so pages created earlier skip this
            // and get the height from the loop in updateForHeader instead.
            if (newFragment instanceof Listeners.Listener_HeaderChanged && mHeaderHeight > 0) {
                ((Listeners.Listener_HeaderChanged) newFragment).headerLoaded(mHeaderHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass can return a fragment it already holds without calling getItem, so
        // registering here covers both new and existing pages.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof Fragment) {
            registeredFragments.put(position, (Fragment) fragment);
        }
        return fragment;
    }

    /**
     * Reloads the article pages built so far (e.g. after a theme change).
     */
    @Override
    public void updateContent() {
        try {
            // Only pages between instantiateItem and destroyItem are in the map, so pages that
            // were destroyed are not reloaded here.
            for (int i = 0; i < registeredFragments.size(); i++) {
                Fragment fragment = registeredFragments.valueAt(i);
                if (fragment instanceof Fragment_Article) {
                    ((Fragment_Article) fragment).loadContent();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The article pages are rendered again with the new font sizes.
     */
    public void updateFontSize() {
        updateContent();
    }

    @Override
    public void updateForHeader(int headerHeight, int toolbarHeight) {
        super.updateForHeader(headerHeight, toolbarHeight);
        try {
            for (int i = 0; i < registeredFragments.size(); i++) {
                Fragment fragment = registeredFragments.valueAt(i);
                if (fragment instanceof Listeners.Listener_HeaderChanged) {
                    ((Listeners.Listener_HeaderChanged) fragment).headerLoaded(headerHeight);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * False when the page at that position handles Back itself (e.g. its web view goes back).
     */
    public boolean checkCanGoBack(int position) {
        try {
            // A position with no live fragment gives null, which fails the instanceof test, so
            // Back falls through to true.
            Fragment fragment = registeredFragments.get(position);
            if (fragment instanceof Fragment_MustacheBasic) {
                return ((Fragment_MustacheBasic) fragment).canGoBack();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
