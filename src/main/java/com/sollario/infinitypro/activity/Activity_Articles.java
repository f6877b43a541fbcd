/*
 * Shows a swipeable pager of articles built from one of four sources chosen by intent extras:
 * bookmarks, search results handed over through DataHandler, updated-content sections, or all
 * available sections with interstitial adverts interleaved. onCreate records the mode and any
 * restored font size. setupViews finds the views and configures the leaderboard advert.
 * setupComponents then builds the article list, wires the adapter and scrolls to a requested
 * article; it reads mLeaderboardAd, so it depends on setupViews having run first. Every page
 * change flows through updateSelectedArticle, which updates the header, title colour, bookmark
 * icon and leaderboard, then tracks the page and preloads neighbours.
 */
package com.sollario.infinitypro.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Articles;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.fragment.article.Fragment_Article;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.ArticleInterstitial;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_Articles extends Activity_BasicTitleToolbar {

    /**
     * Bundle key under which the current font size survives activity recreation.
     */
    protected static final String ARGS_FONTSIZE = "fontSize";

    /**
     * Only the presence of these intent extra keys matters, not their values; onCreate checks them
     * in the order saved, what's new, search, and the first key present wins.
     */
    public static final String ARGS_SAVED = "savedArticles";
    public static final String ARGS_WHATSNEW = "whatsNewArticles";
    public static final String ARGS_SEARCH = "searchArticles";

    protected ViewPager mArticlePager;
    /**
     * Pager contents; in the default mode this may hold ArticleInterstitial entries between real
     * articles, so pager indices do not map directly to section articles.
     */
    protected ArrayList<Article> mArticles;
    protected Adapter_Articles mArticlesAdapter;
    protected AdvertView mLeaderboardAd;
    protected View mTitleUnderline;
    protected View mHeader;

    protected MenuItem mFontResizeMenuItem, mBookmarkedMenuItem, mShareMenuItem;

    /**
     * changeFontSize cycles this through 14, 16, 18, 20 and back to 14, and the adapter reads its
     * own copy of the value.
     */
    protected int fontSize = FONT_DEFAULT;
    protected String mArticleCss;

    protected static final int FONT_DEFAULT = 14, FONT_MAX = 20;
    /**
     * Fallback underline colour, taken from the theme header colour in applyTheme, used when
     * getSectionColour returns 0 for a section.
     */
    protected int mDefaultSectionColour = 0;
    protected boolean isSavedArticles = false;
    protected boolean isWhatsNew = false;
    protected boolean isSearchArticles = false;
    /**
     * Cleared after the first real article is tracked, so trackLoadArticle is skipped for the
     * article the screen opened on.
     */
    protected boolean isFirstRun = true;

    /**
     * mLastTrackedArticle is compared by reference in trackPage, so reselecting the same object,
     * for example from applyTheme, does not send a second tracking event.
     */
    protected Article mLastTrackedArticle, mSelectedArticle;
    protected ArrayList<Section> mSections;
    protected ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * The mode flags and font size are set before super.onCreate, so they are already in place for
     * whatever setup it triggers; failures here are only logged, which leaves the defaults of all
     * sections and font 14.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        try {
            // Present only when the activity is being recreated; a fresh launch keeps
            // FONT_DEFAULT.
            if (savedInstanceState != null) {
                fontSize = savedInstanceState.getInt(ARGS_FONTSIZE, FONT_DEFAULT);
            }

            //check for extras
            Bundle args = getIntent().getExtras();
            if (args != null) {
                if (args.containsKey(ARGS_SAVED)) {
                    isSavedArticles = true;
                } else if (args.containsKey(ARGS_WHATSNEW)) {
                    isWhatsNew = true;
                } else if (args.containsKey(ARGS_SEARCH)) {
                    isSearchArticles = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        try {
            //store variables
            outState.putInt(ARGS_FONTSIZE, fontSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds mArticles for the current mode; if it ends up null or empty, no adapter or page
     * listener is attached and the pager stays blank.
     */
    @Override protected void setupComponents() {
        super.setupComponents();

        try {
            //retrieve articles based on if we have saved type of not.
            if (isSavedArticles) {
                // Uses the bookmark handler's own list object rather than a copy, so the pager
                // shows whatever that list holds.
                mArticles = proApplication.mBookmarkHandler.mBookmarked;
            } else if (isSearchArticles) {
                //grab search, and clear data store
                mArticles = (ArrayList<Article>) DataHandler.getInstance().retrieve(ARGS_SEARCH);
                // Search results are a one-time handoff: the entry is removed from the shared
                // store once it has been read.
                if (mArticles != null) {
                    DataHandler.getInstance().remove(ARGS_SEARCH);
                }
            } else if (isWhatsNew) {
                // Flattens every updated section into one list, keeping section order and adding
                // no adverts.
                mArticles = new ArrayList<Article>();
                for (Section s : proApplication.mSectionsHandler.mUpdatedContent) {
                    mArticles.addAll(s.Articles);
                }
            } else {
                mSections = proApplication.mSectionsHandler.mAvailableSections;
                if (mSections != null && mSections.size() > 0) {
                    mArticles = new ArrayList<Article>();

                    //interleave interstitial adverts if adverts are enabled.
                    if (NetworkUtils.isConnected(proApplication) && proApplication.isAdsEnabled && proApplication.mAppConfig != null
                            && proApplication.mAppConfig.mAdverts != null) {
                        // Interstitials are inserted only when the device is online, ads are
                        // enabled and the config carries an interstitial setting; in every other
                        // case the sections are simply concatenated.
                        AppConfig_Advert mAdvertFrequency = proApplication.mAppConfig.mAdverts.mInterstitial;
                        if (mAdvertFrequency != null) {
                            // A single ArticleInterstitial instance is reused for every advert
                            // slot, so all advert pages share the same object.
                            ArticleInterstitial mInterstitial = new ArticleInterstitial();
                            mInterstitial.mInterstitial = mAdvertFrequency;

                            int articleCount = 0;
                            for (Section s : mSections) {
                                if (s.Articles != null) {
                                    for (Article a : s.Articles) {
                                        mArticles.add(a);

                                        articleCount++;
                                        // With mFreq 3 and seven articles, an interstitial follows
                                        // the 3rd and the 6th, giving nine entries. The count runs
                                        // across sections, so a slot can fall between two
                                        // sections. A frequency of 0 or less adds no adverts.
                                        if (articleCount > 0 && mAdvertFrequency.mFreq > 0) {
                                            if ((articleCount % mAdvertFrequency.mFreq) == 0) {
                                                mArticles.add(mInterstitial);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            //no advert frequency set - show things as usual.
                            for (Section s : mSections) {
                                mArticles.addAll(s.Articles);
                            }
                        }
                    } else {
                        //no adverts - show things as usual.
                        for (Section s : mSections) {
                            mArticles.addAll(s.Articles);
                        }
                    }
                }
            }

            if (mArticles != null && mArticles.size() > 0) {
                //now we have the page range in place, update the articles pager
                mArticlesAdapter = new Adapter_Articles(getSupportFragmentManager());
                mArticleCss = proApplication.getArticleCss();
                mArticlesAdapter.mArticleCss = mArticleCss;
                mArticlesAdapter.isPhone = proApplication.isPhone;
                // The adapter's advert height is 0 when setupViews did not configure a
                // leaderboard; otherwise it is the layout height, which setupViews may have
                // reduced to banner height.
                if (mLeaderboardAd.mAdvertConfig == null) {
                    mArticlesAdapter.mAdvertHeight = 0;
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLeaderboardAd.getLayoutParams();
                    mArticlesAdapter.mAdvertHeight = params.height;
                }
                mArticlesAdapter.mArticles = mArticles;
                mArticlesAdapter.fontSize = fontSize;

                // Only page selection is handled; each newly selected page is routed through
                // updateSelectedArticle.
                mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override public void onPageScrolled(int i, float v, int i2) {
                    }

                    @Override public void onPageSelected(int i) {
                        updateSelectedArticle(i);
                    }

                    @Override public void onPageScrollStateChanged(int i) {
                    }
                };

                mArticlePager.addOnPageChangeListener(mOnPageChangeListener);
                mArticlePager.setAdapter(mArticlesAdapter);

                //scroll to selected article if there is one in the extras.
                if (getIntent() != null && getIntent().getExtras() != null) {
                    // The requested article arrives as a nested Bundle that holds a DataHandler
                    // key; the Article itself is read from the shared store and then removed from
                    // it.
                    Object mBundledExtrasObj = getIntent().getExtras().get("selectedArticle");
                    if (mBundledExtrasObj instanceof Bundle) {
                        Bundle mBuildleExtras = (Bundle) mBundledExtrasObj;

                        String mExtraID = mBuildleExtras.getString("selectedArticle");

                        Article mSelectedArticle = (Article) DataHandler.getInstance().retrieve(mExtraID);
                        if (mSelectedArticle != null) {
                            //clear from extras
                            DataHandler.getInstance().remove(mExtraID);
                        }

                        //now scan for it within the article list (due to adverts this may have moved)
                        int i = -1;
                        // Interstitials shift positions, so the match is made on uniqueId and
                        // Section, both case-insensitive, skipping advert entries; for example,
                        // with mFreq 3 the 4th section article sits at index 4.
                        for (int index = 0; index < mArticles.size(); index++) {
                            Article a = mArticles.get(index);
                            if (mSelectedArticle != null && !(a instanceof ArticleInterstitial)
                                    && a.uniqueId.equalsIgnoreCase(mSelectedArticle.uniqueId)
                                    && a.Section.equalsIgnoreCase(mSelectedArticle.Section)) {
                                //we've found it, so break out.
                                i = index;
                                break;
                            }
                        }

                        //scroll if we've found it
                        if (i != -1) {
                            // updateSelectedArticle is also called directly, so the header and
                            // tracking update even when the pager is already on that index (for
                            // example 0) and no page change is reported.
                            mArticlePager.setCurrentItem(i, false);
                            updateSelectedArticle(i);
                        } else {
                            // The article was not found, or the stored entry was already gone, so
                            // the screen is refreshed for the current page instead.
                            updateSelectedArticle(mArticlePager.getCurrentItem());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Central handler for a newly shown position, where i must be a valid index into mArticles. In
     * bookmark mode the header, title and bookmark icon are left untouched, and only tracking and
     * neighbour preloading run.
     */
    protected void updateSelectedArticle(int i) {
        try {
            //grab the new selected article
            mSelectedArticle = mArticles.get(i);

            if (!isSavedArticles) {
                //capture the article properly, and show advert in here too as app config may have changed
                if (mSelectedArticle instanceof ArticleInterstitial) {
                    mHeader.setVisibility(View.GONE);
                    showLeaderboard(false);
                } else {
                    mHeader.setVisibility(View.VISIBLE);

                    // The leaderboard is brought back only when ads are enabled and setupViews
                    // gave it a config; it is not hidden here in the other cases.
                    if (proApplication.isAdsEnabled && mLeaderboardAd.mAdvertConfig != null) {
                        showLeaderboard(true);
                    }

                    mTitle.setText(mSelectedArticle.Section);

                    //update section colours
                    int mSectionColour = proApplication.mSectionsHandler.getSectionColour(mSelectedArticle.Section);
                    if (mSectionColour != 0) {
                        mTitleUnderline.setBackgroundColor(mSectionColour);
                    } else {
                        mTitleUnderline.setBackgroundColor(mDefaultSectionColour);
                    }

                    checkIsBookmarked();
                }
            }

            trackPage();

            // Neighbouring fragments the adapter has already registered are asked to load their
            // summaries, so a swipe in either direction finds content ready; anything that is not
            // a Fragment_Article, or not yet registered, is skipped.
            if (i > 0) {
                Fragment mFrag = mArticlesAdapter.getRegisteredFragment(i - 1);
                if (mFrag instanceof Fragment_Article) {
                    ((Fragment_Article) mFrag).loadArticleSummary();
                }
            }
            if (i + 1 < mArticles.size()) {
                Fragment mFrag = mArticlesAdapter.getRegisteredFragment(i + 1);
                if (mFrag instanceof Fragment_Article) {
                    ((Fragment_Article) mFrag).loadArticleSummary();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * show / hide the leaderboard with an animation.
     *
     * @param isVisible flag showing or hiding the leaderboard
     */
    protected void showLeaderboard(boolean isVisible) {
        try {
            if (isVisible && NetworkUtils.isConnected(proApplication)) {
                //if we have an advert, auto show it with some animation
                if (mLeaderboardAd.getVisibility() != View.VISIBLE) {
                    // The view becomes visible as the slide back to translationY 0 starts, so it
                    // is on screen while it slides in.
                    mLeaderboardAd.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);

                            //position inside the view.
                            mLeaderboardAd.setVisibility(View.VISIBLE);
                        }
                    });
                }

                //load the advert after a short delay.
                mLeaderboardAd.postDelayed(new Runnable() {
                    @Override public void run() {
                        try {
                            if (!isFinishing() && mLeaderboardAd != null) {
                                mLeaderboardAd.makeAdvert();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 300);
            } else {
                if (mLeaderboardAd.getVisibility() != View.GONE) {
                    // Slides down by its own height and is set GONE only when the animation ends,
                    // so the slide plays out before the space is released.
                    mLeaderboardAd.animate().translationY(mLeaderboardAd.getHeight()).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            try {
                                super.onAnimationEnd(animation);
                                mLeaderboardAd.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the views, and sets up the leaderboard only when ads are enabled and its config has
     * both an ad unit and a network; otherwise setAdConfig is never called and the rest of the
     * activity treats the leaderboard as absent.
     */
    @Override protected void setupViews() {
        super.setupViews();

        try {
            mArticlePager = (ViewPager) findViewById(R.id.articles_viewPager);
            mLeaderboardAd = (AdvertView) findViewById(R.id.article_leaderboard);
            mTitleUnderline = findViewById(R.id.toolbar_underline);
            mHeader = findViewById(R.id.articles_header);

            if (proApplication.isAdsEnabled && proApplication.mAppConfig != null && proApplication.mAppConfig.mAdverts != null) {
                AppConfig_Advert mLeaderboard = proApplication.mAppConfig.mAdverts.mLeaderboard;
                if (mLeaderboard != null && !TextUtils.isEmpty(mLeaderboard.mAdUnit) && !TextUtils.isEmpty(mLeaderboard.mNetwork)) {
                    mLeaderboardAd.setActivity(this);
                    mLeaderboardAd.setAdConfig(proApplication.mAppConfig.mAdverts.mLeaderboard);

                    //ensure leaderboard ad size is changed depending on device
                    if (proApplication.isPhone) {
                        mLeaderboardAd.mAdSize = AdSize.BANNER;
                    } else {
                        mLeaderboardAd.mAdSize = AdSize.LEADERBOARD;

                        // Screen width in pixels divided by the density scale gives a width in dp.
                        // For example, 1200 px at scale 2.0 gives 600, which is below the
                        // leaderboard's 728, so a tablet that narrow falls back to a banner, and
                        // the view height is shrunk to the banner's pixel height to match.
                        if (DeviceUtils.getScreenSize(this)[0] / DeviceUtils.getScreenDensityScale(this) < AdSize.LEADERBOARD.getWidth()) {
                            mLeaderboardAd.mAdSize = AdSize.BANNER;

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLeaderboardAd.getLayoutParams();
                            params.height = AdSize.BANNER.getHeightInPixels(this);
                        }
                    }

                    mLeaderboardAd.setApplication(proApplication);
                    // Shown straight away once configured, which makes this the first advert
                    // request on both phones and tablets.
                    showLeaderboard(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Bookmark mode gets a fixed bookmarks title, because updateSelectedArticle never sets a
     * section title in that mode.
     */
    @Override protected void setupToolbar() {
        super.setupToolbar();
        try {
            if (isSavedArticles) {
                mTitle.setText(proApplication.getTranslatedString(R.string.drawer_bookmarked));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The menu is cleared before inflating so that repeated calls do not stack duplicate items;
     * each of the three icons gets the navigation tint.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        try {
            //personalise menu items with tinting
            menu.clear();
            getMenuInflater().inflate(R.menu.activity_articles, menu);

            mBookmarkedMenuItem = menu.findItem(R.id.article_bookmark);
            if (isSavedArticles) {
                mBookmarkedMenuItem.setVisible(false);
            }

            mFontResizeMenuItem = menu.findItem(R.id.article_fontSizeChanged);
            mShareMenuItem = menu.findItem(R.id.article_share);
            if (mShareMenuItem != null) {
                mShareMenuItem.getIcon().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
            }

            if (mBookmarkedMenuItem != null) {
                mBookmarkedMenuItem.getIcon().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);

                // Before the first selection there is no article to test, so the inflated icon
                // stays until updateSelectedArticle calls checkIsBookmarked.
                if (mSelectedArticle != null) {
                    checkIsBookmarked();
                }
            }

            if (mFontResizeMenuItem != null) {
                mFontResizeMenuItem.getIcon().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Share and bookmark act on mSelectedArticle, which stays null until the first selection is
     * processed; toggling a bookmark refreshes its icon straight away.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.article_share) {
                //do share.
                if (application.mTrackingHandler != null) {
                    application.mTrackingHandler.trackArticleShared(this, mSelectedArticle);
                }

                proApplication.doShare(mSelectedArticle, this);
            } else if (id == R.id.article_bookmark) {
                //do bookmark or remove
                if (!proApplication.mBookmarkHandler.isBookmarked(mSelectedArticle)) {
                    proApplication.mBookmarkHandler.doBookmark(this, mSelectedArticle);
                } else {
                    proApplication.mBookmarkHandler.removeBookmark(this, mSelectedArticle);
                }

                checkIsBookmarked();
            } else if (id == R.id.article_fontSizeChanged) {
                //change font size
                changeFontSize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps in the outline or filled bookmark drawable for mSelectedArticle and applies the
     * navigation tint to it; API 21 and above use the theme-aware getDrawable overload.
     */
    protected void checkIsBookmarked() {
        try {
            if (mBookmarkedMenuItem != null) {
                //check if this is bookmarked
                Drawable mDrawable;
                if (!proApplication.mBookmarkHandler.isBookmarked(mSelectedArticle)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mDrawable = getResources().getDrawable(R.drawable.ic_open_bookmarks, getTheme());
                    } else {
                        mDrawable = getResources().getDrawable(R.drawable.ic_open_bookmarks);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mDrawable = getResources().getDrawable(R.drawable.ic_full_bookmarks, getTheme());
                    } else {
                        mDrawable = getResources().getDrawable(R.drawable.ic_full_bookmarks);
                    }
                }
                mDrawable.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                mBookmarkedMenuItem.setIcon(mDrawable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until there are articles and an adapter. From 14 the size steps to 16, 18 and
     * 20, and the next press after 20 resets it to 14; the adapter gets the new value and is told
     * to re-render, and then the change is tracked.
     */
    protected void changeFontSize() {
        try {
            if (mArticlesAdapter != null && mArticles != null && mArticles.size() > 0) {
                //step the font size up until the maximum, then wrap back
                if (fontSize < FONT_MAX) {
                    fontSize += 2;
                } else {
                    //default
                    fontSize = FONT_DEFAULT;
                }

                mArticlesAdapter.fontSize = fontSize;

                mArticlesAdapter.notifyFontChanged();

                //track font change
                if (proApplication.mTrackingHandler != null) {
                    proApplication.mTrackingHandler.trackFontSizeChanged(this, fontSize);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after the base theme is applied; it refreshes the fallback colour and re-applies the
     * current page so the header and underline pick up the new colour.
     */
    @Override protected void applyTheme() {
        super.applyTheme();

        try {
            mDefaultSectionColour = proApplication.mStyleHandler.getHeaderBackgroundColour();

            updateSelectedArticle(mArticlePager.getCurrentItem());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends one event per distinct selected object. An entry with an empty Headline is treated as
     * an advert page and, with Omniture on, is reported as section Interstitial with the title Ad.
     * Real articles report headline, author, date and section, and after the first one they also
     * trigger trackLoadArticle. trackArticleSwipe is then called whenever a tracking handler
     * exists, with an empty map and a null page name when Omniture is off.
     */
    @Override protected void trackPage() {
        super.trackPage();
        try {
            //track initial article
            if (mSelectedArticle != null && (mLastTrackedArticle != mSelectedArticle)) {
                mLastTrackedArticle = mSelectedArticle;

                HashMap<String, Object> omnitureData = new HashMap<String, Object>();
                String mPageName = null;

                //capture interstitial advert
                if (TextUtils.isEmpty(mLastTrackedArticle.Headline)) {
                    if (proApplication.mUsesOmniture) {
                        omnitureData.put("sectionName", "Interstitial");
                        omnitureData.put("channel", null);
                        omnitureData.put("author", null);
                        omnitureData.put("publishDate", null);
                        omnitureData.put("contentTitle", "Ad");

                        mPageName = "article: Ad";
                    }
                } else {
                    if (!isFirstRun) {
                        if (proApplication.mTrackingHandler != null) {
                            proApplication.mTrackingHandler.trackLoadArticle(this, mSelectedArticle);
                        }
                    }
                    isFirstRun = false;

                    if (proApplication.mUsesOmniture) {
                        omnitureData.put("contentTitle", mSelectedArticle.Headline);
                        omnitureData.put("author", mSelectedArticle.Author);
                        omnitureData.put("publishDate", mSelectedArticle.LastUpdated);
                        omnitureData.put("channel", mSelectedArticle.Section);

                        mPageName = "article: " + mSelectedArticle.Headline;
                    }
                }

                if (proApplication.mTrackingHandler != null) {
                    proApplication.mTrackingHandler.trackArticleSwipe(this, omnitureData, mSelectedArticle, mPageName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override protected int getLayout() {
        return R.layout.activity_article;
    }

    /**
     * Pauses the leaderboard and the adapter's pages before the base pause; either may still be
     * null if setup did not complete.
     */
    @Override protected void onPause() {
        try {
            if (mLeaderboardAd != null) {
                mLeaderboardAd.onPause();
            }

            if (mArticlesAdapter != null) {
                mArticlesAdapter.onPause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Writes the current article's section to shared application state in the default and what's
     * new modes only; bookmark and search modes leave it unchanged.
     */
    @Override public void onBackPressed() {
        try {
            //set section for headline to restore
            if (mSelectedArticle != null && proApplication != null && !isSavedArticles && !isSearchArticles) {
                proApplication.mArticleSection = mSelectedArticle.Section;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //finish activity properly
        super.onBackPressed();
    }

    /**
     * Releases the leaderboard before the base destroy; it may still be null if setupViews never
     * ran.
     */
    @Override protected void onDestroy() {
        try {
            if (mLeaderboardAd != null) {
                mLeaderboardAd.onDestroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }
}
