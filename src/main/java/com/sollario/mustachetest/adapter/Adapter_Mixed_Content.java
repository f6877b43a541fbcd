package com.sollario.mustachetest.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.mustachetest.MustacheApplication;

import java.util.ArrayList;

/**
 * Base of the app's content pagers: the page items, the fragments built so far by position
 * (registeredFragments), and the header and toolbar heights the pages are offset by.
 */
public abstract class Adapter_Mixed_Content extends FragmentStatePagerAdapter {

    public ArrayList<?> mItems;
    protected SparseArray<Fragment> registeredFragments = new SparseArray<>();
    protected int mHeaderHeight, mToolbarHeight;
    protected MustacheApplication mApplication;

    public Adapter_Mixed_Content(FragmentManager fm) {
        super(fm);
        mApplication = MustacheApplication.getInstance();
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Pages are rebuilt when the items change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Hook for subclasses to reload the pages built so far.
     */
    public void updateContent() {
    }

    /**
     * Hook for subclasses to offset the pages for a new header height.
     */
    public void updateForHeader(int headerHeight, int toolbarHeight) {
        mHeaderHeight = headerHeight;
        mToolbarHeight = toolbarHeight;
    }

    /**
     * Stops the loading indicator of every native section page built so far.
     */
    public void cancelSectionLoading(boolean forced) {
        try {
            for (int i = 0; i < registeredFragments.size(); i++) {
                Fragment fragment = registeredFragments.valueAt(i);
                if (fragment instanceof Fragment_Section) {
                    ((Fragment_Section) fragment).cancelLoading(forced);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
