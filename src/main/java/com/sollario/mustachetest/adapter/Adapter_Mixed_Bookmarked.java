/*
 * Binds saved Article entries to card_article_bookmarked cards through SavedArticleContentHolder,
 * which adds a section line. Entries of other types, or holders of another class, go to the base
 * adapter's binding. Each bound card is tagged with its article and position. It hides its image
 * when the image string is empty and its section line when the section text is empty, and shows
 * the edit selection kept in mSelected.
 */
package com.sollario.mustachetest.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

/**
 * The saved (favourite) articles: image, headline and a section line per card, one card per
 * entry of mSavedContent.
 */
public class Adapter_Mixed_Bookmarked extends Adapter_Basic_SavedContent {

    public Adapter_Mixed_Bookmarked(MustacheApplication application, Activity activity) {
        super(application, activity);
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.card_article_bookmarked;
    }

    @Override
    protected SavedContentHolder getViewHolder(View cardView, int viewType) {
        return new SavedArticleContentHolder(cardView, mArticleClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            Object obj = mSavedContent.get(position);
            // Returning early means the casts below only ever see an Article and the added holder
            // class.
            if (!(obj instanceof Article) || !(viewHolder instanceof SavedArticleContentHolder)) {
                super.onBindViewHolder(viewHolder, position);
                return;
            }

            Article article = (Article) obj;
            SavedArticleContentHolder holder = (SavedArticleContentHolder) viewHolder;
            // The keyed tags hold the article and its index; the plain tag set at the end is a
            // separate slot that also receives the article.
            holder.itemView.setTag(R.id.savedContent_object, article);
            holder.itemView.setTag(R.id.savedContent_position, position);

            loadText(holder.titleTextView, getContentTitle(article));
            if (holder.mSectionText != null) {
                String sectionText = getSectionText(article);
                loadText(holder.mSectionText, sectionText);
                // GONE rather than INVISIBLE, so an empty section line takes no space in the card.
                holder.mSectionText.setVisibility(TextUtils.isEmpty(sectionText) ? View.GONE : View.VISIBLE);
            }
            if (holder.imageView != null) {
                String image = getContentImage(article);
                // Visibility is set before loading; an empty image string hides the view and skips
                // loadImage, so a recycled card without an image shows none.
                holder.imageView.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(image)) {
                    loadImage(holder.imageView, image);
                }
            }

            // Selection (while editing) is keyed by position.
            boolean selected = mSelected.indexOfKey(position) >= 0;
            // Because holders are recycled, every bind sets the flag both ways on the title, the
            // optional divider and the card.
            holder.titleTextView.setSelected(selected);
            if (holder.divider != null) holder.divider.setSelected(selected);
            holder.itemView.setSelected(selected);
            holder.itemView.setTag(article);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getContentTitle(Object obj) {
        // Non-Article entries give null, though onBindViewHolder already sends them to the base
        // class.
        return obj instanceof Article ? ((Article) obj).Headline : null;
    }

    @Override
    protected String getContentImage(Object obj) {
        return obj instanceof Article ? ((Article) obj).Image : null;
    }

    /**
     * The line under the headline: the article's section.
     */
    protected String getSectionText(Article a) {
        // A null or empty section hides the line in onBindViewHolder.
        return a.Section;
    }

    /**
     * A saved article card: the saved-content views and the section line.
     */
    public class SavedArticleContentHolder extends SavedContentHolder {
        public TextView mSectionText;

        public SavedArticleContentHolder(View itemView, Listeners.Listener_SavedClickListener clickListener) {
            super(itemView, clickListener);
            // Null when the card layout has no savedContent_section view; onBindViewHolder checks
            // for that.
            mSectionText = itemView.findViewById(R.id.savedContent_section);
        }
    }
}
