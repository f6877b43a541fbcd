/*
 * Lays out a section's articles as rows of several cards. getItemCount walks the rows from the
 * top, asking getItemViewType for each row's type and getArticleCountForViewType for how many
 * articles it takes. It stores a shorter type in mViewType for a last row that would run past the
 * list. When binding, getArticlePosition sums the same counts to find a row's first article.
 * onCreateViewHolder picks the holder from the type, and onBindViewHolder fills its cards through
 * bindCard.
 */
package com.sollario.infinitypro.adapter.section;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;

import java.util.ArrayList;
import java.util.List;

/**
 * A section's articles in rows of several cards (tablets). Each row type takes a number of
 * articles (getArticleCountForViewType); a row's first article is the sum of the rows before it.
 * A last row with fewer articles than its type takes gets the type getLastItemViewType gives for
 * that count. With a cover wrap advert the first row is the advert (type 10); with a cube advert
 * the ad rows (6, 7) show it.
 */
public class Adapter_SectionContent_News extends Adapter_Basic {

    /**
     * The owner replaces or changes this list; rows are recomputed from it on the next
     * getItemCount.
     */
    public List<Article> mArticles = new ArrayList<Article>();
    public View.OnClickListener mArticleClickListener;
    public View.OnLongClickListener mArticleLongClickListener;
    public boolean usesWhite = false;
    public Typeface mDescriptionTypeface;
    public AppConfig_Advert mCoverWrap;
    /**
     * Config for the ad rows of types 6 and 7, applied when their holder is created.
     */
    public AppConfig_Advert mCubeAd;
    /** Configuration orientation; 1 is portrait. */
    public int mOrientation;
    /** Row types that replace the computed one (the shorter last row). */
    public SparseIntArray mViewType = new SparseIntArray();

