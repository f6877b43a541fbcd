/*
 * Shows a ratings list in a RecyclerView inside a swipe-to-refresh layout, with two advert images
 * that open URLs. onViewCreated finds the views, then onActivityCreated builds the layout manager
 * and adapter, reapplies any stored header margin, shows the spinner and starts a weekly feed
 * download. Downloads are chained: a weekly success or failure starts an overnights download, and
 * only the overnights callbacks stop the spinner and push mRatings into the adapter. A rotation
 * rebuilds the layout manager, and the header height is kept so it can be applied once the
 * container view exists.
 */
package com.sollario.mustachetest.fragment.ratings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.widget.MultiSwipeRefreshLayout;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_RatingsList;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.MixedEnums;
import com.sollario.mustachetest.component.download.feed.Downloader_RatingsFeed;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.ratings.AppConfig_Rating;
import com.sollario.mustachetest.object.ratings.AppConfig_Ratings;
import com.sollario.utilities.ColourUtils;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;

public class Fragment_Ratings extends Fragment_MustacheBasic implements Listeners.Listener_HeaderChanged {

    //Custom Variables
    protected AppConfig_Ratings mRatings;
    /**
     * Created in setupAdapter; updateAdapter later hands it the list held by mRatings.
     */
    protected Adapter_RatingsList mAdapter;
    /**
     * Added to the RecyclerView only on extra-large tablets; the null check in setupLayoutManager
     * stops a second copy of the spacing being added on each rotation.
     */
    private ItemOffsetDecoration mItemDecoration;
    /**
     * Last margin given to headerLoaded; stays 0 until a header reports, and is replayed in
     * onActivityCreated when the header arrived before the container was found.
     */
    protected int mHeaderHeight = 0;

    //App Specific Views
    protected LinearLayout mCoreContainerV;
    protected RecyclerView mRecyclerView;
    protected ImageView mAdvertV1;
    protected ImageView mAdvertV2;
    /**
     * Swipe handler; a pull gives the same weekly-then-overnights download as the first load.
     */
    protected SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    //RecyclerView Variables
    protected RecyclerView.LayoutManager mLayoutManager;

    protected MultiSwipeRefreshLayout mSwipeRefresh;


