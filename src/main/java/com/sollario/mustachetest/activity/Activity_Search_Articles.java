/*
 * Searches in memory the articles the MixedSectionsHandler has already loaded. A search, done or
 * Enter key in the query field calls search. search refills mResults, the same list the adapter
 * shows, notifies the adapter, toggles the no-results text and reports the query to tracking. A
 * tapped row is looked up in mResults by position and handed to the application's loadArticle.
 */
package com.sollario.mustachetest.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_SearchResults;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Article search (menu "search"): finds the loaded articles whose headline, summary or
 * description contains the typed words; a tap opens the article.
 */
public class Activity_Search_Articles extends Activity_HeaderWithToolbar {

    protected EditText mQuery;
    protected RecyclerView mResultsRecycler;
    protected TextView mNoResults;
    protected Adapter_SearchResults mAdapter;
    /**
     * Final and shared by reference with the adapter through mSavedContent. search clears and
     * refills it in place; assigning a new list would leave the adapter showing the old one.
     */
    protected final ArrayList<Article> mResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setToolbarHeightToDefault();
            TextView title = (TextView) findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(mApplication.getTranslatedString(getString(R.string.str_search)));
            }

            mQuery = (EditText) findViewById(R.id.search_query);
            mResultsRecycler = (RecyclerView) findViewById(R.id.search_recyclerView);
            mNoResults = (TextView) findViewById(R.id.search_noResults);

            mAdapter = new Adapter_SearchResults(mApplication, this);
            mAdapter.mSavedContent = mResults;
            mAdapter.mArticleClickListener = new Listeners.Listener_SavedClickListener() {
                @Override
                public void clicked(int position) {
                    // Ignores positions outside the current results, such as a row left from
                    // before the list changed.
                    if (position >= 0 && position < mResults.size()) {
                        mApplication.loadArticle(Activity_Search_Articles.this, mResults.get(position));
                    }
                }
            };
            mResultsRecycler.setLayoutManager(new LinearLayoutManager(this));
            mResultsRecycler.setAdapter(mAdapter);

            mQuery.setHint(mApplication.getTranslatedString(getString(R.string.str_search)));
            mQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Handles the keyboard's search and done actions and an Enter key; event may
                    // be null, hence the null check. Returning true consumes the action.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        search(v.getText().toString());
                        return true;
                    }
                    return false;
                }
            });
            applyTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the articles matching every word of the query (case-insensitive) and shows them.
     */
    protected void search(String query) {
        try {
            mResults.clear();
            // Trims, lower-cases and splits on runs of whitespace, so "  Budget  Vote " gives
            // [budget, vote]. A blank query gives [""], which is why the check below tests
            // query.trim() and not the words.
            String[] words = query.trim().toLowerCase(Locale.getDefault()).split("\\s+");
            // The cast requires the sections handler to be a MixedSectionsHandler; its mArticles
            // may be null before anything is loaded.
            ArrayList<Article> articles = ((MixedSectionsHandler) mApplication.mSectionsHandler).mArticles;
            // A blank query or no loaded articles leaves the results empty, so the no-results text
            // shows.
            if (!TextUtils.isEmpty(query.trim()) && articles != null) {
                for (Article article : articles) {
                    if (matches(article, words)) {
                        mResults.add(article);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();

            mNoResults.setText(mApplication.getTranslatedString(getString(R.string.search_noResults)));
            // Visible exactly when nothing matched, including after a blank query.
            mNoResults.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);

            // Tracking receives the raw query text, blank queries included.
            if (mApplication.mTrackingHelper != null) {
                mApplication.mTrackingHelper.trackArticleSearch(this, query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An article matches only if every word occurs somewhere in its combined text. "vote budget"
     * matches a headline "Budget vote passes", and so does "vot", since there is no word-boundary
     * check.
     */
    protected boolean matches(Article article, String[] words) {
        // Fields are joined with spaces. Words hold no whitespace, so a word cannot match across
        // the join of two fields.
        String text = (article.Headline + " " + article.Summary + " " + article.ShortDescription + " " + article.Description).toLowerCase(Locale.getDefault());
        for (String word : words) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_search_articles;
    }
}
