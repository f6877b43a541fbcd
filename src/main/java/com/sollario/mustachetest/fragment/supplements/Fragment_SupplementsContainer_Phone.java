/*
 * Shows the supplement publications as tabs over a pager. onCreateView looks up the tab strip and
 * the pager in the root view from the base class. setupSupplements first lets the base class fill
 * mSupplements, then gives the pager an adapter with one edition page per publication and links
 * the tabs to it. If either view was not found, the setup throws into its catch and no pager is
 * shown.
 */
package com.sollario.mustachetest.fragment.supplements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Supplement;

/**
 * The supplements: one tab per supplement publication, each page the grid of that
 * publication's editions.
 */
public class Fragment_SupplementsContainer_Phone extends Fragment_SupplementsContainer {

    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from getLayout must contain both ids. If an id is missing, its field stays
        // null and setupSupplements later fails.
        View myView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mTabLayout = myView.findViewById(R.id.supplements_tabLayout);
            mViewPager = myView.findViewById(R.id.supplements_viewPager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return myView;
    }

    @Override
    protected void setupSupplements() {
        super.setupSupplements();
        try {
            // With a null or empty list the pager gets no adapter and the tab strip is left as it
            // was.
            if (mSupplements != null && mSupplements.size() > 0) {
                // Only the visible page is moved to the resumed state. FragmentStatePagerAdapter
                // destroys pages that leave the window and keeps only their saved state.
                mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @Override
                    public Fragment getItem(int position) {
                        AppConfig_Publication publication = mSupplements.get(position);
                        // Each call builds a new page. The guid and name are set as fields on the
                        // new page.
                        Fragment_MixedEdition_Supplement page = new Fragment_MixedEdition_Supplement();
                        page.publicationGuid = publication.mPublicationGuid;
                        page.mPublicationName = publication.mPublicationName;
                        return page;
                    }

                    @Override
                    public int getCount() {
                        return mSupplements.size();
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        // The tab title is the translated publication name.
                        return mMustacheApplication.getTranslatedString(mSupplements.get(position).mPublicationName);
                    }
                });
                mTabLayout.setupWithViewPager(mViewPager);
                // With two or more supplements the tab strip shows. With exactly one, only its
                // page is visible.
                displayView(mTabLayout, mSupplements.size() > 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        // This layout must hold supplements_tabLayout and supplements_viewPager.
        return R.layout.fragment_supplements_pager;
    }
}
