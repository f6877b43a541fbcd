/*
 * Shows a section's articles as a vertical RecyclerView inside a swipe-to-refresh layout whose top
 * margin leaves room for the tab bar. onCreateView finds the views and clears any adapter and
 * scroll listener left from an earlier view. onActivityCreated restores the cover ad state, wires
 * pull-to-refresh and then calls setupAdapter, which builds the adapter once per view. When a
 * cover ad applies, it also inserts a placeholder "Advert" row and attaches a parallax scroll
 * listener. forceUpdate pushes the current article list into the existing adapter, and addMargin
 * and removeMargin animate the tab gap in landscape.
 */
package com.sollario.infinitypro.fragment.content.section.phone.table;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table;
import com.sollario.infinitypro.component.HidingScrollListener;
import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.utilities.NetworkUtils;

public class Fragment_Section_Table extends Fragment_Section {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected Adapter_SectionContent_Table mArticlesAdapter;

    protected RecyclerView.OnScrollListener mInternalScrollListener;
    /**
     * Saved and restored together with mCoverWrap; parallax is used only if this is true and the
     * cover ad has both an ad unit and a network.
     */
    public boolean useParallax = false;
    public AppConfig_Advert mCoverWrap;

    public HidingScrollListener mScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            // Set here so that setupAdapter, the refresh handler and the adapter factory can reach
            // the application.
            application = InfinityProApplication.getInstance();

