/*
 * Feeds the pager from mItems: getCount sizes it from the list, getItem builds a new edition
 * fragment for a position and copies that publication's guid and name into it, and getPageTitle
 * translates the same name for the tab.
 */
package com.sollario.mustachetest.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Saturn;

import java.util.ArrayList;

/**
 * The Saturn template's pager: one edition grid per publication, titled with its name.
 */
public class Adapter_Mixed_SaturnPager extends FragmentStatePagerAdapter {

    /**
     * Must be set before the pager asks for pages; while it is null the pager has no pages.
     * getItem and getPageTitle index it directly, so positions stay below its size.
     */
    public ArrayList<AppConfig_Publication> mItems;

    public Adapter_Mixed_SaturnPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        AppConfig_Publication publication = mItems.get(position);
        Fragment_MixedEdition_Saturn fragment = new Fragment_MixedEdition_Saturn();
        fragment.publicationGuid = publication.mPublicationGuid;
        fragment.mPublicationName = publication.mPublicationName;
        return fragment;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MustacheApplication.getInstance().getTranslatedString(mItems.get(position).mPublicationName);
    }
}
