/*
 * Hosts a tabbed pager with one page per publication, plus a banner advert and page-view tracking.
 * The publications come from the selected zone if it has any, and otherwise from the reader
 * config. trackPage picks its list by the same rule, so a page index always points at the same
 * publication in both places. Tab clicks move the pager, and pager swipes select the tab. The
 * isFromSwipe flag stops these two listeners from calling each other in a loop. setupBannerAd runs
 * once after the activity is created and again on each resume.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.tabs.TabLayout;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.infinitypro.widget.TypefaceTabLayout;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_SaturnPager;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.utilities.NetworkUtils;
import com.sollario.utilities.component.IndexedHashMap;

import java.util.ArrayList;

public class Fragment_MixedEdition_SaturnContainer extends Fragment_MustacheBasic implements Listeners.Listener_HeaderChanged
{
    /**
     * Public so that callers can turn off trackPage while a core refresh rebuilds this fragment.
     */
    public boolean mIsCoreRefresh = false;

    protected AppConfig_Zone mSelectedZone;
    protected ViewPager mViewPager;
    /**
     * True only while updateTabs selects a tab in code, so that onTabSelected knows not to move
     * the pager back.
     */
    protected boolean isFromSwipe;
    protected TypefaceTabLayout mSupplementsTabLayout;
    protected TabLayout.OnTabSelectedListener mTabSelectedListener;
    protected Adapter_Mixed_SaturnPager mAdapter;

    protected AppConfig_Advert mBannerAdConfig;
    protected AdvertView mAdvertContainer;
    /**
     * Header height stored by headerLoaded; zero means no height has been reported yet.
     */
    protected int mHeaderHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The casts and the setActivity call are inside the try. If a view is missing or has a
        // different type, the later fields stay null, and the null checks elsewhere skip that
        // view.
        try {
            mSupplementsTabLayout = (TypefaceTabLayout) view.findViewById(R.id.editionContent_supplementsTabLayout);
            mViewPager = (ViewPager) view.findViewById(R.id.editionContent_viewPager);
            mAdvertContainer = (AdvertView) view.findViewById(R.id.banner_ad);
            mAdvertContainer.setActivity(this.getActivity());
            mAdvertContainer.collapse = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try {
            // Replaces the static ReaderManager listener map with a new, empty one each time this
            // fragment's activity is created.
            ReaderManager.mEditionsDownloadlisteners = new IndexedHashMap<>();

            // The whole pager and tab setup is skipped if the tab layout was not found or the app
            // config has not loaded.
            if (mSupplementsTabLayout != null && mMustacheApplication.mAppConfigRoot != null) {
                //Tabbed supplements view
                mTabSelectedListener = new TabLayout.OnTabSelectedListener()
                {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab)
                    {
                        try {
                        // A tab selection that comes from a swipe already has the pager on the
                        // right page, so only real tab clicks move it.
                        if (!isFromSwipe) {
                            int position = tab.getPosition();
                            mViewPager.setCurrentItem(position);
                        }
                      } catch (Exception e) {
                      e.printStackTrace();
                     }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab)
                    {

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab)
                    {

                    }
                };
                mSupplementsTabLayout.setOnTabSelectedListener(mTabSelectedListener);

                mAdapter = new Adapter_Mixed_SaturnPager(getChildFragmentManager());
                mSelectedZone = mMustacheApplication.mZoneHelper.getSelectedZone();
                // Zone publications win. The tab strip is hidden only in the reader-config branch
                // when that list has exactly one publication; a single-publication zone still
                // shows its one tab.
                if (mSelectedZone != null && mSelectedZone.mAllPublcations != null) {
                    mAdapter.mItems = mSelectedZone.mAllPublcations;
                } else if (mMustacheApplication.mAppConfigRoot.mReader != null && mMustacheApplication.mAppConfigRoot.mReader.mPublications != null) {
                    mAdapter.mItems = mMustacheApplication.mAppConfigRoot.mReader.mPublications;
                    if (mAdapter.getCount() == 1) {
                        mSupplementsTabLayout.setVisibility(View.GONE);
                    }
                }
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        try {
                            // Keeps the tab strip in step with a swipe, then records the view for
                            // the newly shown publication.
                            updateTabs(position);
                            trackPage(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {
                    }
                });
                // The adapter must be set before setupWithViewPager, which builds the tabs from
                // the pager's adapter.
                mViewPager.setAdapter(mAdapter);
                mSupplementsTabLayout.setupWithViewPager(mViewPager);
                // Posted to the tab layout's queue so that the font is applied after
                // setupWithViewPager has created the tabs. The font is loaded from the "fonts/"
                // folder only when the scroller config names a non-empty font.
                mSupplementsTabLayout.post(new Runnable() {
                    public void run() {
                        if (mMustacheApplication.mAppConfigRoot.mScroller != null && mMustacheApplication.mAppConfigRoot.mScroller.mFont != null && mMustacheApplication.mAppConfigRoot.mScroller.mFont.mName != null && !mMustacheApplication.mAppConfigRoot.mScroller.mFont.mName.isEmpty()) {
                            try {
                                //Load font
                                Typeface tf = FontCache.get("fonts/" + mMustacheApplication.mAppConfigRoot.mScroller.mFont.mName, getActivity(), true);
                                mSupplementsTabLayout.setTypeface(tf);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            mBannerAdConfig = mMustacheApplication.getAdvertObject("Banner", "Home");
            setupBannerAd();

            applyContentTheme();

            // Replays a height already stored through headerLoaded. In this class that call only
            // stores the same value again.
            if (mHeaderHeight > 0)
            {
               headerLoaded(mHeaderHeight);
            }

            //With Segment, a simple home page event is tracked instead of the first page
            if (mMustacheApplication.mUsesSegment)
            {
                if (mMustacheApplication.mTrackingHelper != null)
                    mMustacheApplication.mTrackingHelper.trackSimpleHomePage(this.getActivity());
            }
            else
            {
                trackPage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows and builds the banner only when an advert config exists and the device is online; in
     * any other case the container is hidden. Because it runs on every resume, the banner appears
     * or disappears as connectivity changes between visits. The application, config and size are
     * all set before makeAdvert. Extra-large tablets get a leaderboard size, and all other devices
     * get a standard banner.
     */
    protected void setupBannerAd()
    {
        try {
            if (mBannerAdConfig != null && NetworkUtils.isConnected(getActivity())) {
                if (mAdvertContainer != null) {
                    mAdvertContainer.setVisibility(View.VISIBLE);
                    mAdvertContainer.onResume();
                    mAdvertContainer.setApplication(mMustacheApplication);
                    mAdvertContainer.setAdConfig(mBannerAdConfig);
                    if (mMustacheApplication.isXLargeTab) {
                        mAdvertContainer.mAdSize = AdSize.LEADERBOARD;
                    } else {
                        mAdvertContainer.mAdSize = AdSize.BANNER;
                    }
                    mAdvertContainer.makeAdvert();
                }
            } else {
                if (mAdvertContainer != null) {
                    mAdvertContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_edition_saturn_container;
    }

    /**
     * Selects the tab at position while isFromSwipe is raised, then lowers the flag again. If
     * position is outside the tab list, get throws, the catch block handles it, and isFromSwipe
     * stays true until the next call.
     */
    protected void updateTabs(int position)
    {
        try {
            //Ensure that the onTabSelected from the tab layout does not run as we change position to the user swiping/scrolling through the list
            isFromSwipe = true;
            //Tab to have focus
            if (mSupplementsTabLayout != null && mSupplementsTabLayout.mTabs != null) {
                mSupplementsTabLayout.mTabs.get(position).select();
            }
            isFromSwipe = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scroller's selected colour is used both for the selected tab text and for the indicator
     * line under it.
     */
    public void applyContentTheme()
    {
        try {
            if (mSupplementsTabLayout != null) {
                mSupplementsTabLayout.setBackgroundColor(mMustacheApplication.getMixedStyleHandler().getScrollerBackgroundColour());
                mSupplementsTabLayout.setTabTextColors(mMustacheApplication.getMixedStyleHandler().getScrollerForegroundColour(), mMustacheApplication.getMixedStyleHandler().getScrollerSelectedColour());
                mSupplementsTabLayout.setSelectedTabIndicatorColor(mMustacheApplication.getMixedStyleHandler().getScrollerSelectedColour());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the height. The value is read back when the activity is created.
     */
    @Override
    public void headerLoaded(int height)
    {
        try {
            mHeaderHeight = height;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try {
            setupBannerAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires home page view tracking for the publication at the given position
     *
     * @param position index of the selected publication
     */
    protected void trackPage(int position)
    {
        try {
            //Skip tracking during a core refresh
            if (mMustacheApplication.mTrackingHelper != null && !mIsCoreRefresh) {
                ArrayList<AppConfig_Publication> pubList = null;
                AppConfig_Publication pub;
                if (mSelectedZone != null && mSelectedZone.mAllPublcations != null) {
                    pubList = mSelectedZone.mAllPublcations;
                } else if (mMustacheApplication.mAppConfigRoot.mReader != null && mMustacheApplication.mAppConfigRoot.mReader.mPublications != null) {
                    pubList = mMustacheApplication.mAppConfigRoot.mReader.mPublications;
                }

                // position indexes the same list the adapter shows. For example, a zone with three
                // publications and position 2 tracks the third publication's name with the
                // "HomePage" label. An empty or missing list tracks nothing, and an index out of
                // range throws, which the catch block handles.
                if (pubList != null && pubList.size() > 0) {
                    pub = pubList.get(position);
                    mMustacheApplication.mTrackingHelper.trackViewHomePage(getActivity(), pub.mPublicationName, "HomePage");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
