/*
 * Builds and drives a horizontally paged feed that mixes section pages, article pages and
 * interstitial pages, with a tab strip of section names kept in step with the pager. loadContent
 * turns the app's flatplan configuration and the available sections into a list of [flatplan,
 * content] pairs, hands it to the adapter, and then selects the first page. Each page change goes
 * through pageChanged, which works out the current section, updates the progress bar, header
 * visibility and tracking, and then selects the matching tab. Tab taps and menu clicks move the
 * pager by searching that same pair list. isFromPageSwipe keeps tab selection made by the pager
 * from moving the pager again.
 */
package com.sollario.mustachetest.fragment.content;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.widget.NewContentView;
import com.sollario.infinitypro.widget.TypefaceTabLayout;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Section;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.object.MustacheInterstitial;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_Scroller;
import com.sollario.mustachetest.widget.PagerProgressBar;
import com.sollario.readersdk.widgets.FontCache;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Stack;

public class Fragment_MixedContent_Section extends Fragment_Mixed_Content {

    /**
     * Pager that shows mAdapter's pages; its position is the index into mAdapter.mItems that every
     * lookup in this class uses.
     */
    protected ViewPager mViewPager;
    /**
     * Created once by loadContent; its mItems list holds Object[] pairs whose index 0 is a
     * flatplan and index 1 is a Section, Article or MustacheInterstitial.
     */
    protected Adapter_Mixed_Section mAdapter;
    protected AppConfig_Scroller mScrollerConfig;
    protected MixedSectionsHandler mSectionsHandler;
    /**
     * True only while pageChanged runs, so tab selections it causes are ignored by the tab
     * listener instead of moving the pager again.
     */
    protected boolean isFromPageSwipe = false;
    protected TypefaceTabLayout mTabStrip;
    protected View mSectionsTabContainer;
    protected View mSectionsTabKeyLine;
    protected LinearLayout mTabsProgressContainer;
    public Section mCurrentSection;
    /**
     * Set from settings in loadContent; when true, pager position 0 is treated as the home page.
     */
    protected boolean hasHomePage = false;
    /**
     * sectionId of the section last selected through updateSelection; -1 means none yet, which
     * makes onResume skip restoring the position.
     */
    protected int lastSectionId = -1;
    protected PagerProgressBar mPagerProgressBar;
    protected Article mSelectedArticle;
    public Listeners.Listener_ArticleHandler mSelectedArticlesHandler;
    /**
     * Top margin of the tabs/progress container saved when modifyHeaders hides the headers,
     * restored on show; -1 means nothing saved.
     */
    protected int mRecordedMagin2 = -1;
    protected boolean swipeToArticles;
    public NewContentView mNewContentView;
    /**
     * Last pager position seen by pageChanged; starts at -1 so the first page always counts as a
     * move to the right.
     */
    protected int mPrevPosition = -1;
    /**
     * Last swipe direction, used by the advert listener to move the pager onward in the same
     * direction.
     */
    protected boolean mSwipeToRight = true;
    protected TabLayout.OnTabSelectedListener mTabSelectedListener;
    protected ViewPager.OnPageChangeListener mPageChangeListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view fields are looked up in onCreateView, which runs before this callback, so
        // applyTheme can style them here.
        super.onActivityCreated(savedInstanceState);

