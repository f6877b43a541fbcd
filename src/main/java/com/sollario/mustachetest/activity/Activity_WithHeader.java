package com.sollario.mustachetest.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_FontSetting;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.widget.HeaderView;
import com.sollario.utilities.ColourUtils;

import java.util.ArrayList;

/**
 * Screen with a config-driven header (HeaderView): builds the header named by getHeaderType,
 * hands each header item its click action (save, text-size, weather, openurl, settings, back) and
 * keeps the bookmark item in step with the selected article.
 */
public abstract class Activity_WithHeader extends Activity_HeaderWithToolbar {

    /**
     * Number of text-size steps the text-size item cycles through before going back to the
     * configured size.
     */
    protected static final int TEXT_SIZE_STEPS = 3;

    protected HeaderView mHeaderView;
    protected View mHeaderKeyLine;
    protected AppConfig_Header mHeader;

    /**
     * Whether the drawer menu shows its hamburger toggle in the header.
     */
    protected boolean useDrawerToggle = true;

    protected Article mSelectedArticle;
    protected ImageView mBookmarkedImage;
    protected AppConfig_HeaderItem mBookmarkedConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mHeaderView = (HeaderView) findViewById(R.id.headerView);
            if (mHeaderView != null) {
                mHeaderView.mListener = mHeaderListener;
                mHeaderKeyLine = mHeaderView.findViewById(R.id.toolbar_keyLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the header configured for getHeaderType (lower-cased, else "default"). Without a
     * configured header the plain toolbar shows, at its default height with the up arrow.
     */
    protected void loadHeader() {
        try {
            mHeader = null;
            String headerType = getHeaderType();
            if (headerType != null) {
                headerType = headerType.toLowerCase();
            }

            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mHeaders != null && mApplication.mAppConfigRoot.mHeaders.size() > 0) {
                mHeader = mApplication.mAppConfigRoot.mHeaders.get(headerType);
                if (mHeader == null) {
                    mHeader = mApplication.mAppConfigRoot.mHeaders.get("default");
                }
            }

            if (mHeader != null && mHeaderView != null) {
                mHeaderView.loadHeader(headerType, this);
            } else {
                // The plain toolbar (the header view keeps its bar hidden until a header loads).
                if (mAppBarLayout != null) {
                    mAppBarLayout.setVisibility(View.VISIBLE);
                }
                setToolbarHeightToDefault();
            }

            setKeyLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the header key line with the header's RGB tint; "section" tints are left to
     * subclasses that know the current section.
     */
    protected void setKeyLine() {
        try {
            if (mHeaderKeyLine != null && mHeader != null && !TextUtils.isEmpty(mHeader.mKeyLineTint)
                    && !"section".equalsIgnoreCase(mHeader.mKeyLineTint)) {
                mHeaderKeyLine.setBackgroundColor(ColourUtils.convertRgbToColour(mHeader.mKeyLineTint));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getHeaderTitle() {
        return "";
    }

    protected void onHomeClickListener() {
        finish();
    }

    /**
     * Holds the weather header item's view; subclasses that show the current weather keep it.
     */
    protected void registerWeatherIcon(View view) {
    }

    protected OnClickListener getWeatherClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mApplication.loadWeather(Activity_WithHeader.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Click action of a header item by its action (or type for weather and logo items): save,
     * share, search, text-size/fontsize, weather, openurl, settings, back/close/home; null for
     * none.
     */
    protected OnClickListener getClickListener(String tag) {
        try {
            if (TextUtils.isEmpty(tag)) {
                return null;
            }

            if (tag.equalsIgnoreCase("save")) {
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleBookmark();
                    }
                };
            } else if (tag.equalsIgnoreCase("share")) {
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (mSelectedArticle != null && !TextUtils.isEmpty(mSelectedArticle.shareLink)) {
                                mApplication.share(Activity_WithHeader.this, mSelectedArticle.shareLink, mSelectedArticle.Headline);
                            } else {
                                mApplication.share(Activity_WithHeader.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else if (tag.equalsIgnoreCase("search")) {
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApplication.showArticleSearch(Activity_WithHeader.this);
                    }
                };
            } else if (tag.equalsIgnoreCase("text-size") || tag.equalsIgnoreCase("fontsize")) {
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepTextSize();
                    }
                };
            } else if (tag.equalsIgnoreCase("weather")) {
                return getWeatherClickListener();
            } else if (tag.equalsIgnoreCase("openurl")) {
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Object url = v.getTag(R.id.tag_openurl);
                            if (url != null) {
                                mApplication.openUrl(Activity_WithHeader.this, url.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else if (tag.equalsIgnoreCase("settings")) {
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApplication.showSettings(Activity_WithHeader.this);
                    }
                };
            } else if (tag.equalsIgnoreCase("back") || tag.equalsIgnoreCase("close") || tag.equalsIgnoreCase("home")) {
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHomeClickListener();
                    }
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void toggleBookmark() {
        try {
            if (mSelectedArticle != null) {
                if (!mApplication.mBookmarkHandler.isBookmarked(mSelectedArticle)) {
                    mApplication.mBookmarkHandler.doBookmark(this, mSelectedArticle);
                } else {
                    mApplication.mBookmarkHandler.removeBookmark(this, mSelectedArticle);
                }
                updateBookmarked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bookmark item's "changestate" image while the selected article is saved, its
     * normal image otherwise.
     */
    protected void updateBookmarked() {
        try {
            if (mBookmarkedImage != null && mBookmarkedConfig != null && mSelectedArticle != null) {
                boolean saved = mApplication.mBookmarkHandler.isBookmarked(mSelectedArticle);
                String image = saved && !TextUtils.isEmpty(mBookmarkedConfig.mChangeState) ? mBookmarkedConfig.mChangeState : mBookmarkedConfig.mImage;
                mBookmarkedImage.setSelected(saved);
                if (!TextUtils.isEmpty(image) && image.startsWith("drawable://")) {
                    // as the header draws its items: a bundled drawable, tinted
                    mApplication.getMixedStyleHandler().applyResourceWithTint(mBookmarkedImage, image, mBookmarkedConfig.mTint);
                } else if (!TextUtils.isEmpty(image)) {
                    MustacheApplication.mImageHandler.loadBitmap(mApplication.mCacheDir + "/config/assets/" + image, mBookmarkedImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps the article text size (pref "currentTextSize", each step x1.2 from the configured
     * size, back to the configured size after the last step), then adjustFontSize.
     */
    protected void stepTextSize() {
        try {
            SharedPreferences prefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            int step = (prefs.getInt("currentTextSize", 0) + 1) % TEXT_SIZE_STEPS;
            prefs.edit().putInt("currentTextSize", step).commit();

            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mFonts != null && mApplication.mAppConfigRoot.mFonts.mArticleFonts != null) {
                for (AppConfig_FontSetting font : mApplication.mAppConfigRoot.mFonts.mArticleFonts) {
                    int size = font.mOriginalSize;
                    for (int j = 1; j <= step; j++) {
                        size = (int) Math.round(size * 1.2);
                    }
                    font.mSize = size;
                    font.mStep = step;
                    if ("ArticleBodySize".equalsIgnoreCase(font.mPlaceholder)) {
                        prefs.edit().putInt("ArticleBodySize", size).commit();
                    }
                }
            }

            adjustFontSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the text size changed; subclasses re-render their content.
     */
    protected void adjustFontSize() {
    }

    /**
     * Called once a header section is built; remembers the bookmark item.
     */
    protected void setupHeaderItems(ViewGroup container, ArrayList<AppConfig_HeaderItem> headers) {
        try {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                Object meta = child.getTag(R.id.metaItem);
                if (meta instanceof AppConfig_HeaderItem && child instanceof ImageView
                        && "save".equalsIgnoreCase(((AppConfig_HeaderItem) meta).mAction)) {
                    mBookmarkedImage = (ImageView) child;
                    mBookmarkedConfig = (AppConfig_HeaderItem) meta;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header's listener (an Activity can't implement Listener_Header itself: Activity.getTitle
     * is final).
     */
    protected final Listeners.Listener_Header mHeaderListener = new Listeners.Listener_Header() {
        @Override
        public void headerContentChanged(ViewGroup headerView, ArrayList<AppConfig_HeaderItem> items) {
            setupHeaderItems(headerView, items);
        }

        @Override
        public void headerItemCreated(View v, AppConfig_HeaderItem item) {
            try {
                if (item != null && "weather".equalsIgnoreCase(item.mType)) {
                    registerWeatherIcon(v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public OnClickListener getHeaderItemListener(String navType) {
            return getClickListener(navType);
        }

        @Override
        public String getTitle() {
            return getHeaderTitle();
        }
    };
}
