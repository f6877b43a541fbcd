/*
 * Pager adapter that makes a new Fragment_PopoverItem for each article in mStubs. It passes each
 * one the stub's URL, the shared cache settings, the loaded listener and the edition. mStubs must
 * be set before the pager asks for items.
 */
package com.sollario.readersdk.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_PopoverItem;

import java.util.ArrayList;

/**
 * The article popover pager: one article page per popover of the list.
 */
public class PopoverAdapter extends FragmentStatePagerAdapter {

	public ArrayList<PopoverStub> mStubs;
	public String mCachePath;
	public ArrayList<String> mCacheFolder;
	public Listeners.PopoverLoadedListener loadedListener;
	public EditionStub edition;

	public PopoverAdapter(FragmentManager fm) {
		// With this behaviour only the page on screen is resumed; neighbours the pager keeps alive
		// stay merely started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	@Override
	public int getCount() {
		return mStubs == null ? 0 : mStubs.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment_PopoverItem item = new Fragment_PopoverItem();
		item.mDownloadUrl = mStubs.get(position).url;
		item.mCacheFolder = mCacheFolder;
		item.mCachePath = mCachePath;
		item.loadedListener = loadedListener;
		item.edition = edition;
		// The fragment's page number is its zero-based pager position, not the stub's
		// parentPageNumber.
		item.pageNumber = position;
		return item;
	}
}