            //Setup swipe refresh layout.
            mSwipeRefreshLayout = view.findViewById(R.id.sectionTable_swipeRefreshLayout);
            // The margin is applied only when the parent uses margin params; with any other params
            // the list sits under the tabs.
            ViewGroup.LayoutParams params = mSwipeRefreshLayout.getLayoutParams();
            if(params instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams)params;
                mParams.topMargin = mTabHeight;
            }

            mRecyclerView = view.findViewById(R.id.sectionTable_recyclerView);
            // A new view needs its own adapter and scroll listener, so drop any from an earlier view.
            mArticlesAdapter = null;
            mInternalScrollListener = null;
            if(mRecyclerView != null) {
                // Hook for subclasses, called only when the recycler view exists and after the
                // adapter and listener were cleared.
                modifyRecyclerView();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            int scrolled = 0;

            // The presence of "coverWrap" gates all three reads, matching onSaveInstanceState,
            // which writes them only when a cover ad exists.
            if(savedInstanceState != null && savedInstanceState.containsKey("coverWrap")){
                mCoverWrap = savedInstanceState.getParcelable("coverWrap");
                scrolled = savedInstanceState.getInt("scrolled");
                useParallax = savedInstanceState.getBoolean("useParallax");
            }

            if(mSwipeRefreshLayout != null){
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try{
                            onRefreshPulled();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            // A final copy is needed because the anonymous Runnable below captures it.
            final int scrolly = scrolled;
            // run() executes the Runnable on the calling thread, so the adapter is in place before
            // onActivityCreated returns; isAdded guards against a detached fragment.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(isAdded() && getActivity() != null){
                            setupAdapter(scrolly);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).run();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    protected void onRefreshPulled(){
        try{
            // The refresh itself is delegated to the application; this fragment only reports the
            // pull to tracking.
            application.downloadSections(true);

            //Track pull to refresh.
            if(application.mTrackingHandler != null){
                application.mTrackingHandler.trackContentRefreshPulled(getActivity());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; it runs before an adapter exists.
     */
    protected void modifyRecyclerView() { }

    protected void setupAdapter(int scrolled) {
        try{
            // The adapter is built only once per view. Later calls skip this block and only replay
            // the scroll offset below.
            if(mArticlesAdapter == null && application != null && application.mStyleHandler != null ) {
                mArticlesAdapter = getArticlesAdapter();
                mArticlesAdapter.mSection = mSection;
                mArticlesAdapter.mArticles = mArticles;
                mArticlesAdapter.mBlankImage = getActivity().getResources().getDrawable(R.drawable.placeholder);
                mArticlesAdapter.mArticleLongClickListener = mArticleLongClickListener;
                mArticlesAdapter.mArticleClickListener = mArticleClickListener;

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);

                // The cover ad row is added only when online, parallax is on, the ad config is
                // complete and there is at least one article.
                if(NetworkUtils.isConnected(getActivity()) && useParallax
                        && mCoverWrap != null && !TextUtils.isEmpty(mCoverWrap.mAdUnit) && !TextUtils.isEmpty(mCoverWrap.mNetwork)
                        && mArticles != null && mArticles.size() > 0){

                    //Add blank article to position 0 to offset the ad
                    Article article = mArticles.get(0);
                    // Checking the first headline keeps repeated setups from stacking
                    // placeholders; for example, [A, B] becomes [Advert, A, B] once. The insert
                    // changes mArticles itself, which is the same list the adapter and the
                    // restored section page hold.
                    if(article != null && !article.Headline.equalsIgnoreCase("Advert")){
                        Article offsetArticle = new Article();
                        offsetArticle.Section = "Advert";
                        offsetArticle.Headline = "Advert";
                        mArticles.add(0, offsetArticle);
                    }

                    // With mCoverWrap set, the adapter can draw the ad in the placeholder row at
                    // position 0.
                    mArticlesAdapter.mCoverWrap = mCoverWrap;

                    if (mInternalScrollListener == null) {
                        mInternalScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    View firstVisibleChild = recyclerView.getChildAt(0);
                                    if (firstVisibleChild != null) {
                                        int firstVisibleItem = recyclerView.getChildAdapterPosition(firstVisibleChild);

                                        // Only the ad row at adapter position 0 gets the parallax
                                        // shift; other rows scroll normally.
                                        if (firstVisibleItem == 0) {
                                            // The row is moved back by half its scroll distance,
                                            // so it appears to scroll at half speed; for example,
                                            // a top of -200 gives a translation of 100.
                                            firstVisibleChild.setTranslationY(-firstVisibleChild.getTop() / 2);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // Attached only when the listener is new, so one view never gets the
                        // listener twice from this path.
                        mRecyclerView.setOnScrollListener(mInternalScrollListener);
                    }
                }

                mRecyclerView.setAdapter(mArticlesAdapter);

            }

            if(mInternalScrollListener != null){
                // The listener ignores dx and dy, so this call only reapplies the parallax shift
                // for the current first row. It also runs on later calls, when the adapter already
                // exists.
                mInternalScrollListener.onScrolled(mRecyclerView, 0, scrolled);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    protected void removeMargin(){
        try{
            int mOrientation = getResources().getConfiguration().orientation;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE){
                // This cast assumes a LinearLayout parent; any other parent throws and is caught
                // below, leaving the margin unchanged.
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mSwipeRefreshLayout.getLayoutParams();
                // The animation runs from the current margin down to 0 over 300 ms, requesting a
                // layout on each frame.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(params.topMargin, 0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        try{
                            params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                            mSwipeRefreshLayout.requestLayout();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                valueAnimator.setDuration(300);
                valueAnimator.start();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void addMargin(){
        try{
            int mOrientation = getResources().getConfiguration().orientation;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
                // The animation always starts from 0, not from the current margin; if the gap is
                // already mTabHeight it first snaps to 0 and then grows back.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, mTabHeight);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        try {
                            params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                            mSwipeRefreshLayout.requestLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                valueAnimator.setDuration(300);
                valueAnimator.start();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Override point for subclasses that need a different adapter. It is called at most once per
     * created view, from setupAdapter.
     */
    protected Adapter_SectionContent_Table getArticlesAdapter() {
        // The adapter gets the application and the current activity; setupAdapter fills in the
        // section, articles and listeners afterwards.
        return new Adapter_SectionContent_Table(application, getActivity());
    }

    @Override
    public void cancelLoading(boolean canceled) {
        try{
            // The flag is inverted: true stops the refresh spinner and false shows it.
            mSwipeRefreshLayout.setRefreshing(!canceled);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The page number is saved by the superclass; only the cover ad state is added here, and
        // only if an ad was configured.
        if(mCoverWrap != null){
            outState.putParcelable("coverWrap", mCoverWrap);
            outState.putBoolean("useParallax", useParallax);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_section_table;
    }

    public void forceUpdate() {
        try{
            // Does nothing before setupAdapter has built an adapter. Otherwise it points the
            // adapter at the current mArticles, which may be a new list, and redraws every row.
            if(mArticlesAdapter != null){
                mArticlesAdapter.mArticles = mArticles;
                mArticlesAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
