/*
 * Reuses the News row logic with two-article rows as the default. getItemViewType returns 10 for
 * the first row when a cover wrap advert is set. Otherwise it returns a type stored by
 * getItemCount, or else 2. News maps type 2 to two articles and the double layout, so every full
 * row holds two cards.
 */
package com.sollario.infinitypro.adapter.section;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

/**
 * Magazine section rows: two article cards side by side.
 */
public class Adapter_SectionContent_Magazine extends Adapter_SectionContent_News {

    public Adapter_SectionContent_Magazine(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }

    @Override
    public int getItemViewType(int position) {
        if (mCoverWrap != null && position == 0) {
            // Type 10 takes no articles in getArticleCountForViewType, so the advert row does not
            // shift the article count.
            return 10;
        }
        int type = mViewType.get(position, -1);
        // E.g. five articles give rows of 2 and 2, then a last row of one article stored as type
        // 12, since getLastItemViewType(1) is 12.
        return type != -1 ? type : 2;
    }

    /** Two cards (card_article_one and two) with headline and summary. */
    public static class TabletHolder_DoubleTextWithDescription extends RecyclerView.ViewHolder {
        public View mArticle, mArticle2;
        public TextView mHeadline, mHeadline2;
        public TextView mDescription, mDescription2;

        /**
         * Either card may be missing from the layout; its fields then stay null and bindCard skips
         * it.
         */
        public TabletHolder_DoubleTextWithDescription(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
            super(view);
            mArticle = view.findViewById(R.id.card_article_one);
            mArticle2 = view.findViewById(R.id.card_article_two);
            if (mArticle != null) {
                mHeadline = (TextView) mArticle.findViewById(R.id.article_headline);
                mDescription = (TextView) mArticle.findViewById(R.id.article_description);
                mArticle.setOnClickListener(onClickListener);
                mArticle.setOnLongClickListener(onLongClickListener);
            }
            if (mArticle2 != null) {
                mHeadline2 = (TextView) mArticle2.findViewById(R.id.article_headline);
                mDescription2 = (TextView) mArticle2.findViewById(R.id.article_description);
                mArticle2.setOnClickListener(onClickListener);
                mArticle2.setOnLongClickListener(onLongClickListener);
            }
        }
    }
}
