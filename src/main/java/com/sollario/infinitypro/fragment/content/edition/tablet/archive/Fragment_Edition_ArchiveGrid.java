/*
 * Replaces the parent's layout manager with a GridLayoutManager whose column count comes from
 * application.getSpanCount for the current orientation. On rotation it changes that count on the
 * existing manager instead of building a new one.
 */
package com.sollario.infinitypro.fragment.content.edition.tablet.archive;

import android.content.res.Configuration;

import androidx.recyclerview.widget.GridLayoutManager;

import com.sollario.infinitypro.fragment.content.edition.phone.archive.Fragment_Edition_Archive;

/**
 * The archive template on tablets: the editions in a grid (getSpanCount columns) instead of a
 * list.
 */
public class Fragment_Edition_ArchiveGrid extends Fragment_Edition_Archive {

    @Override
    public void setupLayoutManager() {
        try {
            int orientation = getResources().getConfiguration().orientation;
            mLayoutManager = new GridLayoutManager(getActivity(), application.getSpanCount(orientation));
            mRecyclerView.setLayoutManager(mLayoutManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The span count changes only once a grid is in place. If setupLayoutManager has not
            // run or failed, nothing happens. Changing it in place keeps the existing manager and
            // adapter.
            if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanCount(application.getSpanCount(newConfig.orientation));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