        try{
            applyTheme();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the root view; each lookup below can yield null if the layout
        // lacks that id, which is why later methods null-check most of these fields.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        try{
            mSectionsTabContainer = v.findViewById(R.id.mainActivity_sectionsTabContainer);
            mSectionsTabKeyLine = v.findViewById(R.id.mainActivity_sectionsTab_keyLine);
            mTabsProgressContainer = (LinearLayout)v.findViewById(R.id.mainActivity_tabsProgressContainer);
            mTabStrip = (TypefaceTabLayout) v.findViewById(R.id.mainActivity_sectionsTabLayout);
            mViewPager = (ViewPager)v.findViewById(R.id.viewPager);
            mPagerProgressBar = (PagerProgressBar)v.findViewById(R.id.mainActivity_pageProgressContainer);
            mNewContentView = (NewContentView)v.findViewById(R.id.mainActivity_newContent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return v;
    }

    @Override
    public void init(Activity activity){

        try{
            // The application's handler is cast to the mixed variant so pageChanged can use
            // mMappedSections to find an article's section.
            mSectionsHandler = (MixedSectionsHandler)mMustacheApplication.mSectionsHandler;

            if(mTabStrip != null){
                mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try{
                            // Ignores selections made by updateSelection during a page change;
                            // only a user tap reaches the search below.
                            if(!isFromPageSwipe){
                                CharSequence title = tab.getText();

                                Object tabTag = tab.getTag();

                                // A String tag takes precedence over the visible tab text, so a
                                // tab can show one label while matching a section by another.
                                if(tabTag instanceof String){
                                    title = (String)tabTag;
                                }

                                if(title != null) {
                                    String prevSelectedTab = "";

                                    // Resolves the section that was last selected into its name;
                                    // if no section has lastSectionId, the name stays empty and
                                    // any tap counts as a change.
                                    for(Section section : mMustacheApplication.mSectionsHandler.mAvailableSections){
                                        if(section.sectionId == lastSectionId){
                                            prevSelectedTab = section.name;
                                        }
                                    }

                                    String selectedTab = title.toString();

                                    // Re-tapping the section already shown does nothing, leaving
                                    // the pager on whatever page of that section the user is on.
                                    if(!selectedTab.equalsIgnoreCase(prevSelectedTab)){

                                        int tabPosition = 0;

                                        // Counts pages up to the first Section page whose name
                                        // matches the tab, case-insensitively; a section can span
                                        // several pages (one per flatplan), and the search lands
                                        // on its first one. For items [A, A, article, B], tab B
                                        // gives position 3.
                                        for(Object item : mAdapter.mItems){
                                            if(item instanceof Object[]){

                                                Object[] actualItem = (Object[])item;

                                                if(actualItem[1] instanceof Section){
                                                    Section sectionItem = (Section)actualItem[1];

                                                    if(selectedTab.equalsIgnoreCase(sectionItem.name)){
                                                        break;
                                                    }
                                                }
                                            }
                                            tabPosition++;
                                        }

                                        mViewPager.setCurrentItem(tabPosition);

                                    }
                                }
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                };

                mTabStrip.setOnTabSelectedListener(mTabSelectedListener);
            }

            if(mViewPager != null) {
                mPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // All page changes, from swipes, tab taps or setCurrentItem calls, go
                        // through pageChanged.
                        pageChanged(position);

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };

                mViewPager.setOnPageChangeListener(mPageChangeListener);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme(){

        try{
            // Keeps the scroller config on the fragment; a null config hides the tab strip and its
            // keyline.
            mScrollerConfig = mMustacheApplication.mAppConfigRoot.mScroller;

            if(mTabStrip != null) {
                if (mScrollerConfig != null) {
                    mTabStrip.setBackgroundColor(mScrollerConfig.mBackgroundColour);

                    LinearLayout.LayoutParams tabStripParams = (LinearLayout.LayoutParams) mTabStrip.getLayoutParams();

                    // Configured sizes are scaled by screen density, e.g. a scroller height of 48
                    // at density 2.0 gives 96; a result of 0 leaves the layout's own height.
                    int screenScaledHeight = Math.round(mScrollerConfig.mScrollerHeight * mScreenDensityScale);

                    if (screenScaledHeight != 0) {
                        tabStripParams.height = screenScaledHeight;
                    }

                    // A colour of 0 makes the selection indicator transparent, so only the text
                    // colour marks the selected tab.
                    mTabStrip.setSelectedTabIndicatorColor(0);
                    // A configured colour of 0 is treated as unset and falls back to black for the
                    // selected tab text.
                    int selectedHighlight = mScrollerConfig.mSelectedForegroundColour != 0 ? mScrollerConfig.mSelectedForegroundColour : Color.BLACK;

                    mTabStrip.setTabTextColors(mScrollerConfig.mForegroundColour, selectedHighlight);

                    mSectionsTabContainer.setBackgroundColor(mScrollerConfig.mBackgroundColour);

                    if (mScrollerConfig.mFont != null) {
                        // The configured font name is mapped to a file path through the fonts
                        // helper; unknown names or empty paths keep the current typeface, though
                        // the size below is still applied.
                        if (mMustacheApplication.mFontsHelper.mFontsMap.containsKey(mScrollerConfig.mFont.mName)) {
                            String fontPath = mMustacheApplication.mFontsHelper.mFontsMap.get(mScrollerConfig.mFont.mName);

                            if (!TextUtils.isEmpty(fontPath)) {
                                mTabStrip.setTypeface(FontCache.get(fontPath, getActivity(), true));
                            }
                        }

                        float fontSize = mScrollerConfig.mFont.mSize * mScreenDensityScale;
                        mTabStrip.setTextSize(fontSize);
                    }
                } else {
                    mTabStrip.setVisibility(View.GONE);
                }
            }

            if(mSectionsTabKeyLine != null){
                // The keyline is hidden when there is no scroller config or its type is exactly
                // "none"; otherwise height and the equal top and bottom padding are
                // density-scaled.
                if(mScrollerConfig == null || mScrollerConfig.mKeylineType.equals("none")){
                    mSectionsTabKeyLine.setVisibility(View.GONE);
                }
                else{
                    LinearLayout.LayoutParams keylineParams = (LinearLayout.LayoutParams)mSectionsTabKeyLine.getLayoutParams();
                    keylineParams.height = Math.round(mScrollerConfig.mKeylineHeight * mScreenDensityScale);
                    mSectionsTabKeyLine.setBackgroundColor(mScrollerConfig.mKeylineColour);
                    keylineParams.bottomMargin = keylineParams.topMargin = Math.round(mScrollerConfig.mKeylinePadding * mScreenDensityScale);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void loadContent(final boolean isReload){
        try {
            // Skips everything when the fragment is not attached, since getChildFragmentManager
            // and getActivity need an attached fragment.
            if(isAdded()){
                // Adapter and its listeners are set up only on the first load; reloads reuse them
                // and just rebuild the page list below.
                if(mAdapter == null){
                    mAdapter = new Adapter_Mixed_Section(getChildFragmentManager());

                    if(mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null) {
                        swipeToArticles = mMustacheApplication.mAppConfigRoot.mSettings.mSwipeIntoArticles;

                        // With swiping into articles on, the pager progress bar is shown and later
                        // shows the date plus either last-updated or page-of text.
                        if (swipeToArticles && mPagerProgressBar instanceof PagerProgressBar) {
                            mPagerProgressBar.setVisibility(View.VISIBLE);
                            mPagerProgressBar.init(getActivity());
                        }

                        hasHomePage = mMustacheApplication.mAppConfigRoot.mSettings.mHasHomePage;
                        mAdapter.mHasHomePage = hasHomePage;
                    }

                    mAdapter.mArticleClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // Article views carry their Article as the view tag; clicks on
                                // views with any other tag are ignored.
                                if(isAdded()){
                                    Object tag = v.getTag();

                                    if(tag instanceof Article){
                                        Article clicked = (Article)tag;
                                        mMustacheApplication.loadArticle(getActivity(), clicked);
                                    }
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    };

                    if(swipeToArticles){
                        // Only installed when articles are pages of the pager; tapping an article
                        // then jumps to its page instead of opening it separately.
                        mAdapter.mArticleHandler = new Listeners.Listener_ArticleHandler() {
                            @Override
                            public void articleRequested(Article tappedArticle) {

                                if(tappedArticle != null) {
                                    try {
                                        int pagerPosition = 0;
                                        // Finds the first article page with the same MongoID and
                                        // Section as the tapped article, both compared
                                        // case-insensitively, and moves the pager there.
                                        for (Object item : mAdapter.mItems) {
                                            if (item instanceof Object[]) {

                                                Object[] itemArray = (Object[]) item;

                                                if (itemArray[1] instanceof Article) {
                                                    Article rowArticle = (Article) itemArray[1];

                                                    if (rowArticle.MongoID.equalsIgnoreCase(tappedArticle.MongoID) && rowArticle.Section.equalsIgnoreCase(tappedArticle.Section)) {

                                                        break;
                                                    }
                                                }
                                            }
                                            pagerPosition++;
                                        }

                                        mViewPager.setCurrentItem(pagerPosition);
                                    }
                                    catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        };
                    }

                    mAdapter.mMustacheAdvertListener = new Listeners.Listener_MustacheAdvert() {
                        @Override
                        public void changePageCommand() {

                            try {
                                if(mViewPager != null){
                                    if(mSwipeToRight){
                                        if(mViewPager.getCurrentItem()+1 < mViewPager.getAdapter().getCount()){
                                            mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
                                        }
                                        else{
                                            mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1, true);
                                        }
                                    }
                                    else{
                                        if(mViewPager.getCurrentItem()-1 >= 0){
                                            mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1, true);
                                        }
                                        else{
                                            mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };

                    mViewPager.setAdapter(mAdapter);
                }

                // Rebuilt on every call and swapped into the adapter as a whole, so the page order
                // always reflects the current sections and config.
                ArrayList<Object[]> pagerContent = new ArrayList<>();

                HashMap<String, ArrayList<AppConfig_FlatPlan>> flatplanArticles = null;
                ArrayList<AppConfig_FlatPlan>sectionBreakFlatplans = null;
                ArrayList<AppConfig_FlatPlan>articleAdFlatplans = null;

                if(mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mFlatplans != null){
                    // mFlatplans maps a kind of page to a map from section name (or "Default") to
                    // the flatplans used for it.
                    flatplanArticles = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Articles");

                    if(mMustacheApplication.mAppConfigRoot.mFlatplans.containsKey("SectionInterstitial") && mMustacheApplication.mAppConfigRoot.mFlatplans.get("SectionInterstitial") != null && mMustacheApplication.mAppConfigRoot.mFlatplans.get("SectionInterstitial").size() > 0) {
                        // Interstitial flatplans are taken from the "Default" entry only, and only
                        // when their map exists and is non-empty.
                        sectionBreakFlatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("SectionInterstitial").get("Default");
                    }

                    if(mMustacheApplication.mAppConfigRoot.mFlatplans.containsKey("ArticleInterstitial") && mMustacheApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial") != null && mMustacheApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial").size() > 0) {
                        articleAdFlatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial").get("Default");
                    }

                    // Counts section pages added so far; the home flatplans apply only while it is
                    // 0, i.e. until the first section page has been added.
                    int sectionCount = 0;

                    HashMap<String, ArrayList<AppConfig_FlatPlan>> sectionsFlatplans = null;

                    for(Section section : mMustacheApplication.mSectionsHandler.mAvailableSections){

                        // Flatplan lookup order for a section: "Home" for the first section when a
                        // home page is set, else "Sections", then "Default"; within that map the
                        // section's own name, then "Default".
                        if(hasHomePage && sectionCount == 0){
                            sectionsFlatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Home");

                            if(sectionsFlatplans == null){
                                sectionsFlatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Sections");
                            }
                        }
                        else{
                            sectionsFlatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Sections");
                        }

                        if(sectionsFlatplans == null){
                            sectionsFlatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Default");
                        }

                        if(sectionsFlatplans != null){
                            ArrayList<AppConfig_FlatPlan> sectionFlatplans = sectionsFlatplans.get(section.name);

                            if(sectionFlatplans == null){
                                sectionFlatplans = sectionsFlatplans.get("Default");
                            }

                            // Article flatplans follow the same name-then-"Default" lookup and
                            // stay null when there is no "Articles" map.
                            ArrayList<AppConfig_FlatPlan> articleFlatplans = flatplanArticles != null ? flatplanArticles.get(section.name) : null;

                            if(articleFlatplans == null && flatplanArticles != null){
                                articleFlatplans = flatplanArticles.get("Default");
                            }

                            // Each flatplan of a section adds one section page, so a section with
                            // two flatplans fills two consecutive pages.
                            for(AppConfig_FlatPlan flatPlan : sectionFlatplans){
                                Object[] mapPair = {flatPlan, section};
                                pagerContent.add(mapPair);

                                // When swiping into articles, right after each section page the
                                // section's articles are added as pages of their own.
                                if(section.Articles != null && section.Articles.size() > 0 && swipeToArticles && articleFlatplans != null && articleFlatplans.size() > 0){

                                    int sectionArticleCounter = 1;

                                    int pageNumber = -1;
                                    AppConfig_FlatPlan articleAdFlatplan = null;

                                    Stack<Article> articleStack = new Stack<>();
                                    // A Stack pops from the end, so reversing the copied list
                                    // makes pop return articles in their original order.
                                    articleStack.addAll(section.Articles);

                                    Collections.reverse(articleStack);

                                    if(articleAdFlatplans != null && articleAdFlatplans.size() > 0){
                                        //Get an article interstitial flatplan and the frequency to show
                                        articleAdFlatplan = articleAdFlatplans.get(0);

                                        if(!TextUtils.isEmpty(articleAdFlatplan.mFrequency)) {
                                            // An empty frequency leaves pageNumber at -1, which
                                            // turns article interstitials off; a non-numeric value
                                            // throws and is caught by the outer handler, leaving
                                            // the adapter items unchanged.
                                            pageNumber = Integer.parseInt(articleAdFlatplan.mFrequency);
                                        }
                                    }

                                    while (!articleStack.empty()) {
                                        // Article flatplans are used in turn, so with flatplans X
                                        // and Y five articles get X, Y, X, Y, X; the inner empty
                                        // check stops once the articles run out partway through a
                                        // round.
                                        for(AppConfig_FlatPlan flatPlan2 : articleFlatplans){
                                            if(articleStack.empty()){
                                                break;
                                            }
                                            mapPair = new Object[]{flatPlan2, articleStack.pop()};
                                            pagerContent.add(mapPair);

                                            // With the counter starting at 1, an interstitial
                                            // follows every article where counter % pageNumber ==
                                            // pageNumber - 1. For pageNumber 3 that is after the
                                            // 2nd, 5th and 8th article; for pageNumber 1 it is
                                            // after every article. A pageNumber of 0 or less means
                                            // no article interstitials.
                                            if(pageNumber > 0 && sectionArticleCounter % pageNumber == pageNumber-1){
                                                MustacheInterstitial interstitial = new MustacheInterstitial();
                                                interstitial.isArticle = true;
                                                mapPair = new Object[]{articleAdFlatplan, interstitial};
                                                pagerContent.add(mapPair);
                                            }
                                            sectionArticleCounter++;
                                        }
                                    }
                                }

                                sectionCount++;
                            }
                        }
                    }

                    // Section interstitials are added only when articles are not pages of the
                    // pager, and only after the whole list is built.
                    if(pagerContent.size() > 0 && !swipeToArticles && sectionBreakFlatplans != null && sectionBreakFlatplans.size() > 0){
                        AppConfig_FlatPlan mustacheFlatPlan = sectionBreakFlatplans.get(0);

                        if(!TextUtils.isEmpty(mustacheFlatPlan.mFrequency)){

                            //Run through all pages and add the required number of interstitials
                            ArrayList<Object[]> articlesAndSectionAds = new ArrayList<>();
                            // An interstitial follows every page whose 0-based index i meets i %
                            // pageFrequency == pageFrequency - 1. With frequency 4 and 10 pages,
                            // ads follow indices 3 and 7, i.e. the 4th and 8th pages; a frequency
                            // of 0 or less adds none.
                            int pageFrequency = Integer.parseInt(mustacheFlatPlan.mFrequency);

                            int articleSize = pagerContent.size();
                            for(int i = 0;  i < articleSize; i++){
                                articlesAndSectionAds.add(pagerContent.get(i));

                                if(pageFrequency > 0 && i % pageFrequency == pageFrequency-1) {
                                    MustacheInterstitial interstitial = new MustacheInterstitial();
                                    interstitial.isArticle = false;
                                    Object[] mapPair = new Object[]{mustacheFlatPlan, interstitial};
                                    articlesAndSectionAds.add(mapPair);
                                }
                            }

                            //Swap items
                            if(articlesAndSectionAds.size() > 0){
                                pagerContent.clear();

                                for(Object[] ad : articlesAndSectionAds){
                                    pagerContent.add(ad);
                                }
                            }
                        }
                    }
                }

                // The adapter reads mItems directly, so the list must be replaced before
                // notifyDataSetChanged.
                mAdapter.mItems = pagerContent;

                mAdapter.notifyDataSetChanged();

                // Posted so that the adapter's content update and the first selection run after
                // the pager has handled the data change.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            mAdapter.updateContent();

                            boolean ignoreTagging = false;

                            // A null current section means nothing has been selected yet: the
                            // pager goes to page 0 and pageChanged is called directly so that
                            // page's state is set even if the pager is already on item 0.
                            if(mCurrentSection == null){
                                // pageChanged has its own tracking call, so tracking below is
                                // skipped to avoid reporting the first section twice.
                                ignoreTagging = true;
                                mCurrentSection = mMustacheApplication.mSectionsHandler.mAvailableSections.get(0);

                                mViewPager.setCurrentItem(0);
                                pageChanged(0);
                            }

                            if(mTabStrip != null && mMustacheApplication.mAppConfigRoot.mScroller != null){
                                // setupWithViewPager rebuilds the tabs from the adapter's page
                                // titles each time content loads.
                                mTabStrip.setupWithViewPager(mViewPager);
                            }

                            if(swipeToArticles && mPagerProgressBar instanceof PagerProgressBar){
                                mPagerProgressBar.mSectionName.setText(DateFormat.getDateInstance().format(Calendar.getInstance().getTime()));

                                setLastUpdated();
                            }

                            // Sections named "OvernightsView" (any case) are never reported to
                            // tracking.
                            if(!ignoreTagging && mMustacheApplication.mTrackingHelper != null && mMustacheApplication.mUsesTracking && !mCurrentSection.name.equalsIgnoreCase("OvernightsView")){
                                mMustacheApplication.mTrackingHelper.trackSection(getActivity(), mCurrentSection.name);
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void pageChanged(int position){
        try{
            isFromPageSwipe = true;

            // Does nothing for an empty adapter, so the get(position) below only runs when there
            // are items.
            if(mAdapter != null && mAdapter.getCount() > 0){

                // Equal positions leave the direction unchanged; only a real move flips it.
                if(mPrevPosition > position){
                    mSwipeToRight = false;
                }
                else if(mPrevPosition < position){
                    mSwipeToRight = true;
                }

                mPrevPosition = position;

                Object[] mappedItem = (Object[])mAdapter.mItems.get(position);

                // The kind of object in slot 1 decides the page type: a Section or Article shows
                // the headers, an interstitial hides them.
                if(mappedItem[1] instanceof Section){

                    modifyHeaders(true);

                    mCurrentSection = (Section) mappedItem[1];

                    if(swipeToArticles && mPagerProgressBar instanceof PagerProgressBar){
                        mPagerProgressBar.mSectionName.setText(DateFormat.getDateInstance().format(Calendar.getInstance().getTime()));
                        // On the home page the progress bar shows when content was last updated;
                        // other section pages clear the page counter.
                        if(hasHomePage && position == 0){
                            setLastUpdated();
                        }
                        else {
                            mPagerProgressBar.mPageXofY.setText("");
                        }
                    }

                    if (mSelectedArticlesHandler != null) {
                        // The home page sends null as the selected article; other section pages
                        // send their first article, or null when the section has none.
                        if(position == 0 && hasHomePage){
                            mSelectedArticlesHandler.articleRequested(null);
                        }
                        else{
                            mSelectedArticlesHandler.articleRequested(mCurrentSection.Articles != null && mCurrentSection.Articles.size() > 0 ? mCurrentSection.Articles.get(0) : null);
                        }
                    }
                }
                else if(mappedItem[1] instanceof Article){
                    modifyHeaders(true);

                    mSelectedArticle = (Article)mappedItem[1];
                    if(mSelectedArticlesHandler != null){
                        mSelectedArticlesHandler.articleRequested(mSelectedArticle);
                    }

                    // An article page's current section comes from the article's Section value
                    // through the mapped sections, not from the page before it.
                    mCurrentSection = (Section)mSectionsHandler.mMappedSections.get(mSelectedArticle.Section);

                    if(swipeToArticles && mPagerProgressBar instanceof PagerProgressBar){
                        mPagerProgressBar.mSectionName.setText(DateFormat.getDateInstance().format(Calendar.getInstance().getTime()));
                        // Builds text from the section name, the article's 1-based position, the
                        // translated pageOf string and the article count; the 3rd of 10 articles
                        // gives 3 and 10.
                        mPagerProgressBar.mPageXofY.setText(mCurrentSection.name+": "+(mCurrentSection.Articles.indexOf(mSelectedArticle)+1)+" "+mMustacheApplication.getTranslatedString(R.string.pageOf)+" "+mCurrentSection.Articles.size());
                    }
                }
                else if(mappedItem[1] instanceof MustacheInterstitial){
                    modifyHeaders(false);
                    // Clearing the section means tracking below is skipped and updateSelection
                    // does nothing for interstitial pages.
                    mCurrentSection = null;
                }

                if(mMustacheApplication.mTrackingHelper != null && mCurrentSection != null && !mCurrentSection.name.equalsIgnoreCase("OvernightsView")) {
                    mMustacheApplication.mTrackingHelper.trackSection(getActivity(), mCurrentSection.name);
                }

                updateSelection(mCurrentSection);
            }

            // Reset on both the normal path and in the catch, so a failed page change never leaves
            // tab taps ignored.
            isFromPageSwipe = false;
        }
        catch (Exception ex){
            isFromPageSwipe = false;
            ex.printStackTrace();
        }
    }

    protected void updateSelection(Section selectedSection){
        if(selectedSection != null) {
            try {
                if(mTabStrip != null){
                    if(mTabStrip.mTabs != null){

                        if(selectedSection != null) {
                            // Selects each tab whose tag (when it is a String) or text matches the
                            // section name case-insensitively; tabs without text are skipped.
                            for (TabLayout.Tab loopTab : mTabStrip.mTabs) {
                                if (loopTab.getText() != null) {

                                    String title = loopTab.getText().toString();

                                    Object tabTag = loopTab.getTag();

                                    if(tabTag instanceof String){
                                        title = (String)tabTag;
                                    }

                                    if (title.equalsIgnoreCase(selectedSection.name)) {
                                        loopTab.select();
                                    }
                                }
                            }
                        }
                    }
                }

                // Recorded even when no tab matched, so the tab listener and onResume compare
                // against this section.
                lastSectionId = selectedSection.sectionId;

                if(mUpdateListener != null){
                    mUpdateListener.updateRequired();
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleMenuClick(View v){
        try{
            // Menu views carry their Section under a dedicated tag key; other views return false
            // so the caller can handle them.
            Object objSection = v.getTag(R.id.tag_navigationMenu_tab);

            if(objSection instanceof Section){
                ArrayList<?> items = mAdapter.mItems;

                int selectedPage = -1;

                int itemSize = items.size();
                for(int i = 0; i < itemSize; i++){

                    Object[] item = (Object[])items.get(i);
                    if(item != null){
                        // Compares by reference, so only the very Section object placed in the
                        // page list matches; the first of its pages is chosen.
                        if(item[1] == objSection){
                            selectedPage = i;
                            break;
                        }
                    }
                }

                if(selectedPage != -1) {
                    mViewPager.setCurrentItem(selectedPage);
                }

                // Returns true for any Section tag, even when no page matched and the pager stays
                // where it is.
                return true;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public String getHeaderTitle(){

        boolean hasHome = false;

        try{
            if(mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null){
                hasHome = mMustacheApplication.mAppConfigRoot.mSettings.mHasHomePage;
            }

            if(mCurrentSection != null && mViewPager != null) {
                // Page 0 is titled with the translated home string whenever a home page is
                // configured, whatever section it holds.
                if(hasHome && mViewPager.getCurrentItem() == 0){
                    return getString(R.string.translations_home);
                }
                else {
                    return mCurrentSection.name;
                }
            }
            else{
                // Without a current section the title is the home string on page 0 and null
                // otherwise; a null pager throws here and is caught, also giving null.
                if(hasHome && mViewPager.getCurrentItem() == 0){
                    return getString(R.string.translations_home);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public String getHeaderType(){
        try{
            // Checks run in order: "home" for page 0 with a home page set; "home" if page 0's
            // section is named like the translated home string and a "home" header exists; the
            // section name if a header exists under its lower-cased name; otherwise "section".
            if(mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null && mMustacheApplication.mAppConfigRoot.mSettings.mHasHomePage){
                if(mViewPager.getCurrentItem() == 0){
                    return "home";
                }
            }

            if(mCurrentSection != null){
                if(mViewPager.getCurrentItem() == 0){
                    String translatedTerm = getString(R.string.translations_home);

                    if(mCurrentSection.name.equalsIgnoreCase(translatedTerm)){
                        if(mMustacheApplication.mAppConfigRoot.mHeaders.containsKey("home")){
                            return "home";
                        }
                    }
                }

                if(mMustacheApplication.mAppConfigRoot.mHeaders.containsKey(mCurrentSection.name.toLowerCase())){
                    // The header key is matched in lower case but the section name is returned
                    // with its original case.
                    return mCurrentSection.name;
                }
            }

            return "section";
        }
        catch (Exception ex){
            ex.printStackTrace();
            // null rather than a type signals that the header type could not be worked out.
            return null;
        }
    }

    @Override
    public void nightModeNeedsUpdate(){
        try{
            if(mAdapter != null) {
                // Asks the adapter to refresh its pages so they pick up the new night-mode
                // setting.
                mAdapter.updateContent();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        try{
            if(mAdapter != null){
                if(mViewPager != null) {
                    // Detaching the adapter before state is saved pairs with onResume, which
                    // reattaches mAdapter when the pager has none.
                    mViewPager.setAdapter(null);
                }
            }

            super.onSaveInstanceState(outState);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try{
            // Only acts after onSaveInstanceState has detached the adapter; a pager that still has
            // one keeps its position.
            if(mViewPager != null && mViewPager.getAdapter() == null && mAdapter != null){
                mViewPager.setAdapter(mAdapter);

                //Update current position
                if(lastSectionId != -1){
                    String prevSelectedTab = "";

                    // Same name lookup and first-matching-page search as the tab listener, here
                    // restoring the page of the last selected section after reattaching.
                    for(Section section : mMustacheApplication.mSectionsHandler.mAvailableSections){
                        if(section.sectionId == lastSectionId){
                            prevSelectedTab = section.name;
                        }
                    }

                    String selectedTab = prevSelectedTab;

                    int tabPosition = 0;

                    for(Object item : mAdapter.mItems){

                        if(item instanceof Object[]){

                            Object[] actualItem = (Object[])item;

                            if(actualItem[1] instanceof Section){
                                Section sectionItem = (Section)actualItem[1];

                                if(selectedTab.equalsIgnoreCase(sectionItem.name)){
                                    break;
                                }
                            }
                        }

                        tabPosition++;
                    }

                    mViewPager.setCurrentItem(tabPosition);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_content_sections;
    }

    @Override
    public void updateForHeader(AppConfig_Header header){
        try{
            // Header height is density-scaled, e.g. 56 at density 3.0 gives 168, and becomes the
            // top margin of the tabs/progress container.
            int headerOffset = Math.round(header.mHeight * mScreenDensityScale);

            if(mTabsProgressContainer != null){

                RelativeLayout.LayoutParams scrollTabsLayoutParams = (RelativeLayout.LayoutParams)mTabsProgressContainer.getLayoutParams();

                scrollTabsLayoutParams.topMargin = headerOffset;
                mTabsProgressContainer.setLayoutParams(scrollTabsLayoutParams);

                if(mAdapter != null) {
                    // The adapter gets both the header offset and the container height;
                    // getMeasuredHeight is 0 before the container has been measured.
                    mAdapter.updateForHeader(headerOffset, mTabsProgressContainer.getMeasuredHeight());
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void updateForHeader(int newHeaderMargin) {
        try{
            if(mTabsProgressContainer != null){

                RelativeLayout.LayoutParams scrollTabsLayoutParams = (RelativeLayout.LayoutParams)mTabsProgressContainer.getLayoutParams();

                scrollTabsLayoutParams.topMargin = newHeaderMargin;
                mTabsProgressContainer.setLayoutParams(scrollTabsLayoutParams);

                if(mAdapter != null) {
                    mAdapter.updateForHeader(newHeaderMargin, mTabsProgressContainer.getMeasuredHeight());
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void modifyHeaders(boolean show){

        try{
            if(show){
                if(mTabsProgressContainer != null) {
                    // A saved margin is put back only once and then marked as used with -1.
                    if(mRecordedMagin2 != -1){
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTabsProgressContainer.getLayoutParams();
                        layoutParams.topMargin = mRecordedMagin2;
                        mRecordedMagin2 = -1;
                    }

                    mSectionsTabContainer.setVisibility(View.VISIBLE);
                }
            }
            else{
                if(mTabsProgressContainer != null) {
                    // Hiding saves the current top margin and zeroes it, so interstitial pages use
                    // the space the tabs took.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTabsProgressContainer.getLayoutParams();
                    mRecordedMagin2 = layoutParams.topMargin;
                    layoutParams.topMargin = 0;

                    mSectionsTabContainer.setVisibility(View.GONE);
                }
            }

            if(mUpdateListener != null){
                // The listener is told on every call, including when the container is missing.
                mUpdateListener.showUi(show);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void zeroViewpager() {
        try{
            // Jumps to the first page only when there are items; an empty pager is left alone.
            if(mViewPager != null && mAdapter != null && mAdapter.mItems.size() > 0) {
                mViewPager.setCurrentItem(0);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setLastUpdated(){
        try {
            // Reads the last update time stored in the private "prefsFile" preferences under
            // "lastUpdateTimeMillis".
            SharedPreferences prefs = getActivity().getSharedPreferences("prefsFile", Context.MODE_PRIVATE);

            long lastUpdateMillis = prefs.getLong("lastUpdateTimeMillis", 0);

            Calendar lastUpdateCalendar = Calendar.getInstance();
            // A stored 0 means no recorded update, so the calendar keeps the current time and the
            // text shows "updated today at" the current time.
            if(lastUpdateMillis > 0){
                lastUpdateCalendar.setTimeInMillis(lastUpdateMillis);
            }

            String value = "";

            // Same-day updates show the translated prefix plus a short time; older ones show only
            // the date in the default date format.
            if(UpdatedStaticUtils.isSameDay(lastUpdateCalendar, Calendar.getInstance())){
                value = mMustacheApplication.getTranslatedString(R.string.translations_updatedTodayAt)+" "+DateFormat.getTimeInstance(DateFormat.SHORT).format(lastUpdateCalendar.getTime());
            }
            else{
                value = DateFormat.getDateInstance().format(lastUpdateCalendar.getTime());
            }

            if(!TextUtils.isEmpty(value)){
                // The result is prefixed with the translated lastUpdated string and shown in the
                // progress bar's page counter.
                mPagerProgressBar.mPageXofY.setText(mMustacheApplication.getTranslatedString(R.string.translations_lastUpdated) + ": "+value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissSpinner() {
        try {
            if(mAdapter != null) {
                // Passes true to the adapter's cancelSectionLoading, which handles the loading
                // state of its pages.
                mAdapter.cancelSectionLoading(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
