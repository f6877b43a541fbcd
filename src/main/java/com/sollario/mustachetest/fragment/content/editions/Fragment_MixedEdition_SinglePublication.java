/*
 * Adapts the shared single-publication edition screen to this app. It adds previous and next arrow
 * buttons, swaps in this app's pager adapter, applies a placeholder image or a body colour as the
 * background, and pushes the content below a header. The arrows and the pages the adapter creates
 * share the parent's previous and next click listeners, so both kinds of control act the same.
 * Arrow visibility is recalculated after the content loads and again on every page change.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.fragment.content.edition.phone.singlepublication.Fragment_Edition_SinglePublication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_SinglePublication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.HashMap;

public class Fragment_MixedEdition_SinglePublication extends Fragment_Edition_SinglePublication implements Listeners.Listener_HeaderChanged
{
    /**
     * Application singleton, taken once when the fragment is constructed.
     */
    protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();

    protected LinearLayout mPrevBtn;
    protected LinearLayout mNextBtn;
    protected int mHeaderHeight = 0;

    @Override
    protected void assignViews()
    {
        // super.assignViews runs first because the arrows are looked up inside rootView.
        super.assignViews();
        try {
            mPrevBtn = (LinearLayout) rootView.findViewById(R.id.edition_prevarrow);
            mNextBtn = (LinearLayout) rootView.findViewById(R.id.edition_nextarrow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initializeFragment()
    {
        super.initializeFragment();
        try {
            if (mPrevBtn != null) {
                // Attaches the same previous and next listeners that setupAdapter passes to the
                // pager adapter, then applies the archive-button style to each arrow.
                mPrevBtn.setOnClickListener(mPreviousClickListener);
                mMustacheApplication.getMixedStyleHandler().modifyArchiveBtnStyle(mPrevBtn);
            }
            if (mNextBtn != null) {
                mNextBtn.setOnClickListener(mNextClickListener);
                mMustacheApplication.getMixedStyleHandler().modifyArchiveBtnStyle(mNextBtn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupAdapter()
    {
        // Does not call super. This adapter fully replaces the parent's and is given the shared
        // click listeners before the pager receives it.
        try {
            mSinglePubAdapter = new Adapter_Mixed_SinglePublication(getChildFragmentManager());
            mSinglePubAdapter.mPrevClickListener = mPreviousClickListener;
            mSinglePubAdapter.mNextClickListener = mNextClickListener;
            mViewPager.setAdapter(mSinglePubAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void pageSelected(int position)
    {
        super.pageSelected(position);
        try {
            updatePageArrows(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadContent()
    {
        super.loadContent();
        try {
            // Sets the arrows for the page shown after loading, not only after later page changes.
            updatePageArrows(mViewPager.getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous arrow is hidden on the first page. The next arrow is hidden on the last page or
     * when there is a single page. With a count of 3: page 0 shows next only, page 1 shows both,
     * page 2 shows previous only. With a count of 0, next is hidden as well.
     */
    protected void updatePageArrows(int position)
    {
        try {
            if (mPrevBtn != null) {
                if (position == 0) {
                    mPrevBtn.setVisibility(View.GONE);
                } else {
                    mPrevBtn.setVisibility(View.VISIBLE);
                }
            }
            if (mNextBtn != null) {
                int count = mSinglePubAdapter.getCount();
                // This branch runs first so that an empty pager hides next. With a count of 0,
                // count - 1 is -1, which a position of 0 never equals.
                if (count <= 1) {
                    mNextBtn.setVisibility(View.GONE);
                } else if (position == (count - 1)) {
                    mNextBtn.setVisibility(View.GONE);
                } else {
                    mNextBtn.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try {
            // applyTheme runs again here after the parent's activity setup. Then any header height
            // stored earlier is applied to the layout.
            applyTheme();
            if (mHeaderHeight > 0)
            {
               headerLoaded(mHeaderHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyTheme()
    {
        super.applyTheme();
        try {
            HashMap<String, AppConfig_Placeholder> placeholders = null;
            if (mMustacheApplication != null && mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mPlaceholders != null) {
                placeholders = mMustacheApplication.mAppConfigRoot.mPlaceholders.mImages;
            }

            // If a "Main" image placeholder is configured, it fills the background image.
            // Otherwise the image is hidden and the root view takes the app body colour.
            if (placeholders != null && !placeholders.isEmpty() && placeholders.containsKey("Main")) {
                mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
            } else {
                if (mBackgroundImage != null) {
                    mBackgroundImage.setVisibility(View.GONE);
                }
                if (rootView != null)
                {
                    //Grab theme background colour
                    rootView.setBackgroundColor(mMustacheApplication.getMixedStyleHandler().getAppBodyColour());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the clicked edition in the reader
     *
     * @param stub the clicked edition
     * @param position position of the edition in the list
     */
    @Override
    protected void onEditionClicked(EditionStub stub, int position)
    {
        try {
            // The position is not needed, because the stub alone identifies the edition to open.
            mMustacheApplication.loadEdition(getActivity(), stub);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int height)
    {
        try {
            mHeaderHeight = height;
            if (mSwipeRefresh != null)
            {
                // Moves the swipe-refresh view down by the header height so the content starts
                // below the header; a height of 120 gives a top margin of 120. The cast expects
                // RelativeLayout parameters; with any other parent, the catch block handles the
                // error and only the stored height changes.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
                params.topMargin = height;
                mSwipeRefresh.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
