/*
 * Serves a ViewPager one page fragment per entry of mEditionList. getItem builds each page through
 * newItem, then hands it the edition stub, its index, the page count and the shared previous and
 * next listeners, so the arrows on every page call the same two listeners the owner set.
 * Subclasses change the page class by overriding newItem. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged drops and rebuilds all pages.
 */
package com.sollario.infinitypro.adapter.edition;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.infinitypro.fragment.content.edition.phone.singlepublication.Fragment_Edition_SinglePublicationItem;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.ArrayList;

/**
 * One page per edition, each with previous and next arrows.
 */
public class Adapter_EditionContent_Single extends FragmentStatePagerAdapter {

    public ArrayList<EditionStub> mEditionList;
    public View.OnClickListener mPrevClickListener;
    public View.OnClickListener mNextClickListener;

    public Adapter_EditionContent_Single(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment_Edition_SinglePublicationItem item = newItem();
        // mEditionList must hold this position; while it is null getCount returns 0, so the pager
        // asks for no pages.
        item.mStub = mEditionList.get(position);
        item.mPosition = position;
        // The page gets the total alongside its index, e.g. position 2 of 3 for the last of three
        // editions.
        item.mTotal = getCount();
        item.mPrevClickListener = mPrevClickListener;
        item.mNextClickListener = mNextClickListener;
        return item;
    }

    /** A new, empty page. */
    protected Fragment_Edition_SinglePublicationItem newItem() {
        return new Fragment_Edition_SinglePublicationItem();
    }

    @Override
    public int getCount() {
        return mEditionList != null ? mEditionList.size() : 0;
    }

    /** Pages are rebuilt when the list changes. */
    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE, FragmentStatePagerAdapter recreates every page after
        // notifyDataSetChanged instead of keeping fragments that may show an edition no longer at
        // that index.
        return POSITION_NONE;
    }
}
