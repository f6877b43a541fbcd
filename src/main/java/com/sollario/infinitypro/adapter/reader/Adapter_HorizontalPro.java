/*
 * Makes the reader's horizontal pager build each page as a Fragment_VerticalPagePro and keeps the
 * live page fragments reachable by position. instantiateItem records each fragment in mFragments.
 * destroyItem removes the entry before the base class releases the fragment, then reports the
 * position to mFragmentDestroyedListener. mFragments therefore holds only the pages the pager
 * currently keeps.
 */
package com.sollario.infinitypro.adapter.reader;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_VerticalPagePro;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;

/**
 * The reader pager of the layer: its pages are Fragment_VerticalPagePro, the live ones are kept in
 * mFragments by position, and mFragmentDestroyedListener hears when one goes.
 */
public class Adapter_HorizontalPro extends InfinityHorizontalAdapter {

    public SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    public Listeners.Listener_FragmentDestroyed mFragmentDestroyedListener;

    public Adapter_HorizontalPro(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment_InfinityVerticalPage getPageFragment() {
        return new Fragment_VerticalPagePro();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // put replaces any older entry at the same position.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
        // The listener runs after the entry is removed, so a lookup of that position in mFragments
        // from inside the callback finds nothing.
        if (mFragmentDestroyedListener != null) {
            mFragmentDestroyedListener.fragmentDestroyed(position);
        }
    }
}