    @Override
    protected int getLayout() {
        return R.layout.fragment_ratings;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            // Every lookup here may find nothing, so later code checks these fields before use.
            mCoreContainerV = (LinearLayout) view.findViewById(R.id.ratings_corecontainer);

            // One listener serves both adverts; onAdvertClicked tells them apart by view id.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdvertClicked(v);
                }
            };
            mAdvertV1 = (ImageView) view.findViewById(R.id.ratings_advert1);
            if (mAdvertV1 != null) {
                mAdvertV1.setOnClickListener(clickListener);
            }

            mAdvertV2 = (ImageView) view.findViewById(R.id.ratings_advert2);
            if (mAdvertV2 != null) {
                mAdvertV2.setOnClickListener(clickListener);
            }

            mSwipeRefresh = (MultiSwipeRefreshLayout) view.findViewById(R.id.ratings_swipeRefreshLayout);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.ratings_recyclerview);

            if (mSwipeRefresh != null) {
                // Only the RecyclerView id is passed as the layout's swipeable child.
                mSwipeRefresh.setSwipeableChildren(R.id.ratings_recyclerview);

                mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                };
                mSwipeRefresh.setOnRefreshListener(mRefreshListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            //Recyclerview layout & adapter setup
            if (mRecyclerView != null) {
                // On first setup mAdapter is still null here, so setupAdapter applies the
                // orientation itself.
                setupLayoutManager(getResources().getConfiguration());
            }

            setupAdapter();

            //Sync header spacing
            if (mHeaderHeight > 0) {
                // Replays a header height that arrived before mCoreContainerV was found.
                headerLoaded(mHeaderHeight);
            }

            //Download ratings
            setRefreshStatus(true);
            // isRefresh is true, so the first load sets mForceDownload on the downloader.
            downloadData(getResources().getString(R.string.urls_ratings_weekly), true, MixedEnums.RatingsOptions.Weekly);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks grid or list from device size and orientation, then reconfigures an existing adapter
     * for the new orientation.
     */
    protected void setupLayoutManager(Configuration config) {
        try {
            if (isAdded() && getActivity() != null) {

                if (DeviceUtils.isXLargeTablet(mMustacheApplication)) {
                    //GRID COLUMNS
                    int gridColumns;
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Landscape uses 4 columns and portrait 3; with the span lookup below,
                        // item 0 takes 2 of them, so in landscape items 1 and 2 fill its row and
                        // in portrait only item 1 does.
                        gridColumns = 4;
                    } else {
                        gridColumns = 3;
                    }

                    mLayoutManager = new GridLayoutManager(getActivity(), gridColumns);
                    ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == 0) {
                                return 2;
                            }

                            return 1;
                        }
                    });

                    // The decoration survives a rotation because it stays on the same
                    // RecyclerView; only a new view, after onDestroyView clears the field, gets a
                    // fresh one.
                    if (mItemDecoration == null) {
                        //Add custom spacing
                        int spacing = getResources().getDimensionPixelSize(R.dimen.padding_medium);
                        // Passes padding_medium and twice that value as the spacing.
                        mItemDecoration = new ItemOffsetDecoration(spacing, spacing * 2, false, true);
                        mRecyclerView.addItemDecoration(mItemDecoration);
                    }
                } else {
                    //LINEAR LAYOUT
                    mLayoutManager = new LinearLayoutManager(getContext());
                    ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
                }

                //Setup
                mRecyclerView.setLayoutManager(mLayoutManager);
                // Reached on rotation, where the adapter already exists and must reorganise its
                // list for the new orientation before it redraws.
                if (mAdapter != null) {
                    mAdapter.mIsLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
                    mAdapter.organiseAdapterList();
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onAdvertClicked(View v) {
        try {
            // Ids other than the two adverts are ignored.
            if (isAdded() && getActivity() != null && v != null) {

                if (v.getId() == R.id.ratings_advert1) {
                    String url = getActivity().getResources().getString(R.string.urls_advert_barb);
                    mMustacheApplication.openUrl(getActivity(), url);
                } else if (v.getId() == R.id.ratings_advert2) {
                    String url = getActivity().getResources().getString(R.string.urls_advert_overnights);
                    mMustacheApplication.openUrl(getActivity(), url);
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter on each call, giving it the device size, the current orientation and
     * the rating click handler; it is attached only when the RecyclerView was found.
     */
    protected void setupAdapter() {
        try {
            if (isAdded() && getActivity() != null) {

                MixedEnums.DeviceSizes deviceSize = MixedEnums.getDeviceSize(getActivity());

                mAdapter = new Adapter_RatingsList();
                mAdapter.mDeviceSize = deviceSize;
                mAdapter.mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                mAdapter.mOnRatingClicked = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRatingClicked(v);
                    }
                };

                if (mRecyclerView != null) {
                    mRecyclerView.setAdapter(mAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onRatingClicked(View v) {
        try {
            if (isAdded() && getActivity() != null && v != null) {
                // The clicked view carries its rating in the R.id.metaItem tag; a missing tag or
                // one that is not an AppConfig_Rating does nothing.
                Object metaObj = v.getTag(R.id.metaItem);
                if (metaObj instanceof AppConfig_Rating) {
                    AppConfig_Rating rating = (AppConfig_Rating) metaObj;
                    mMustacheApplication.loadRating(getActivity(), rating);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not call setRefreshStatus(true), since this runs from the swipe listener.
     */
    protected void refreshData() {
        try {
            if (isAdded() && getActivity() != null) {
                downloadData(getActivity().getResources().getString(R.string.urls_ratings_weekly), true, MixedEnums.RatingsOptions.Weekly);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips silently when detached or given an empty URL. ratingsOption travels into the callbacks
     * so the result handlers know which stage of the chain finished.
     */
    protected void downloadData(String downloadUrl, final boolean isRefresh, final MixedEnums.RatingsOptions ratingsOption) {
        try {
            if (isAdded() && getActivity() != null && !TextUtils.isEmpty(downloadUrl)) {
                /**
                 * Create configuration object to pass to downloader
                 */
                Downloader_RatingsFeed downloader = new Downloader_RatingsFeed();
                downloader.mFeedUrl = downloadUrl;
                downloader.mForceDownload = isRefresh;
                downloader.mRatingsOption = ratingsOption;

                /**
                 * Start download of the ratings feed
                 */
                downloader.download(getActivity(), new Listeners.Listener_Generic() {
                    @Override
                    public void downloadComplete(Object object) {
                        onDownloadSuccess(object, isRefresh, ratingsOption);
                    }
                    @Override
                    public void downloadFailed() {
                        onDownloadFailed(isRefresh, ratingsOption);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Weekly stores the feed and moves on to overnights with the same isRefresh; Overnights merges
     * one rating into the list, then stops the spinner and refreshes the adapter.
     */
    protected void onDownloadSuccess(Object responseObject, boolean isRefresh, MixedEnums.RatingsOptions ratingsOption) {
        try {
            if (isAdded() && getActivity() != null) {
                switch (ratingsOption) {
                    case Weekly:
                        // A response of another type leaves any earlier mRatings in place.
                        if (responseObject instanceof  AppConfig_Ratings) {
                            mRatings = (AppConfig_Ratings) responseObject;
                        }
                        downloadData(getActivity().getResources().getString(R.string.urls_ratings_overnights), isRefresh, MixedEnums.RatingsOptions.Overnights);

                        break;
                    case Overnights:
                        if (responseObject instanceof  AppConfig_Rating) {
                            // Null here when the weekly stage failed or gave another type; a list
                            // is then built with a default position colour and no items, so the
                            // overnights rating becomes its only entry.
                            if (mRatings == null) {
                                mRatings = new AppConfig_Ratings();
                                mRatings.positionColour = ColourUtils.convertRgbToColour("#ed1a2f");
                                mRatings.ratingsList = new ArrayList<>();
                            }

                            //Find pos of overnights
                            int overnightPos = -1;
                            int listSize = mRatings.ratingsList.size();
                            // Keeps the last index whose lowercased title contains "overnights";
                            // for titles ["Weekly Top 10", "Channel Overnights"], overnightPos
                            // ends as 1.
                            for (int i = 0; i < listSize; i++) {
                                String title = mRatings.ratingsList.get(i).title.toLowerCase();

                                if (title.contains("overnights")) {
                                    overnightPos = i;
                                }
                            }

                            // With no match the new rating goes to index 0, the slot that spans
                            // two grid columns on tablets; with a match it replaces that entry in
                            // place, so the list order is kept.
                            if (overnightPos == -1) {
                                //Overnights not found in list, add manually
                                mRatings.ratingsList.add(0, (AppConfig_Rating) responseObject);
                            } else {
                                //Overnights found in list, replace with latest
                                mRatings.ratingsList.remove(overnightPos);
                                mRatings.ratingsList.add(overnightPos, (AppConfig_Rating) responseObject);
                            }
                        }

                        setRefreshStatus(false);
                        updateAdapter();

                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A weekly failure still goes on to overnights; an overnights failure stops the spinner and
     * shows whatever mRatings holds, and leaves the adapter alone when nothing was loaded.
     */
    protected void onDownloadFailed(boolean isRefresh, MixedEnums.RatingsOptions ratingsOption) {
        try {
            if (isAdded() && getActivity() != null) {
                switch (ratingsOption) {
                    case Weekly:
                        downloadData(getActivity().getResources().getString(R.string.urls_ratings_overnights), isRefresh, MixedEnums.RatingsOptions.Overnights);
                        break;
                    case Overnights:
                        setRefreshStatus(false);
                        if (mRatings != null) {
                            updateAdapter();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateAdapter() {
        try {
            if (isAdded() && getActivity() != null && mAdapter != null) {

                // The adapter gets the same list object as mRatings, not a copy made here, and
                // organiseAdapterList runs before the redraw.
                mAdapter.mRatingsList = mRatings.ratingsList;
                mAdapter.organiseAdapterList();
                mAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int marginPx) {
        try {
            if (mCoreContainerV != null) {
                // The cast needs the container's parent to be a RelativeLayout; the top margin
                // pushes the content below the header.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCoreContainerV.getLayoutParams();
                params.topMargin = marginPx;
                mCoreContainerV.setLayoutParams(params);
            }
            // Stored even when the container is not found yet, so onActivityCreated can apply it
            // later.
            mHeaderHeight = marginPx;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Uses newConfig rather than reading the resources, so the new orientation is what
            // drives the column count.
            setupLayoutManager(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next view add its own spacing decoration, since the old one belonged to the
        // destroyed RecyclerView.
        mItemDecoration = null;

    }

    /**
     * Posts to mHandler, so the spinner changes later, in order with other posted work, and not
     * during the calling callback.
     */
    private void setRefreshStatus(final boolean isRefreshing) {
        try {
            if (isAdded() && getActivity() != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            // Checked again inside run because the fragment can detach between
                            // posting and running.
                            if (isAdded() && getActivity() != null && mSwipeRefresh != null) {
                                mSwipeRefresh.setRefreshing(isRefreshing);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
