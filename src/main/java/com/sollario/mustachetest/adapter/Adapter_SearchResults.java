/*
 * Shows article search results by building on the bookmarked-content adapter. On tablets every row
 * gets code 1, which maps to the search card layout and to a holder with a description view;
 * phones keep the parent adapter's types. Binding runs the parent's binding first and then fills
 * the short description for Article rows. Section text is the article's last-updated time
 * reformatted to day/month/year.
 */
package com.sollario.mustachetest.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Adapter_SearchResults extends Adapter_Mixed_Bookmarked {

    public Adapter_SearchResults(MustacheApplication application, Activity activity) {
        super(application, activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Any tablet row gets code 1, whatever its content. Phones, or a failure reading the
            // flag, fall through to the parent's type.
            if (!application.isPhone)
                return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayout(int viewType) {
        if (viewType == 1)
            return R.layout.card_article_search;
        else
            return super.getLayout(viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The parent binds the shared fields first. Only the description is added here.
        super.onBindViewHolder(holder, position);
        try {
            if (holder instanceof ArticleSearchViewHolder) {
                ArticleSearchViewHolder h = (ArticleSearchViewHolder) holder;
                // The item is read from mSavedContent at the same position. Non-Article items
                // leave the description untouched.
                Object o = mSavedContent.get(position);
                if (o instanceof Article) {
                    Article a = (Article) o;
                    loadText(h.mDescription, a.ShortDescription);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected Adapter_Basic_SavedContent.SavedContentHolder getViewHolder(View v, int viewType) {
        if (viewType == 1) {
            try {
                return new ArticleSearchViewHolder(v, mArticleClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.getViewHolder(v, viewType);
    }

    @Override
    protected String getSectionText(Article a)
    {
        // Sections use the reformatted last-updated value in place of the parent's text.
        return parseDate(a.ShortLastUpdated);
    }

    private String parseDate(String date)
    {
        // Starting from the input means any failure returns the original string unchanged.
        String pageDate = date;
        try {
            // The input must match year-month-day and 24-hour time, for example year-first with a
            // space before the hours. The output keeps only day/month/year.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d;
            d = sdf.parse(pageDate);
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            pageDate = sdf.format(d);
        } catch (ParseException e) {
            Log.w(getClass().getSimpleName(), "Error - unable to parse [" + pageDate + "]");
        }catch (Exception e){
            e.printStackTrace();
        }

        return pageDate;
    }

    /**
     * Adds the description view to the saved-article holder. R.id.article_description is looked up
     * in whatever layout was inflated for code 1.
     */
    protected class ArticleSearchViewHolder extends SavedArticleContentHolder
    {
        public TextView mDescription;

        public ArticleSearchViewHolder(View v, Listeners.Listener_SavedClickListener clickListener)
        {
            super(v, clickListener);
            mDescription = v.findViewById(R.id.article_description);
        }
    }

}
