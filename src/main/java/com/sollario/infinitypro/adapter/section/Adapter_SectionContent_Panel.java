/*
 * Keeps the News row logic unchanged and supplies the single-card holders that News uses for
 * one-article rows. TabletHolder_SingleArticle takes card_article_one if present, otherwise the
 * whole row. It wires both click listeners to that view and finds its headline. The _Description
 * subclass also finds the summary view after the base constructor has chosen mArticle.
 */
package com.sollario.infinitypro.adapter.section;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

/**
 * Panel section rows: one article card per row.
 */
public class Adapter_SectionContent_Panel extends Adapter_SectionContent_News {

    public Adapter_SectionContent_Panel(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }

    /** One card (card_article_one, or the row itself) with its headline. */
    public static class TabletHolder_SingleArticle extends RecyclerView.ViewHolder {
        public View mArticle;
        public TextView mHeadline;
        public TextView mDescription;

        public TabletHolder_SingleArticle(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
            super(view);
            mArticle = view.findViewById(R.id.card_article_one);
            // Falling back to the row view lets a single-card layout without the card id still be
            // clickable and bound.
            if (mArticle == null) {
                mArticle = view;
            }
            // mDescription is left unset here; only the _Description subclass fills it.
            mHeadline = (TextView) mArticle.findViewById(R.id.article_headline);
            mArticle.setOnClickListener(onClickListener);
            mArticle.setOnLongClickListener(onLongClickListener);
        }
    }

    /** The single card with its summary too. */
    public static class TabletHolder_SingleArticle_Description extends TabletHolder_SingleArticle {

        public TabletHolder_SingleArticle_Description(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
            super(view, onClickListener, onLongClickListener);
            // Runs after super, so mArticle, possibly the row itself, is already chosen.
            mDescription = (TextView) mArticle.findViewById(R.id.article_description);
        }
    }
}
