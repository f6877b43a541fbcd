/*
 * Shows a single publication's editions as pages of a ViewPager, one edition per page, with
 * previous and next buttons that step the pager. initializeFragment builds the page listener and
 * both click listeners before calling super. The adapter takes the listener fields as they stand
 * when setupAdapter runs, so they need to exist first. loadContent replaces the adapter's edition
 * list only when its first edition differs. The selected edition and publication guids are kept on
 * the application object, so jumpToPage can restore the page after a core refresh or orientation
 * change.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.singlepublication;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Single;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.readersdk.components.objects.EditionStub;

public class Fragment_Edition_SinglePublication extends Fragment_Edition_Basic {
    protected View.OnClickListener mPreviousClickListener;
    protected View.OnClickListener mNextClickListener;

    protected Adapter_EditionContent_Single mSinglePubAdapter;

    protected View mNoContentContainer;
    protected TextView mNoContentTextView;

    protected ViewPager mViewPager;


    protected int mDiffCount = 1;
    /**
     * Set by configurationReloaded and read and reset by the next loadContent, so the saved page
     * is restored once per configuration change.
     */
    protected boolean isOrientationChange = false;

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_singlepublication;
    }

    @Override
    protected void assignViews() {
        super.assignViews();

        try {

            //No Content Page
            mNoContentContainer = rootView.findViewById(R.id.editionContent_nocontent);
            mNoContentTextView = (TextView) rootView.findViewById(R.id.editionContent_nocontent_text);

            //View Pager for pages
            mViewPager = (ViewPager) rootView.findViewById(R.id.editionContent_viewPager);


            // Pull-to-refresh is turned off for this layout; the null check covers a layout
            // without the swipe view.
            if(mSwipeRefresh != null)
                mSwipeRefresh.setEnabled(false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Apply App Specific Styling
     */
    @Override
    public void applyTheme() {
        super.applyTheme();

        try {
            if(application != null && application.mStyleHandler!= null) {
                int colour = application.mStyleHandler.getAppFontColour();

                // The instanceof test is also the null check, since it is false when the view was
                // not found.
                if(mNoContentTextView instanceof  TextView)
                {
                    mNoContentTextView.setTypeface(mTypeface);
                    mNoContentTextView.setTextColor(colour);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initializeFragment(){
        try {

            // Each page selection records that page's edition as the position to return to.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        pageSelected(position);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int state) {

                }
            });

            mPreviousClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mViewPager != null) {
                            // ViewPager clamps the index, so pressing previous on the first page
                            // stays on page 0, and next on the last page stays there.
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() -1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            mNextClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mViewPager != null) {
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() +1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }


        super.initializeFragment();
    }

    protected void pageSelected(int page)
    {
        try {
            if (isAdded() && getActivity() != null) {
                // The page index maps directly onto the adapter's edition list; the two guids
                // stored here are the target jumpToPage searches for.
                EditionStub edition = mSinglePubAdapter.mEditionList.get(page);

                application.mLunaLastEdGuid = edition.mEditionGuid;
                application.mLunaLastPubGuid = edition.mPubGuid;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


    @Override
    protected void setupAdapter(){
        try {
            mSinglePubAdapter = new Adapter_EditionContent_Single(getChildFragmentManager());
            mSinglePubAdapter.mPrevClickListener = mPreviousClickListener;
            mSinglePubAdapter.mNextClickListener = mNextClickListener;
            mViewPager.setAdapter(mSinglePubAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void loadContent(){
        try {


            //Load Editions
            loadEditions();

            if(mEditionList != null && mSinglePubAdapter != null){
                // The lists count as the same when either is empty or their first guids match
                // ignoring case. For example, adapter "A" against loaded "a" keeps the current
                // list and only notifies when downloads changed. A null adapter list falls to the
                // else branch and is replaced.
                if(mSinglePubAdapter.mEditionList != null &&
                        (mEditionList.size() <= 0|| mSinglePubAdapter.mEditionList.size() <= 0 ||
                                mSinglePubAdapter.mEditionList.get(0).mEditionGuid.equalsIgnoreCase(mEditionList.get(0).mEditionGuid))){
                    if(application.mDownloadedEditionsModified){
                        mSinglePubAdapter.notifyDataSetChanged();
                        application.mDownloadedEditionsModified = false;
                    }
                } else {
                    // The adapter shares the loaded list object itself rather than a copy of it.
                    mSinglePubAdapter.mEditionList = mEditionList;
                    mSinglePubAdapter.notifyDataSetChanged();

                    // The replacement already shows the latest downloads, so the modified flag is
                    // cleared here too.
                    application.mDownloadedEditionsModified = false;
                }

                // Only a core refresh or orientation change restores the saved page. Any other
                // load clears the saved guids, so the pager keeps its default position.
                if(mIsCoreRefresh || isOrientationChange)
                {
                    jumpToPage();
                    isOrientationChange = false;
                } else
                {
                    application.mLunaLastPubGuid = "";
                    application.mLunaLastEdGuid = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void jumpToPage()
    {
        try {
            if (!TextUtils.isEmpty(application.mLunaLastEdGuid) &&
                    !TextUtils.isEmpty(application.mLunaLastPubGuid) &&
                    mSinglePubAdapter.mEditionList != null &&
                    mSinglePubAdapter.mEditionList.size() > 0) {

                // Stays -1 when no edition matches, in which case the pager is left where it is.
                int index = -1;
                int listSize = mSinglePubAdapter.mEditionList.size();

                // The loop does not stop at a match, so if duplicates exist the last matching
                // edition wins. Guids are compared case-sensitively here, unlike the first-edition
                // check in loadContent.
                for(int i=0; i < listSize; i++)
                {
                    EditionStub stub = mSinglePubAdapter.mEditionList.get(i);
                    // Both the edition and publication guid must match, so an edition guid alone
                    // does not select a page.
                    if(stub.mEditionGuid.equals(application.mLunaLastEdGuid) &&
                            stub.mPubGuid.equals(application.mLunaLastPubGuid))
                    {
                        index = i;
                    }
                }

                if(index != -1)
                {
                    mViewPager.setCurrentItem(index);
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    protected void configurationReloaded() {
        try {
            // The flag is set before super runs, so a reload started from the base class sees it
            // and jumps back to the saved page.
            isOrientationChange = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.configurationReloaded();
    }

    @Override
    protected void trackPage(){
        try {
            // Core refreshes are not tracked, so reloading the same content does not count as
            // another home page view.
            if (application.mTrackingHandler != null && !TextUtils.isEmpty(mPublicationName) && !mIsCoreRefresh) {
                application.mTrackingHandler.trackViewHomePage(getActivity(), mPublicationName, "HomePage");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
