/*
 * A Robolectric test of article search. It fills the sections handler's article list and types
 * queries into the search field, firing the search editor action for each. It then checks the
 * result count, the no-results text, and the article screen that a tapped result starts.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_Search_ArticlesTest
{
    private static Article article(String id, String headline, String summary)
    {
        Article article = new Article();
        article.MongoID = id;
        article.Headline = headline;
        article.Summary = summary;
        return article;
    }

    @Test
    public void findsTheArticlesWithEveryWordAndOpensTheTappedOne()
    {
        // The cast assumes the application's sections handler is a MixedSectionsHandler, and the
        // three articles put in its list are what the queries run against.
        MixedSectionsHandler sections = (MixedSectionsHandler) MustacheApplication.getInstance().mSectionsHandler;
        sections.mArticles = new ArrayList<>();
        sections.mArticles.add(article("a1", "Harbour bridge reopens", "Repairs finished early"));
        sections.mArticles.add(article("a2", "Storm warning", "The harbour closes tonight"));
        sections.mArticles.add(article("a3", "Cup final", "City win"));

        Activity_Search_Articles activity = Robolectric.buildActivity(Activity_Search_Articles.class).setup().get();
        EditText query = activity.findViewById(R.id.search_query);
        RecyclerView results = activity.findViewById(R.id.search_recyclerView);
        TextView noResults = activity.findViewById(R.id.search_noResults);

        // The query is in upper case and has two words. Only a2 holds both "harbour" (a1 has it in
        // its headline, a2 in its summary) and "closes". One match therefore shows that case is
        // ignored, that every word must be found, and that summaries are searched.
        query.setText("HARBOUR closes");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, results.getAdapter().getItemCount());

        query.setText("harbour");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, results.getAdapter().getItemCount());

        // Measuring and laying out the list binds its view holders, and the looper run lets
        // pending updates land. Without these steps, findViewHolderForAdapterPosition returns
        // null.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        // Of the two "harbour" results, position 1 is a2, which the started
        // Activity_Mixed_Articles intent must carry as its parcelable article extra.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Mixed_Articles.class.getName(), opened.getComponent().getClassName());
        assertEquals("a2", ((Article) opened.getParcelableExtra("article")).MongoID);

        // No article holds this word, so the adapter empties and the no-results view shows the
        // search_noResults string.
        query.setText("weather");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.search_noResults), noResults.getText().toString());
    }
}
