/*
 * Lays out the tablet front page of a news section as a RecyclerView adapter, building on the
 * general news section adapter. getItemViewType picks a row type from the position, orientation,
 * device size and inherited cover-wrap and cube-ad fields. getLayout and onCreateViewHolder turn
 * that type into a layout and a styled holder. getArticleCountForViewType reports how many
 * articles each row type takes. onBindViewHolder lets the superclass bind first, then fills the
 * extra image and the third and fourth cards of the horizontal rows, and onViewRecycled clears
 * what that bind set before the holder is reused.
 */
package com.sollario.infinitypro.adapter.section;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;
import com.sollario.utilities.DeviceUtils;

/**
 * Adapter that handles news section content for the front page section
 *
 */

public class Adapter_SectionContent_News_FrontPage extends Adapter_SectionContent_News
{

    public Adapter_SectionContent_News_FrontPage(InfinityProApplication application, Activity activity)
    {
        super(application, activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try {
            // getLayout maps types 3, 4 and 11 to the same header layout, so for those types the
            // holder class decides which cards are looked up. Type 70 is not listed in getLayout,
            // so its layout comes from the superclass.
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);

            RecyclerView.ViewHolder viewHolder;
            if(viewType == 3) //Single article section
            {
                // Reuses the panel adapter's single-article holder, and only its outer card gets
                // the background style here.
                viewHolder = new Adapter_SectionContent_Panel.TabletHolder_SingleArticle(view, mArticleClickListener, mArticleLongClickListener);
                Adapter_SectionContent_Panel.TabletHolder_SingleArticle tabletHolder = (Adapter_SectionContent_Panel.TabletHolder_SingleArticle)viewHolder;
                application.mStyleHandler.applyBackground(tabletHolder.mArticle, false, usesWhite, true);
            }
            else if(viewType == 4 || viewType == 11 || viewType == 70) //Horizontal three-up section / paper section
            {
                // Type 4 gets the three-card holder, while 11 and 70 get holders with a fourth
                // card, and 70's holder also keeps an image from the second card.
                if(viewType == 4)
                {
                    viewHolder = new TabletHolder_NewsFrontPage_Horizontal(view, mArticleClickListener, mArticleLongClickListener);
                }
                else
                {
                    if(viewType == 70)
                    {
                        viewHolder = new TabletHolder_NewsFrontPage_Horizontal_Paper_XLarge(view, mArticleClickListener, mArticleLongClickListener);
                    }
                    else
                    {
                        viewHolder = new TabletHolder_NewsFrontPage_Horizontal_XLarge(view, mArticleClickListener, mArticleLongClickListener);
                    }
                    // The cast holds for type 70 too, because the paper holder extends the
                    // extra-large holder, so one block styles the fourth card for both.
                    TabletHolder_NewsFrontPage_Horizontal_XLarge tabletHolder = (TabletHolder_NewsFrontPage_Horizontal_XLarge)viewHolder;
                    application.mStyleHandler.applyBackground(tabletHolder.mArticle4, false, usesWhite, true);
                    application.mStyleHandler.applyHeadlineColour(tabletHolder.mHeadline4);
                    application.mStyleHandler.applyBodyColour(tabletHolder.mDescription4);
                    application.mStyleHandler.applyHeadlineColour(tabletHolder.mHeadline4);
                    application.mStyleHandler.applyBodyColour(tabletHolder.mDescription4);
                }

                // Every holder built in this branch is a TabletHolder_NewsFrontPage_Horizontal, so
                // the cards they share are styled once here; mArticle, mArticle2, mHeadline2 and
                // mDescription2 come from the magazine double-text holder.
                TabletHolder_NewsFrontPage_Horizontal tabletHolder = (TabletHolder_NewsFrontPage_Horizontal) viewHolder;
                application.mStyleHandler.applyBackground(tabletHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(tabletHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyBackground(tabletHolder.mArticle3, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(tabletHolder.mHeadline2);
                application.mStyleHandler.applyBodyColour(tabletHolder.mDescription2);
                application.mStyleHandler.applyHeadlineColour(tabletHolder.mHeadline3);
                application.mStyleHandler.applyBodyColour(tabletHolder.mDescription3);
            }
            else if(viewType == 5) //Five article section
            {
                viewHolder = new TabletHolder_QuintupleArticle(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_QuintupleArticle tabletHolder = (TabletHolder_QuintupleArticle)viewHolder;
                application.mStyleHandler.applyBackground(tabletHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(tabletHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyBackground(tabletHolder.mArticle3, false, usesWhite, true);
                application.mStyleHandler.applyBackground(tabletHolder.mArticle4, false, usesWhite, true);
                application.mStyleHandler.applyBackground(tabletHolder.mArticle5, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(tabletHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(tabletHolder.mHeadline2);
                application.mStyleHandler.applyHeadlineColour(tabletHolder.mHeadline3);
                application.mStyleHandler.applyHeadlineColour(tabletHolder.mHeadline4);
                application.mStyleHandler.applyHeadlineColour(tabletHolder.mHeadline5);
                application.mStyleHandler.applyBodyColour(tabletHolder.mDescription);
                application.mStyleHandler.applyBodyColour(tabletHolder.mDescription2);
                application.mStyleHandler.applyBodyColour(tabletHolder.mDescription3);
                application.mStyleHandler.applyBodyColour(tabletHolder.mDescription4);
                application.mStyleHandler.applyBodyColour(tabletHolder.mDescription5);
            }
            else if(viewType == 10) //CoverWrap
            {
                // The cover wrap is built by the inherited getCoverWrap from the inflated
                // row_article_coverwrap view.
                viewHolder = getCoverWrap(view);
            }
            else
            {
                // Types not handled here (for example 0, 1, 2, 6, 7 and 9) are built by the
                // superclass, which inflates its own view.
                viewHolder = super.onCreateViewHolder(parent, viewType);
            }

            return viewHolder;
        }catch (Exception e) {
            // Any failure while inflating or styling is only logged, and the method then returns
            // null instead of a holder.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // The superclass binds the cards it knows about first; this method then adds only the
        // image and the third and fourth cards of the horizontal rows.
        super.onBindViewHolder(holder, position);

        try {
            if (holder instanceof TabletHolder_NewsFrontPage_Horizontal) {
                TabletHolder_NewsFrontPage_Horizontal thisHolder = (TabletHolder_NewsFrontPage_Horizontal) holder;
                // The adapter position is turned into the index of the row's first article before
                // the offsets below are added.
                position = getArticlePosition(position);

                int totalArticles = mArticles.size();
                // For a row starting at article 0, the image comes from article 1, the third card
                // from article 2 and the fourth card from article 3.
                int articleIndex = position + 1;
                // Example with 6 articles and a row starting at article 4: article 5 fills the
                // image, index 6 is out of range, so the third and fourth cards are hidden. If
                // even index +1 is out of range, no image is loaded at all.
                if (articleIndex < totalArticles) //Article at index one is for image
                {
                    Article article = getArticle(articleIndex); //Get first article
                    loadImage(thisHolder.mImageView, article.Image);

                    articleIndex = position + 2;
                    if (articleIndex < totalArticles) {
                        article = getArticle(articleIndex); //Get third article

                        thisHolder.mArticle3.setTag(article); //Tag the view with its article
                        loadText(thisHolder.mHeadline3, article.Headline, false);
                        loadText(thisHolder.mDescription3, article.Summary, mDescriptionTypeface, true);
                        // Visibility is set back to VISIBLE on each bind because a recycled holder
                        // may have had this card hidden by an earlier, shorter row.
                        thisHolder.mArticle3.setVisibility(View.VISIBLE);

                        if (holder instanceof TabletHolder_NewsFrontPage_Horizontal_XLarge) {
                            TabletHolder_NewsFrontPage_Horizontal_XLarge thisHolderXLarge = (TabletHolder_NewsFrontPage_Horizontal_XLarge) holder;

                            // The fourth card may be missing from the inflated layout, since the
                            // extra-large holders share their layout with the three-card holder,
                            // so it is only touched when it was found.
                            if (thisHolderXLarge.mArticle4 != null) {
                                articleIndex = position + 3;
                                if (articleIndex < totalArticles) {
                                    Article article2 = getArticle(articleIndex); //Get fourth article

                                    thisHolderXLarge.mArticle4.setTag(article2); //Tag the view with its article
                                    loadText(thisHolderXLarge.mHeadline4, article2.Headline);
                                    loadText(thisHolderXLarge.mDescription4, article2.Summary, mDescriptionTypeface, true);
                                    thisHolderXLarge.mArticle4.setVisibility(View.VISIBLE);
                                } else //Hide fourth Article
                                {
                                    // Hiding is explicit because a reused holder could still show
                                    // the fourth article from a previous bind.
                                    thisHolderXLarge.mArticle4.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else //Hide third and fourth Article
                    {
                        // With no third article there can be no fourth either, so both cards are
                        // hidden together.
                        thisHolder.mArticle3.setVisibility(View.GONE);

                        if (holder instanceof TabletHolder_NewsFrontPage_Horizontal_XLarge) {
                            TabletHolder_NewsFrontPage_Horizontal_XLarge thisHolderXLarge = (TabletHolder_NewsFrontPage_Horizontal_XLarge) holder;

                            if (thisHolderXLarge.mArticle4 != null) {
                                thisHolderXLarge.mArticle4.setVisibility(View.GONE);
                            }
                        }
                    }
                } else //Hide third and fourth Article
                {
                    // Reached when the row has no article after its first one; the cards are
                    // hidden so stale content from a reused holder does not stay on screen.
                    thisHolder.mArticle3.setVisibility(View.GONE);

                    if (holder instanceof TabletHolder_NewsFrontPage_Horizontal_XLarge) {
                        TabletHolder_NewsFrontPage_Horizontal_XLarge thisHolderXLarge = (TabletHolder_NewsFrontPage_Horizontal_XLarge) holder;

                        if (thisHolderXLarge.mArticle4 != null) {
                            thisHolderXLarge.mArticle4.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getArticleCountForViewType(int viewType)
    {
        // The result is the number of articles a row of the given type takes from the article
        // list.
        int result;
        if(viewType == 3)
        {
            result = 1;
        }
        else if(viewType == 4)
        {
            // Uses the holder's constant so the count stays in line with the number of articles
            // the three-card row binds.
            result = TabletHolder_NewsFrontPage_Horizontal.mArticleCount;
        }
        else if(viewType == 5)
        {
            result = 5;
        }
        else if(viewType == 11)
        {
            try {
                // Type 11 is only returned by getItemViewType on extra-large tablets, but the
                // device size is checked again here, giving 4 there and 3 otherwise.
                boolean xLargeTablet = DeviceUtils.isXLargeTablet(application);
                if(xLargeTablet)
                {
                    result = TabletHolder_NewsFrontPage_Horizontal_XLarge.mArticleCount;
                }
                else
                {
                    result = TabletHolder_NewsFrontPage_Horizontal.mArticleCount;
                }
            }catch (Exception e) {
                e.printStackTrace();
                // If the device check throws, the superclass count for type 11 is used instead.
                result = super.getArticleCountForViewType(viewType);
            }
        }
        else if(viewType == 10)
        {
            // The cover wrap shows no article, so it reports zero articles.
            result = 0; //Non article type
        }
        else
        {
            result = super.getArticleCountForViewType(viewType);
        }

        return result;
    }

    @Override
    protected int getLayout(int typeId)
    {
        try
        {
            // Three-up, four-up and single-article rows all inflate the same front header layout.
            if(typeId == 3 || typeId == 4 || typeId == 11)
            {
                return R.layout.row_section_news_header_front;
            }
            else if(typeId == 5)
            {
                return R.layout.row_section_news_quintuplearticle;
            }
            else if(typeId == 10) //CoverWrap
            {
                return R.layout.row_article_coverwrap;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for every type not listed above and after any exception.
        return super.getLayout(typeId);
    }

    @Override
    public int getItemViewType(int position)
    {
        try {
            int index = position;
            // When a cover wrap exists it takes position 0, and every later row shifts by one, so
            // the pattern below runs on the shifted index.
            if (mCoverWrap != null) {
                if (position == 0)
                    return 10;
                index = position - 1;
            }

            // Portrait repeats a cycle of four rows: single, double, truncated text, stack. On
            // extra-large tablets with a cube ad, the double slot becomes an ad from the second
            // cycle on, for example index 5 but never index 1, because of the index > 1 test.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (index % 4 == 0) {
                    return 3; //Single article
                } else if (mCubeAd != null && index % 4 == 1 && index > 1 && DeviceUtils.isXLargeTablet(application)) {
                    return 6; //Cube Ad layout
                } else if (index % 4 == 1) {
                    return 1; //Double article
                } else if (index % 4 == 2) {
                    return 0; //Text truncated
                } else if (index % 4 == 3) {
                    return 2; //Stack
                }
            } else {
                // Landscape opens with a horizontal row (type 11 on extra-large tablets, 4
                // otherwise). The rows after it alternate between odd indexes, which show the cube
                // ad (7) when there is one and otherwise the five-article row (5), and even
                // indexes, which show type 9 on extra-large tablets and 4 otherwise. Example with
                // a cover wrap, no ad and a normal tablet: positions 0 to 4 give 10, 4, 5, 4, 5.
                if (index == 0) {
                    if (DeviceUtils.isXLargeTablet(application)) {
                        return 11; //4 up section horizontal for extra large tablets
                    }
                    return 4; //3 up section horizontal with one big article and two smaller articles
                } else if (index % 2 == 0) {
                    if (DeviceUtils.isXLargeTablet(application)) {
                        return 9;
                    }
                    return 4; //3 up section horizontal with one big article and two smaller articles
                } else if (mCubeAd != null) {
                    return 7; //Cube Ad layout
                }
                return 5; //Five article section
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Every non-negative index returns a type in both orientation branches, so this fallback
        // is only reached when an exception is thrown above.
        return super.getItemViewType(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);

        try {
            if (holder instanceof TabletHolder_NewsFrontPage_Horizontal) {
                TabletHolder_NewsFrontPage_Horizontal thisHolder = (TabletHolder_NewsFrontPage_Horizontal) holder;

                // Cancels any pending image load for the reused image view, so a slow load for the
                // old row cannot show up in the new one.
                if (thisHolder.mImageView != null)
                    InfinityProApplication.mImageHandler.cancelLoading(thisHolder.mImageView);
                // Only the text is cleared; the visibility of the third and fourth cards is set
                // again on the next bind.
                if (thisHolder.mHeadline3 != null)
                    thisHolder.mHeadline3.setText(null);
                if (thisHolder.mDescription3 != null)
                    thisHolder.mDescription3.setText(null);

                if (holder instanceof TabletHolder_NewsFrontPage_Horizontal_XLarge) {
                    TabletHolder_NewsFrontPage_Horizontal_XLarge thisHolderXLarge = (TabletHolder_NewsFrontPage_Horizontal_XLarge) holder;

                    if (thisHolderXLarge.mHeadline4 != null)
                        thisHolderXLarge.mHeadline4.setText(null);
                    if (thisHolderXLarge.mDescription4 != null)
                        thisHolderXLarge.mDescription4.setText(null);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *  Horizontal RecyclerView Tablet Holder
     */
    public static class TabletHolder_NewsFrontPage_Horizontal extends Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription
    {
        /**
         * Read by getArticleCountForViewType as the number of articles a three-card row takes.
         */
        public static final int mArticleCount = 3;
        /**
         * Found inside the first card, not the row, so it is null if the first card has no
         * article_image.
         */
        public ImageView mImageView;

        public View mArticle3;
        public TextView mHeadline3;
        public TextView mDescription3;

        public TabletHolder_NewsFrontPage_Horizontal(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener)
        {
            super(view, onClickListener, onLongClickListener);

            try {
                // mArticle must already be set by the superclass constructor, since it is searched
                // here; a failure here stops the rest of the lookups and leaves their fields null.
                this.mImageView = mArticle.findViewById(R.id.article_image);

                this.mArticle3 = view.findViewById(R.id.card_article_three);
                // The third card is optional in the layout; when present it gets the same click
                // and long-click listeners as the other cards.
                if (mArticle3 != null) {
                    this.mHeadline3 = mArticle3.findViewById(R.id.article_headline);
                    this.mDescription3 = mArticle3.findViewById(R.id.article_description);

                    this.mArticle3.setOnClickListener(onClickListener);
                    this.mArticle3.setOnLongClickListener(onLongClickListener);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class TabletHolder_NewsFrontPage_Horizontal_XLarge extends TabletHolder_NewsFrontPage_Horizontal
    {
        /**
         * Read by getArticleCountForViewType for type 11 on extra-large tablets: four articles per
         * row.
         */
        public static final int mArticleCount = 4;

        public View mArticle4;

        public TextView mHeadline4;
        public TextView mDescription4;

        public TabletHolder_NewsFrontPage_Horizontal_XLarge(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener)
        {
            super(view, onClickListener, onLongClickListener);

            try {
                // card_article_four may be missing from the layout; it and its text fields then
                // stay null, which the bind and recycle code check for.
                this.mArticle4 = view.findViewById(R.id.card_article_four);

                if (mArticle4 != null) {
                    this.mHeadline4 = mArticle4.findViewById(R.id.article_headline);
                    this.mDescription4 = mArticle4.findViewById(R.id.article_description);

                    this.mArticle4.setOnClickListener(onClickListener);
                    this.mArticle4.setOnLongClickListener(onLongClickListener);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class TabletHolder_NewsFrontPage_Horizontal_Paper_XLarge extends TabletHolder_NewsFrontPage_Horizontal_XLarge
    {
        public ImageView mPaperImageView;

        public TabletHolder_NewsFrontPage_Horizontal_Paper_XLarge(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener)
        {
            super(view, onClickListener, onLongClickListener);

            // The second card comes from the superclass holder and may be null, in which case
            // mPaperImageView stays null.
            if(mArticle2 != null)
            {
                this.mPaperImageView = (ImageView) mArticle2.findViewById(R.id.article_image);
            }
        }
    }
}
