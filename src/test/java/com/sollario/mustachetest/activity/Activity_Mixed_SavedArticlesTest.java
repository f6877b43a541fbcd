/*
 * Robolectric tests of the article pager. Each test puts articles on the application singleton,
 * starts a pager activity with an "article" extra, and checks how many pages the pager's adapter
 * holds and which one is current. Saved articles come from the bookmark list and a pushed article
 * from the deep-link field, so the page set depends on which screen class is started.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.os.Parcelable;

import androidx.viewpager.widget.ViewPager;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.AppConfig_Root;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class Activity_Mixed_SavedArticlesTest
{
    private MustacheApplication mApp;

    private static Article article(String id)
    {
        Article article = new Article();
        article.MongoID = id;
        article.Headline = "Story " + id;
        return article;
    }

    /**
     * Runs before each test, so every test starts from a new config root with an empty flatplan
     * map on the shared application singleton.
     */
    @Before
    public void config()
    {
        mApp = MustacheApplication.getInstance();
        mApp.mAppConfigRoot = new AppConfig_Root();
        mApp.mAppConfigRoot.mFlatplans = new HashMap<>();
    }

    /** Starts the pager screen and lets its delayed load run. */
    private ViewPager open(Class<? extends Activity_Mixed_Articles> screen, Intent extras)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtras(extras);
        Activity_Mixed_Articles activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Moves the main looper's clock 300 ms on and runs the tasks due by then, such as the
        // delayed load, before the pager is read.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        return activity.findViewById(R.id.viewPager);
    }

    @Test
    public void aSavedArticleOpensAmongTheSavedOnes()
    {
        mApp.mBookmarkHandler.mBookmarked = new ArrayList<>();
        Article second = article("a2");
        mApp.mBookmarkHandler.mBookmarked.add(article("a1"));
        mApp.mBookmarkHandler.mBookmarked.add(second);
        mApp.mBookmarkHandler.mBookmarked.add(article("a3"));

        Intent extras = new Intent();
        // The cast picks the Parcelable overload of putExtra, so the saved screen receives the
        // Article object itself.
        extras.putExtra("article", (Parcelable) second);
        ViewPager pager = open(Activity_Mixed_SavedArticles.class, extras);

        assertEquals(3, pager.getAdapter().getCount());
        // There are three bookmarks and the passed one is the second, so the pager holds all three
        // and starts at index 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aPushedArticleOpensOnItsOwn()
    {
        mApp.mDeepLinkArticle = article("p1");

        Intent extras = new Intent();
        // Here the extra is the id string, not a Parcelable Article, and the screen is expected to
        // show that single page at index 0.
        extras.putExtra("article", "p1");
        ViewPager pager = open(Activity_Mixed_RelatedArticle.class, extras);

        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
