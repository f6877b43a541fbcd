/*
 * Tablet grid form of the editions archive: it loads the same reader config, handles clicks the
 * same way and offsets the suggestion container by the header height. assignViews turns on swipe
 * refresh and, when no header height is known, takes the theme's action bar size as the default.
 * onActivityCreated reads the config before calling super, then applies the theme and the stored
 * height through headerLoaded. Grid spacing is converted from dp to pixels by screen density and
 * is wider at the sides on extra-large tablets.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.tablet.archive.Fragment_Edition_ArchiveGrid;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Archive;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;

public class Fragment_MixedEdition_ArchiveGrid extends Fragment_Edition_ArchiveGrid
        implements Listeners.Listener_HeaderChanged
{
    protected MustacheApplication mMustacheApplication;
    protected int mHeaderHeight = 0;

    @Override
    protected void assignViews()
    {
        super.assignViews();

        try
        {
            // Swipe-to-refresh is turned on whenever the view exists.
            if (mSwipeRefresh != null)
            {
                mSwipeRefresh.setEnabled(true);
            }

            //Get height of Action bar to set top margin of suggestion container
            if(mHeaderHeight == 0)
            {
                // Resolved only when no height is known yet; if the theme lacks actionBarSize the
                // height stays 0 and no margin or padding is applied below.
                TypedValue tv = new TypedValue();
                Resources.Theme theme = getActivity().getTheme();
                if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
                {
                    // complexToDimensionPixelSize turns the theme dimension into whole pixels for
                    // this display.
                    mHeaderHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
            }

            if(mHeaderHeight != 0)
            {
                if (mSuggestionContainer != null)
                {
                    RelativeLayout.LayoutParams suggestionParams = (RelativeLayout.LayoutParams) mSuggestionContainer.getLayoutParams();
                    // The suggestion container's top margin is set to the header height so it sits
                    // below the header.
                    suggestionParams.topMargin = mHeaderHeight;

                    //Pad suggestion container
                    DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                    // 5 dp padding on each side, truncated to int, for example 10 px at density
                    // 2.0 or 7 px at density 1.5.
                    int padding = (int)(5 * dm.density);
                    mSuggestionContainer.setPadding(padding, 0, padding, 0);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        try
        {
            mMustacheApplication = MustacheApplication.getInstance();

            // Reset to false first, so a missing reader config means no auto-download while
            // mArchiveLimit keeps its inherited value.
            downloadFirstEdition = false;
            if (mMustacheApplication.mAppConfigRoot != null
                    && mMustacheApplication.mAppConfigRoot.mReader != null)
            {
                downloadFirstEdition = mMustacheApplication.mAppConfigRoot.mReader.mAutoDownload;
                mArchiveLimit = mMustacheApplication.mAppConfigRoot.mReader.mArchiveLimit;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Called after the config values are set, so they are already in place when the base setup
        // runs.
        super.onActivityCreated(savedInstanceState);

        try
        {
            this.applyTheme();

            // Applies the stored height, whether it came from an earlier headerLoaded call or from
            // the action bar default set in assignViews.
            if(mHeaderHeight > 0)
            {
                this.headerLoaded(mHeaderHeight);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme()
    {
        super.applyTheme();

        try
        {
            mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setGridViewSpacing()
    {
        try
        {
            // 32 dp between rows, and 32 dp at the sides on extra-large tablets or 16 dp
            // otherwise; at density 1.5 that is 48 px rows with 48 or 24 px sides, with fractions
            // dropped by the int cast.
            int heightSpacing = 32;
            int marginSpacing = application.isXLargeTab ? 32 : 16;

            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

            heightSpacing = (int)(heightSpacing * dm.density);
            marginSpacing = (int)(marginSpacing * dm.density);

            mRecyclerView.addItemDecoration(new ItemOffsetDecoration(marginSpacing, heightSpacing, false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter()
    {
        return new Adapter_Mixed_Archive(application, getActivity());
    }

    @Override
    protected void onEditionClicked(EditionStub editionStub, int position)
    {
        try
        {
            // The edition is always loaded; the open-click event is tracked only when tracking is
            // turned on.
            mMustacheApplication.loadEdition(getActivity(), editionStub);

            if (mMustacheApplication.mUsesTracking)
            {
                mMustacheApplication.mTrackingHelper.trackEditionOpenClick(getActivity(), editionStub);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int height)
    {
        try
        {
            this.mHeaderHeight = height;
            if(mSuggestionContainer != null)
            {
                // Assumes a RelativeLayout parent; the stored height is reused later by
                // onActivityCreated.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSuggestionContainer.getLayoutParams();
                params.topMargin = height;
                mSuggestionContainer.setLayoutParams(params);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
