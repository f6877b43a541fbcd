/*
 * setupAdapter builds one Adapter_MixedSections_NeptuneTablet from the inherited application,
 * articles and click listeners, and puts it on the inherited RecyclerView with a vertical list
 * layout. forceUpdate later hands that adapter the current mArticles and redraws. The adapter
 * field is the state the two methods share.
 */
package com.sollario.mustachetest.fragment.content.sections.neptune;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollario.infinitypro.fragment.content.section.phone.table.Fragment_Section_Table;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.sections.Adapter_MixedSections_NeptuneTablet;

import java.util.ArrayList;

/**
 * A section of a "Neptune" flat plan on a tablet: the section list (pull to refresh) with the
 * Neptune front-page rows of several articles each.
 */
public class Fragment_MixedSections_NeptuneTablet extends Fragment_Section_Table {

    protected Adapter_MixedSections_NeptuneTablet mRowsAdapter;

    @Override
    protected void setupAdapter(int scrolled) {
        try {
            // The rows adapter is built once; later article lists arrive through forceUpdate.
            if (mRowsAdapter == null && application != null && application.mStyleHandler != null) {
                // Built only once the application and its style handler exist; until then each
                // call leaves the list without this adapter, and the next call tries again.
                mRowsAdapter = new Adapter_MixedSections_NeptuneTablet(application, getActivity());
                mRowsAdapter.mArticles = mArticles != null ? mArticles : new ArrayList<>();
                mRowsAdapter.mArticleClickListener = mArticleClickListener;
                mRowsAdapter.mArticleLongClickListener = mArticleLongClickListener;
                // The orientation is read once, when the adapter is built, and later calls do not
                // refresh it.
                mRowsAdapter.mOrientation = getResources().getConfiguration().orientation;
                mRowsAdapter.mBlankImage = getResources().getDrawable(R.drawable.placeholder);
            }
            // The layout manager and adapter are not set again when the list already shows this
            // adapter, so repeated setup keeps the scroll position.
            if (mRowsAdapter != null && mRecyclerView.getAdapter() != mRowsAdapter) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRecyclerView.setAdapter(mRowsAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void forceUpdate() {
        try {
            if (mRowsAdapter != null) {
                // A null article list becomes an empty one, giving zero rows; before the adapter
                // exists this method does nothing.
                mRowsAdapter.mArticles = mArticles != null ? mArticles : new ArrayList<>();
                mRowsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