    public Adapter_SectionContent_News(InfinityProApplication application, Activity activity) {
        super(application, activity);
        // A failure reading the configuration or the style handler is only printed and may leave
        // mOrientation at 0 and the description typeface null.
        try {
            mOrientation = activity.getResources().getConfiguration().orientation;
            if (application.mStyleHandler != null) {
                mDescriptionTypeface = application.mStyleHandler.mBodyTypeface;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region rows

    protected int getArticleCountForViewType(int viewType) {
        // Types 6, 7 and 10 are advert rows and take no articles; any type not listed, including
        // 12, takes one.
        switch (viewType) {
            case 0:
            case 1:
            case 9:
                return 3;
            case 2:
                return 2;
            case 5:
                return 5;
            case 6:
            case 7:
            case 10:
                return 0;
            default:
                return 1;
        }
    }

    /** The type of a last row that holds only mod articles. */
    protected int getLastItemViewType(int mod) {
        // Two or more leftover articles give the double row 2, one gives the single row 12; mod is
        // never 0 here because the loop calls this only while articles remain.
        return mod >= 2 ? 2 : 12;
    }

    @Override
    public int getItemViewType(int position) {
        // When a cover wrap is configured it takes row 0 ahead of any stored type.
        if (mCoverWrap != null && position == 0) {
            return 10;
        }
        int type = mViewType.get(position, -1);
        // Rows not in mViewType default to 12, one article each, and such a row never overruns, so
        // in this class mViewType stays empty unless a subclass returns other types.
        return type != -1 ? type : 12;
    }

    @Override
    public int getItemCount() {
        // mViewType is rebuilt on every call, so the lookups in the loop do not see last rows
        // stored for an older article list.
        mViewType.clear();
        int total = mArticles != null ? mArticles.size() : 0;
        int used = 0;
        int rows = 0;
        // With no articles the loop never runs, so even a configured cover wrap gives no rows.
        while (used < total) {
            // Types come from getItemViewType, so the loop sees the cover wrap and any subclass's
            // row types.
            int type = getItemViewType(rows);
            int count = getArticleCountForViewType(type);
            // A row that wants more articles than remain becomes the shorter last row: e.g. a row
            // type of 3 with 2 left is stored as type 2 and takes 2.
            if (count > total - used) {
                mViewType.put(rows, getLastItemViewType(total - used));
                count = total - used;
            }
            // A zero-count row, an advert, still adds a row without using articles.
            used += count;
            rows++;
            // Bounds the row count so a run of zero-count rows cannot loop forever; e.g. with 4
            // articles the loop stops once rows passes 4 + 2 × 5 = 14.
            if (rows > total + 2 * (total + 1)) {
                break;
            }
        }
        return rows;
    }

    /** The index of the first article of the row at adapterPosition. */
    public int getArticlePosition(int adapterPosition) {
        // Counts from row 0 on each call and relies on mViewType from the last getItemCount; e.g.
        // with a cover wrap and single rows, row 3 starts at article 0 + 1 + 1 = 2.
        int index = 0;
        for (int row = 0; row < adapterPosition; row++) {
            index += getArticleCountForViewType(getItemViewType(row));
        }
        return index;
    }

    public Article getArticle(int index) {
        // Throws for an index out of range; bindCard checks the index before calling this.
        return mArticles.get(index);
    }

    //endregion

    protected int getLayout(int typeId) {
        // Types 0, 1, 5, 9 and any other unlisted type use the five-card layout.
        switch (typeId) {
            case 2:
                return R.layout.row_section_news_double;
            case 6:
            case 7:
                return R.layout.row_article_withadvert;
            case 10:
                return R.layout.row_article_coverwrap;
            case 12:
                return R.layout.row_section_news_single;
            default:
                return R.layout.row_section_news_quintuplearticle;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        // Type 2 is checked before the count test, because its count of 2 would otherwise give it
        // the five-card holder.
        if (viewType == 10) {
            return getCoverWrap(view);
        } else if (viewType == 6 || viewType == 7) {
            AdvertHolder holder = new AdvertHolder(view);
            setupAdvert(holder.mAdvert, mCubeAd, AdSize.MEDIUM_RECTANGLE);
            return holder;
        } else if (viewType == 2) {
            return new Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription(view, mArticleClickListener, mArticleLongClickListener);
        } else if (getArticleCountForViewType(viewType) > 1) {
            return new TabletHolder_QuintupleArticle(view, mArticleClickListener, mArticleLongClickListener);
        }
        // Single-article types, 12 and any unlisted type, get the panel holder that also finds the
        // summary view.
        return new Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description(view, mArticleClickListener, mArticleLongClickListener);
    }

    /** The cover wrap advert row. */
    public RecyclerView.ViewHolder getCoverWrap(View view) {
        AdvertHolder holder = new AdvertHolder(view);
        // The cover wrap size comes from the cover_wrap_adWidth and cover_wrap_adHeight integer
        // resources.
        setupAdvert(holder.mAdvert, mCoverWrap, new AdSize(application.getResources().getInteger(R.integer.cover_wrap_adWidth), application.getResources().getInteger(R.integer.cover_wrap_adHeight)));
        return holder;
    }

    protected void setupAdvert(AdvertView advert, AppConfig_Advert config, AdSize size) {
        // A layout without the advert id gives a null view, and the row then stays as inflated.
        if (advert == null) {
            return;
        }
        advert.setActivity(mActivity);
        advert.setApplication(application);
        advert.setAdConfig(config);
        advert.mAdSize = size;
        advert.collapse = true;
        // makeAdvert runs after the activity, application, config and size are set on the view.
        advert.makeAdvert();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding errors are only printed, so a failing row keeps whatever it showed before
        // instead of crashing the list.
        try {
            // Advert holders match none of the branches below and are left as created.
            int index = getArticlePosition(position);
            if (holder instanceof TabletHolder_QuintupleArticle) {
                TabletHolder_QuintupleArticle h = (TabletHolder_QuintupleArticle) holder;
                bindCard(h.mArticle, h.mHeadline, h.mDescription, index);
                bindCard(h.mArticle2, h.mHeadline2, h.mDescription2, index + 1);
                bindCard(h.mArticle3, h.mHeadline3, h.mDescription3, index + 2);
                bindCard(h.mArticle4, h.mHeadline4, h.mDescription4, index + 3);
                bindCard(h.mArticle5, h.mHeadline5, h.mDescription5, index + 4);
            } else if (holder instanceof Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription) {
                Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription h = (Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription) holder;
                bindCard(h.mArticle, h.mHeadline, h.mDescription, index);
                bindCard(h.mArticle2, h.mHeadline2, h.mDescription2, index + 1);
            } else if (holder instanceof Adapter_SectionContent_Panel.TabletHolder_SingleArticle) {
                Adapter_SectionContent_Panel.TabletHolder_SingleArticle h = (Adapter_SectionContent_Panel.TabletHolder_SingleArticle) holder;
                bindCard(h.mArticle, h.mHeadline, h.mDescription, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One card: the article as its tag, headline, summary and image; hidden past the last article. */
    protected void bindCard(View card, TextView headline, TextView description, int index) {
        if (card == null) {
            return;
        }
        // E.g. with 10 articles, a card bound with index 10 or above is hidden.
        if (mArticles == null || index >= mArticles.size()) {
            card.setVisibility(View.GONE);
            return;
        }
        Article article = getArticle(index);
        card.setVisibility(View.VISIBLE);
        // With the Article as the tag, the shared click listeners can tell from the card view
        // which article was tapped.
        card.setTag(article);
        loadText(headline, article.Headline);
        loadText(description, article.Summary, mDescriptionTypeface, true);
        View image = card.findViewById(R.id.article_image);
        // A card without an ImageView under article_image gets no image.
        if (image instanceof ImageView) {
            loadImage((ImageView) image, article.Image);
        }
    }

    public static class AdvertHolder extends RecyclerView.ViewHolder {
        public AdvertView mAdvert;

        public AdvertHolder(View view) {
            super(view);
            // The field is null when the layout has no advert id, which setupAdvert tolerates.
            mAdvert = (AdvertView) view.findViewById(R.id.advert);
        }
    }

    /** Up to five article cards (card_article_one to five). */
    public static class TabletHolder_QuintupleArticle extends RecyclerView.ViewHolder {
        public View mArticle, mArticle2, mArticle3, mArticle4, mArticle5;
        public TextView mHeadline, mHeadline2, mHeadline3, mHeadline4, mHeadline5;
        public TextView mDescription, mDescription2, mDescription3, mDescription4, mDescription5;

        public TabletHolder_QuintupleArticle(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
            super(view);
            // The same lookups run for all five ids; a missing card also leaves its headline and
            // description null.
            int[] ids = {R.id.card_article_one, R.id.card_article_two, R.id.card_article_three, R.id.card_article_four, R.id.card_article_five};
            View[] cards = new View[5];
            TextView[] headlines = new TextView[5];
            TextView[] descriptions = new TextView[5];
            for (int i = 0; i < 5; i++) {
                cards[i] = view.findViewById(ids[i]);
                if (cards[i] != null) {
                    headlines[i] = (TextView) cards[i].findViewById(R.id.article_headline);
                    descriptions[i] = (TextView) cards[i].findViewById(R.id.article_description);
                    cards[i].setOnClickListener(onClickListener);
                    cards[i].setOnLongClickListener(onLongClickListener);
                }
            }
            mArticle = cards[0]; mArticle2 = cards[1]; mArticle3 = cards[2]; mArticle4 = cards[3]; mArticle5 = cards[4];
            mHeadline = headlines[0]; mHeadline2 = headlines[1]; mHeadline3 = headlines[2]; mHeadline4 = headlines[3]; mHeadline5 = headlines[4];
            mDescription = descriptions[0]; mDescription2 = descriptions[1]; mDescription3 = descriptions[2]; mDescription4 = descriptions[3]; mDescription5 = descriptions[4];
        }
    }
}
