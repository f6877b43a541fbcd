/*
 * Robolectric tests of saved articles and article search, all driven from the main screen's
 * drawer. A long press on the Sport tab's first article (reached through
 * ArticlesTest.sportArticle) bookmarks it. The drawer's Favourites item then lists it, opens it in
 * the saved-article pager and deletes it in edit mode. Search runs a typed query and opens the
 * single match. Each test serves the sample content through AppStart, and mStart is stopped
 * afterwards.
 */
package com.sollario.mustachetest.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavouritesTest
{
	/**
	 * Set by each test when it serves content. It stays null if a test fails before that, so
	 * tearDown checks it.
	 */
	AppStart mStart;

	@After
	public void tearDown()
	{
		if(mStart != null)
			mStart.stop();
	}

	/** An article saved by a long press is listed under the drawer's Favourites, opens from there and is deleted in edit mode. */
	@Test
	public void aSavedArticleIsListedOpensAndIsDeleted() throws Exception
	{
		mStart = AppStart.serve(AppStart.CONTENT);
		View listed = ArticlesTest.sportArticle(mStart);
		Article article = (Article)listed.getTag();
		// A long press saves the article without opening it. The handler is checked at once, with
		// no wait.
		listed.performLongClick();
		MustacheApplication app = MustacheApplication.getInstance();
		assertTrue(app.mBookmarkHandler.isBookmarked(article));

		// Looks up the drawer item by its text on the current main screen.
		AppStart.menuItem(mStart.main(), "Favourites").performClick();
		// Waits until the list shows exactly one row, the single article saved above.
		Activity found = mStart.follow(10_000, a -> a instanceof Activity_Mixed_Bookmarked
				&& ((Activity_Mixed_Bookmarked)a).mBookmarkedRecycler.getChildCount() == 1);
		assertNotNull("the favourites list did not show the saved article", found);
		Activity_Mixed_Bookmarked favourites = (Activity_Mixed_Bookmarked)found;

		favourites.mBookmarkedRecycler.getChildAt(0).performClick();
		Activity saved = mStart.follow(10_000, a -> a instanceof Activity_Mixed_SavedArticles
				&& AppStart.renderedPage(((Activity_Mixed_SavedArticles)a).getSupportFragmentManager(), article.Headline) != null);
		assertNotNull("the saved article did not open", saved);
		// The saved pager is closed and queued work run, so the favourites list is in front again
		// for the edit-mode steps.
		saved.finish();
		AppStart.idle();

		// A long press starts edit mode, which is polled for up to 2 s. In edit mode the following
		// click selects the row instead of opening it.
		favourites.mBookmarkedRecycler.getChildAt(0).performLongClick();
		assertTrue("no edit mode", AppStart.waitFor(2000, () -> favourites.isEditing));
		favourites.mBookmarkedRecycler.getChildAt(0).performClick();
		assertEquals(1, favourites.mBookmarkedAdapter.mSelected.size());
		// Calls the action mode callback directly with a fake delete item, as the toolbar's delete
		// button would.
		favourites.mToolbarCallback.onActionItemClicked(favourites.mCurrentMode, new RoboMenuItem(R.id.action_delete));
		AppStart.idle();
		// Deleting must empty both the list's adapter and the bookmark handler.
		assertEquals(0, favourites.mBookmarkedAdapter.getItemCount());
		assertFalse(app.mBookmarkHandler.isBookmarked(article));
	}

	/** A saved article's headline in the Favourites list is drawn in the headline colour, not white on its white card. */
	@Test
	public void aSavedArticlesHeadlineIsInTheHeadlineColour() throws Exception
	{
		mStart = AppStart.serve(AppStart.CONTENT);
		ArticlesTest.sportArticle(mStart).performLongClick();
		AppStart.menuItem(mStart.main(), "Favourites").performClick();
		Activity found = mStart.follow(10_000, a -> a instanceof Activity_Mixed_Bookmarked
				&& ((Activity_Mixed_Bookmarked)a).mBookmarkedRecycler.getChildCount() == 1);
		TextView headline = ((Activity_Mixed_Bookmarked)found).mBookmarkedRecycler.getChildAt(0).findViewById(R.id.savedContent_title);
		int colour = MustacheApplication.getInstance().mStyleHandler.getHeadlineFontColour();
		// Without this guard, a white headline colour would make the equality below pass while the
		// text stays invisible.
		assertNotEquals(Color.WHITE, colour);
		assertEquals(colour, headline.getCurrentTextColor());
	}

	/** The drawer's Search finds the server's articles by their words and opens a found one. */
	@Test
	public void theDrawerSearchFindsAnArticleAndOpensIt() throws Exception
	{
		mStart = AppStart.serve(AppStart.CONTENT);
		// Only the drawer list is needed, so the wait does not depend on section pages being
		// rendered.
		assertNotNull(mStart.launch(90_000, a -> a instanceof MixedMainActivity && a.findViewById(R.id.dynamicmenu_list) != null));
		AppStart.menuItem(mStart.main(), "Search").performClick();
		Activity found = mStart.follow(10_000, a -> a instanceof Activity_Search_Articles);
		assertNotNull("the search screen did not open", found);
		Activity_Search_Articles search = (Activity_Search_Articles)found;

		// The mixed case checks that matching ignores case. The query is submitted the way the
		// keyboard's search key would.
		search.mQuery.setText("marathon ROUTE");
		search.mQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The wait's result is ignored; if no rows appear, the count check below reports it.
		AppStart.waitFor(2000, () -> search.mResultsRecycler.getChildCount() > 0);
		assertEquals(1, search.mResultsRecycler.getChildCount());
		search.mResultsRecycler.getChildAt(0).performClick();
		Activity opened = mStart.follow(10_000, a -> a instanceof Activity_Mixed_Articles
				&& AppStart.renderedPage(((Activity_Mixed_Articles)a).getSupportFragmentManager(), "Marathon route announced") != null);
		assertNotNull("the found article did not open", opened);
	}
}
