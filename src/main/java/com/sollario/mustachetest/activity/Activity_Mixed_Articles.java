/*
 * Shows a swipeable pager of articles from the shared sections handler, with an interstitial
 * advert page inserted after every N articles when the "ArticleInterstitial" flat plan sets a
 * frequency. onCreate finds the progress bar and banner views and defers loadContent, which builds
 * the mixed list in populateArticles, attaches the adapter and jumps to the requested article.
 * Each page change goes through pageChanged: article pages restyle the progress bar for their
 * section, update page X of Y, load a banner and report tracking, while interstitial pages hide
 * the header and bottom bar. mSelectedArticle, mSelectedSection, mPrevPosition and mSwipeToRight
 * are shared state that this flow and the header, tracking and back-press hooks read and update.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Articles;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.object.MustacheInterstitial;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.widget.ArticleProgressBar;
import com.sollario.utilities.ColourUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_Mixed_Articles extends Activity_ViewPagerWithHeaders {
    /**
     * Cast from the application's handler, so the application must hold a MixedSectionsHandler, or
     * the cast throws and onCreate's catch leaves this null.
     */
    protected MixedSectionsHandler mSectionsHandler;
    /**
     * Pager items in display order: Article objects mixed with two-element Object arrays holding
     * the flat plan and a MustacheInterstitial for each advert page.
     */
    protected ArrayList<Object> mArticles;
    protected ViewGroup mAdvertContainer;
    protected AdvertView mAdvertView;
    protected Adapter_Mixed_Articles mAdapter;

    protected ViewGroup mBottomContainer;
    protected ArticleProgressBar mArticleProgressContainer;

    protected Section mSelectedSection;
    protected boolean mIsFirstRun = true;
    /**
     * Stays -1 when no interstitial frequency is configured; otherwise populateArticles resets it
     * to 0 and adds one per advert page inserted.
     */
    protected int mInterstitialCnt = -1;
    /**
     * Pager index of the previously shown page; pageChanged compares it with the new index to work
     * out the swipe direction.
     */
    protected int mPrevPosition = -1;
    /**
     * Direction of the last page change, used by the advert listener to move past an interstitial
     * in the same direction the user was going.
     */
    protected boolean mSwipeToRight = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mSectionsHandler = (MixedSectionsHandler) mApplication.mSectionsHandler;

            // The progress bar and banner lookups below run only when the layout has this bottom
            // container.
            mBottomContainer = (ViewGroup) findViewById(R.id.articles_bottomContainer);
            if (mBottomContainer != null) {
                mArticleProgressContainer = (ArticleProgressBar) findViewById(R.id.articles_pageProgressContainer);

                // Applying article progress night mode textColours
                if (mArticleProgressContainer != null) {
                    if (mArticleProgressContainer.mPageXofY != null) {
                        // Same night-mode colours that applyTheme sets, applied here because the
                        // views are found only after the base class has run.
                        if (mApplication.mIsNightMode) {
                            mArticleProgressContainer.mPageXofY.setTextColor(Color.WHITE);
                        } else {
                            mArticleProgressContainer.mPageXofY.setTextColor(Color.BLACK);
                        }
                    }

                    if (mArticleProgressContainer.mDivider != null) {
                        if (mApplication.mIsNightMode) {
                            mArticleProgressContainer.mDivider.setBackgroundColor(Color.WHITE);
                        } else {
                            mArticleProgressContainer.mDivider.setBackgroundColor(Color.BLACK);
                        }
                    }
                }

                mAdvertContainer = (ViewGroup) findViewById(R.id.banner_adContainer);
                if (mAdvertContainer != null) {
                    mAdvertView = (AdvertView) findViewById(R.id.banner_ad);
                    // The activity is passed to the advert view before any page change, because
                    // loadBannerAd later calls makeAdvert on it.
                    mAdvertView.setActivity(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // applyTheme runs before loadContent, so mAdapter is still null here and only the progress
        // bar colours and the template check take effect.
        applyTheme();

        // loadContent is posted to the pager with a 250 ms delay, so it runs on the main thread
        // after onCreate and the first layout pass have returned.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 250);
    }

    @Override
    protected void loadContent() {
        try {
            // The intent extra is read only when no article is set yet, so an article already
            // chosen on an earlier call is kept.
            if (mSelectedArticle == null) {
                // As a fail safe, grab the Article from the bundle
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    Parcelable parcelable = extras.getParcelable("article");
                    if (parcelable instanceof Article) {
                        mSelectedArticle = (Article)parcelable;
                    }
                }
            }

            // The item list has to be built before the adapter is created, because the adapter
            // takes the list by reference.
            populateArticles();

            mAdapter = new Adapter_Mixed_Articles(getSupportFragmentManager());
            mAdapter.mItems = mArticles;
            // Runs when an interstitial asks to be dismissed: the pager steps one page in the last
            // swipe direction, and at either end steps the other way. Example: moving right on the
            // last of 10 pages (index 9) goes to index 8 instead.
            mAdapter.mMustacheAdvertListener = new Listeners.Listener_MustacheAdvert() {
                @Override
                public void changePageCommand() {
                    try {
                        if (mViewPager != null) {
                            if (mSwipeToRight) {
                                if (mViewPager.getCurrentItem() + 1 < mViewPager.getAdapter().getCount()) {
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                                } else {
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                                }
                            } else {
                                if (mViewPager.getCurrentItem() - 1 >= 0) {
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                                } else {
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            //Setup Pageviewer
            mViewPager.setAdapter(mAdapter);

            // Find the actual selected Article
            if (mSelectedArticle != null) {
                // Linear search for the first Article whose MongoID matches the requested one,
                // ignoring case; advert pages are skipped.
                int itemCnt = mArticles.size();
                int startIndex = -1;
                for (int in = 0; in < itemCnt; in++) {
                    Object item = mArticles.get(in);
                    if (item instanceof Article) {
                        if (((Article) item).MongoID.equalsIgnoreCase(mSelectedArticle.MongoID)) {
                            startIndex = in;
                            break;
                        }
                    }
                }

                if (startIndex != -1) {
                    if (startIndex - 1 >= 0) {
                        // Setting the previous position one page back makes the pageChanged call
                        // below see forward motion, so mSwipeToRight stays true at start-up.
                        mPrevPosition = startIndex - 1;
                    }
                    mViewPager.setCurrentItem(startIndex);
                    // pageChanged is called directly so the progress bar, banner and section
                    // styling are applied for the start page.
                    pageChanged(startIndex);
                    // pageChanged's own trackPage call only clears mIsFirstRun without reporting,
                    // so this second call is the one that reports a start on page 0.
                    if (startIndex == 0) {
                        // Trigger tracking here if page is 0
                        trackPage();
                    }

                    // Wait for the pager to lay out before loading the header
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadHeader();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            // When no article was passed or found, the first item becomes the selection if it is
            // an Article; an empty list makes get(0) throw, which the outer catch absorbs.
            if (mSelectedArticle == null) {
                Object item = mArticles.get(0);
                if (item instanceof Article) {
                    mSelectedArticle = (Article) item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time an article page is shown; when no "Banner"/"Article" advert config exists,
     * the banner view is hidden instead.
     */
    protected void loadBannerAd() {
        try {
            if (mAdvertView != null) {
                AppConfig_Advert advert = mApplication.getAdvertObject("Banner", "Article");

                if (advert != null) {
                    mAdvertView.mAdvertConfig = advert;
                    // Extra-large tablets get the leaderboard size and everything else gets the
                    // standard banner.
                    mAdvertView.mAdSize = mApplication.isXLargeTab ? AdSize.LEADERBOARD : AdSize.BANNER;

                    // makeAdvert is posted to the handler, and the views are checked again when it
                    // runs because they could change before then.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mAdvertContainer != null && mAdvertView != null) {
                                    mAdvertView.makeAdvert();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    mAdvertView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mArticles from the sections handler's article list, keeping that order and adding
     * an advert item after every Nth article.
     */
    protected void populateArticles() {
        try {
            ArrayList<Article> sectionArticles = mSectionsHandler.mArticles;

            int count = sectionArticles.size();
            // The list is replaced before the frequency is parsed, so a frequency that is not a
            // number makes parseInt throw and leaves an empty list.
            mArticles = new ArrayList<>();

            // -1 means no interstitials; only the first "Default" entry of the
            // "ArticleInterstitial" flat plans sets the frequency.
            int interstitialFrequency = -1;
            AppConfig_FlatPlan flatPlan = null;
            if (mApplication.mAppConfigRoot.mFlatplans.containsKey("ArticleInterstitial")) {
                // Check if we have a frequency for how often an interstitial should appear
                HashMap<String, ArrayList<AppConfig_FlatPlan>> flatPlansForTypes = mApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial");
                if (flatPlansForTypes != null && flatPlansForTypes.size() > 0) {
                    // Get the default item
                    ArrayList<AppConfig_FlatPlan> types = mApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial").get("Default");
                    if (types != null && types.size() > 0) {
                        // Check frequency is filled
                        flatPlan = mApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial").get("Default").get(0);
                        if (!TextUtils.isEmpty(flatPlan.mFrequency)) {
                            interstitialFrequency = Integer.parseInt(flatPlan.mFrequency);
                            mInterstitialCnt = 0;
                        }
                    }
                }
            }

            int cnt = 0;
            for (int in = 0; in < count; in++) {
                Article article = sectionArticles.get(in);
                mArticles.add(article); // Add article

                // Check if an interstitial should follow this article
                boolean showInterstitial = interstitialFrequency > 0 && cnt % interstitialFrequency == interstitialFrequency - 1;

                if (showInterstitial) {
                    // Advert items are two-element arrays, flat plan first and a
                    // MustacheInterstitial marked as an article interstitial second; pageChanged
                    // tells them apart from articles by the Object[] type.
                    Object item = new Object[2];
                    ((Object[]) item)[0] = flatPlan;
                    MustacheInterstitial adInterstitial = new MustacheInterstitial();
                    adInterstitial.isArticle = true;
                    ((Object[]) item)[1] = adInterstitial;

                    mArticles.add(item); // Add Interstitial

                    mInterstitialCnt++;
                }

                cnt++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void pageChanged(int position) {
        try {
            // Positions index mArticles, which includes advert items, so the pager index and the
            // article's position within its section usually differ.
            Object item = mArticles.get(position);
            if (item instanceof Article) {
                mSelectedArticle = (Article)item;
                changeLayoutDisplay(true);

                // Section styling is redone only when the article's section name differs, ignoring
                // case, from the one already shown, so swiping within a section skips this block.
                if (mSelectedSection == null || !mSelectedSection.name.equalsIgnoreCase(mSelectedArticle.Section)) {
                    mSelectedSection = (Section) mSectionsHandler.mMappedSections.get(mSelectedArticle.Section);

                    if (mArticleProgressContainer != null) {
                        boolean isTextAlwaysWhite = getResources().getBoolean(R.bool.buildFlag_articleProgressTextAlwaysWhite);
                        // In the "Beefy" style the section name and page counter sit on the
                        // section colour; any other style uses transparent backgrounds and colours
                        // only the section name text.
                        if (mApplication.mAppConfigRoot.mSettings.mArticleProgressStyle.equalsIgnoreCase("Beefy")) {
                            mArticleProgressContainer.mSectionName.setBackgroundColor(mSelectedSection.sectionColour);
                            mArticleProgressContainer.mPageXofY.setBackgroundColor(mSelectedSection.sectionColour);

                            // White text is used when the colour helper picks it or the build flag
                            // forces it, except on a pure white section colour, where black is
                            // used so the text stays visible; otherwise the text takes the
                            // inverted section colour.
                            if (ColourUtils.shouldUseWhite(mSelectedSection.sectionColour) || isTextAlwaysWhite) {
                                // White text, unless the section colour is white
                                if (mSelectedSection.sectionColour != Color.WHITE) {
                                    mArticleProgressContainer.mSectionName.setTextColor(Color.WHITE);
                                    mArticleProgressContainer.mPageXofY.setTextColor(Color.WHITE);

                                } else { //white
                                    mArticleProgressContainer.mSectionName.setTextColor(Color.BLACK);
                                    mArticleProgressContainer.mPageXofY.setTextColor(Color.BLACK);
                                }
                            } else {
                                int oppositeColour = mApplication.mStyleHandler.getInvertedColour(mSelectedSection.sectionColour);
                                mArticleProgressContainer.mSectionName.setTextColor(oppositeColour);
                                mArticleProgressContainer.mPageXofY.setTextColor(oppositeColour);
                            }

                            if (mArticleProgressContainer.mProgressBar != null) {
                                mArticleProgressContainer.mProgressBar.setProgressDrawable(UpdatedStaticUtils.createDrawable(mSelectedSection.sectionColour));
                                // The track behind the progress fill is the section colour
                                // bleached by half, so it reads as a lighter shade of the fill.
                                int bleachedColour = ColourUtils.bleach(mSelectedSection.sectionColour, .5f);
                                mArticleProgressContainer.mProgressBar.setBackgroundColor(bleachedColour);
                            }
                        } else {
                            mArticleProgressContainer.mPageXofY.setBackgroundColor(Color.TRANSPARENT);
                            mArticleProgressContainer.mSectionName.setBackgroundColor(Color.TRANSPARENT);

                            if (isTextAlwaysWhite) {
                                mArticleProgressContainer.mSectionName.setTextColor(Color.WHITE);
                            } else {
                                mArticleProgressContainer.mSectionName.setTextColor(mSelectedSection.sectionColour);
                            }
                        }

                        mArticleProgressContainer.mSectionName.setText(mSelectedSection.name);
                    }
                }

                if (mArticleProgressContainer != null) {
                    // Counts are taken from the selected section's own article list, not from
                    // mArticles, so advert pages and other sections are not counted.
                    int total = getArticleCount();
                    int current = getSelectedArticleIndex();

                    mArticleProgressContainer.mPageXofY.setText(current + " " + mApplication.getTranslatedString(R.string.pageOf) + " " + total);

                    // Example: third of 8 articles gives 3/8 = 37.5 percent, rounded to progress
                    // 38; an article missing from its section gives index 0 and progress 0.
                    double percent = ((double)current/(double)total) * 100.0;

                    int progress = (int) Math.round(percent);
                    mArticleProgressContainer.mProgressBar.setProgress(progress);
                }

                if (mBottomContainer != null) {
                    if (mBottomContainer.getVisibility() != View.VISIBLE) {
                        mBottomContainer.setVisibility(View.VISIBLE);
                    }
                }

                updateBookmarked();

                if (mAdvertContainer != null) {
                    loadBannerAd();
                }
            } else if (item instanceof Object[]) {
                // Advert pages hide the header and bottom bar; the swipe direction and
                // mPrevPosition are still updated below for them.
                changeLayoutDisplay(false);
            }

            // When the position is unchanged, neither branch runs and the previous direction is
            // kept.
            if (mPrevPosition > position) {
                mSwipeToRight = false;
            } else if (mPrevPosition < position) {
                mSwipeToRight = true;
            }

            if (item instanceof Article) {
                trackPage();
            }

            // Stored last so the next call can compare against this page.
            mPrevPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getArticleCount() {
        // Needs mSelectedSection set, which pageChanged does before calling this.
        return mSelectedSection.Articles.size();
    }

    protected int getSelectedArticleIndex() {
        // One-based position of the selected article in its section; indexOf returns -1 when the
        // article is not in the list, giving 0.
        int articleIndex = mSelectedSection.Articles.indexOf(mSelectedArticle);
        return articleIndex + 1;
    }

    /**
     * Article pages show the header and bottom bar with true; advert pages hide both with GONE.
     */
    protected void changeLayoutDisplay(boolean visible) {
        try {
            if (visible) {
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(View.VISIBLE);
                }

                if (mBottomContainer != null) {
                    mBottomContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(View.GONE);
                }

                if (mBottomContainer != null) {
                    mBottomContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getHeaderTitle() {
        // Empty when no article is selected; otherwise the article's section name becomes the
        // header title.
        String result = "";

        try {
            if (mSelectedArticle != null) {
                result = mSelectedArticle.Section;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        try {
            // Lets the adapter restyle its pages when the theme changes after the pager has been
            // set up.
            if (mAdapter != null) {
                mAdapter.updateContent();
            }

            if (mArticleProgressContainer != null) {
                if (mArticleProgressContainer.mDivider != null) {
                    if (mApplication.mIsNightMode) {
                        mArticleProgressContainer.mDivider.setBackgroundColor(Color.WHITE);
                    } else {
                        mArticleProgressContainer.mDivider.setBackgroundColor(Color.BLACK);
                    }
                }

                if (mArticleProgressContainer.mPageXofY != null) {
                    if (mApplication.mIsNightMode) {
                        mArticleProgressContainer.mPageXofY.setTextColor(Color.WHITE);
                    } else {
                        mArticleProgressContainer.mPageXofY.setTextColor(Color.BLACK);
                    }
                }

                if (mApplication.mAppConfigRoot != null) {
                    if (mApplication.mAppConfigRoot.mTemplates != null) {
                        // Phones use the phone template name and other devices the tablet one;
                        // with the "Neptune" template the progress bar is hidden, and all other
                        // templates leave it as is.
                        String template = mApplication.isPhone
                                ? mApplication.mAppConfigRoot.mTemplates.mPhone
                                : mApplication.mAppConfigRoot.mTemplates.mTablet;

                        boolean mChangeColours = true;
                        switch (template) {
                            case "Neptune":
                                mChangeColours = false;
                                break;
                            default:
                                break;
                        }

                        if (!mChangeColours) {
                            if (mArticleProgressContainer.mProgressBar != null) {
                                mArticleProgressContainer.mProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setKeyLine() {
        try {
            if (mApplication.mAppConfigRoot != null) {
                if (mApplication.mAppConfigRoot.mHeaders != null) {
                    if (mHeaderKeyLine != null) {
                        if (mSelectedArticle != null) {
                            // Looks up the "article" header config first and falls back to the
                            // "default" entry when none exists.
                            AppConfig_Header headerConfig = mApplication.mAppConfigRoot.mHeaders.get(getHeaderType());
                            if (headerConfig == null) {
                                headerConfig = mApplication.mAppConfigRoot.mHeaders.get("Default".toLowerCase());
                            }

                            if (headerConfig != null) {
                                String keyLineTint = headerConfig.mKeyLineTint;
                                // A tint of "section", in any case, colours the key line with the
                                // selected article's section colour; any other value is converted
                                // as an RGB string.
                                if ("section".equalsIgnoreCase(keyLineTint)) {
                                    int sectionColour = mApplication.mSectionsHandler.getSectionColour(mSelectedArticle.Section);
                                    mHeaderKeyLine.setBackgroundColor(sectionColour);
                                } else {
                                    int sectionColour = ColourUtils.convertRgbToColour(keyLineTint);
                                    mHeaderKeyLine.setBackgroundColor(sectionColour);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getHeaderType() {
        // Key into the header config map used by setKeyLine.
        return "article";
    }

    @Override
    protected void trackPage() {
        // The first call with an article only clears mIsFirstRun, so the initial page is not
        // reported as a swipe; every later call reports one when tracking is on.
        try {
            if (mSelectedArticle != null) {
                if (!mIsFirstRun) {
                    if (mApplication.mUsesTracking) {
                        mApplication.mTrackingHelper.trackArticleSwipe(this, mSelectedArticle);
                    }
                }

                mIsFirstRun = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // Reading time is reported for the current article before the base pause runs.
            if (mSelectedArticle != null) {
                if (mApplication.mUsesTracking) {
                    mApplication.mTrackingHelper.trackArticleTime(this, mSelectedArticle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        try {
            // The adapter decides whether back may leave from the current page; when it refuses,
            // the press is consumed and the activity stays open.
            if (mAdapter != null && mViewPager != null) {
                int page = mViewPager.getCurrentItem();
                if(mAdapter.checkCanGoBack(page)) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mixed_articles;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Request 1010 rebuilds the whole pager after a login, and request 1014 opens comments
            // for the current article; a result of "noLogin" does neither.
            if (requestCode == 1010) {
                String hasLogin = mApplication.mSubscriptionsHelper.hasLogin();
                if (hasLogin != "noLogin") {
                    loadContent();
                }
            } else if (requestCode == 1014) {
                String hasLogin = mApplication.mSubscriptionsHelper.hasLogin();
                if (hasLogin != "noLogin") {
                    mApplication.loadComments(this, mSelectedArticle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the item list and a new adapter, which also jumps back to the selected article.
     */
    protected void reloadFromLogin() {
        loadContent();
    }

    @Override
    protected void loadHeader() {
        super.loadHeader();

        // Update adapter offsets for the header height
        try {
            // Passes the header height to the adapter so its pages can offset for the header; it
            // is skipped when the pager has no items yet.
            if (mAdapter != null && mAdapter.getCount() > 0 && mHeader != null) {
                    mAdapter.updateForHeader(mHeader.mHeight, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void adjustFontSize() {
        super.adjustFontSize();

        try {
            if (mAdapter != null) {
                mAdapter.updateFontSize();
            }

            if (mApplication.mTrackingHelper != null) {
                // -1 is passed as the font size value with this tracking event.
                mApplication.mTrackingHelper.trackFontSizeChanged(this, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupHeaderItems(ViewGroup container, ArrayList<AppConfig_HeaderItem> headers) {
        super.setupHeaderItems(container, headers);

        try {
            // Check if we need to hide/show the bookmark based on if the current rendered item is a webview
            int childs = container.getChildCount();
            // Webview articles, whose parameter is "webview" in any case, hide the text-size
            // button and, unless settings allow web bookmarks, the bookmark button.
            boolean isWebView = mSelectedArticle != null && "webview".equalsIgnoreCase(mSelectedArticle.parameter);

            for (int i = 0; i < childs; i++) {
                View child = container.getChildAt(i);
                // Header item views carry their config as a tag under metaItem; untagged children
                // are left alone.
                Object meta = child.getTag(R.id.metaItem);
                if (meta instanceof AppConfig_HeaderItem) {
                    AppConfig_HeaderItem item = (AppConfig_HeaderItem) meta;
                    if (item.mAction.equalsIgnoreCase("save") && child instanceof ImageView) {
                        // The save button is kept as the bookmark image and config so
                        // updateBookmarked can refresh its state.
                        mBookmarkedImage = (ImageView) child;
                        mBookmarkedConfig = item;

                        boolean hide = isWebView;
                        if (hide) {
                            // Web articles may still allow bookmarks
                            if (mApplication.mAppConfigRoot.mSettings != null) {
                                // Without a settings object the bookmark stays hidden for webview
                                // articles.
                                hide = !mApplication.mAppConfigRoot.mSettings.mWebArticleBookmarks;
                            }
                        }

                        hideOrShowView(child, hide);
                    } else if (item.mAction.equalsIgnoreCase("text-size")) {
                        hideOrShowView(child, isWebView);
                    }
                }
            }

            if (mSelectedArticle != null) {
                // Refreshes the bookmark icon now that the save button has been found.
                updateBookmarked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches only between VISIBLE and INVISIBLE, so hidden buttons keep their space in the
     * header and a view set to GONE is never shown again here.
     */
    protected void hideOrShowView(View view, boolean hide) {
        try {
            if (hide) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
            } else {
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets mSelectedSection from the mapped sections when none is set, or when the article names a
     * different, non-empty section that exists in the map; unlike pageChanged, it does not restyle
     * the progress bar.
     */
    protected void getArticleSection() {
        try {
            if (mSelectedSection == null || (mSelectedSection != null && !mSelectedSection.name.equalsIgnoreCase(mSelectedArticle.Section) && !TextUtils.isEmpty(mSelectedArticle.Section))) {
                if (mSectionsHandler != null) {
                    if (mSectionsHandler.mMappedSections != null) {
                        if (mSectionsHandler.mMappedSections.get(mSelectedArticle.Section) != null) {
                            mSelectedSection = (Section) mSectionsHandler.mMappedSections.get(mSelectedArticle.Section);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
