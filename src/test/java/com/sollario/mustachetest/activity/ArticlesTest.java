/*
 * Robolectric tests that follow a tapped article from the main screen into the article pager,
 * using content served by AppStart. Each test serves content, launches until the main screen has
 * its sections fragment and tabs, then reaches a clickable view tagged with an Article and taps
 * it. The tests then follow the next activity until a rendered page contains the article's
 * headline. The static helpers sections, tabs, sportArticle and opened hold these steps, and
 * FavouritesTest reuses sportArticle. mStart holds the running start and is stopped after each
 * test.
 */
package com.sollario.mustachetest.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sollario.infinitypro.object.Article;
import com.google.android.material.tabs.TabLayout;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.content.Fragment_MixedContent_Section;
import com.sollario.mustachetest.fragment.mustache.Fragment_SectionMustache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticlesTest
{
	/**
	 * The current test's running start. It stays null until a test serves content, which is why
	 * tearDown checks it before stopping.
	 */
	AppStart mStart;

	@After
	public void tearDown()
	{
		if(mStart != null)
			mStart.stop();
	}

	/**
	 * Gives the first fragment in the main screen's manager that is the sections fragment, or null
	 * while none is attached. Launch conditions treat that null as "not ready yet". The cast needs
	 * a MixedMainActivity, so every condition tests instanceof before calling this.
	 */
	static Fragment_MixedContent_Section sections(Activity main)
	{
		for(Fragment f : ((MixedMainActivity)main).getSupportFragmentManager().getFragments())
		{
			if(f instanceof Fragment_MixedContent_Section)
				return (Fragment_MixedContent_Section)f;
		}
		return null;
	}

	static TabLayout tabs(Activity main)
	{
		// Can return null before the layout holding the tab bar exists, which the launch condition
		// checks.
		return main.findViewById(R.id.mainActivity_sectionsTabLayout);
	}

	/** The main screen after the start, with the Sport tab chosen; returns its first article's view. */
	static View sportArticle(AppStart start) throws Exception
	{
		// Waits up to 90 s. More than one tab is required because tab index 1 is selected next,
		// and getTabAt(1) would otherwise give null.
		Activity main = start.launch(90_000, a -> a instanceof MixedMainActivity && sections(a) != null
				&& tabs(a) != null && tabs(a).getTabCount() > 1);
		assertNotNull("the start reached no section pager", main);
		tabs(main).getTabAt(1).select();
		// A one-element array lets the polled lambda store the view it finds. The lambda searches
		// the section fragment's view tree for up to 10 s for a view whose tag is an Article and
		// that has a click listener, which is the tappable article card.
		View[] article = new View[1];
		assertTrue(AppStart.waitFor(10_000, () -> (article[0] = AppStart.find(sections(main).getView(),
				v -> v.getTag() instanceof Article && v.hasOnClickListeners())) != null));
		return article[0];
	}

	/** The article pager once it shows the tapped article. */
	static Activity_Mixed_Articles opened(AppStart start, Article article) throws Exception
	{
		// Follows the activities started after the tap for up to 20 s. It accepts one only when a
		// page rendered in its fragments contains the article's headline, so an empty pager does
		// not count.
		Activity page = start.follow(20_000, a -> a instanceof Activity_Mixed_Articles
				&& AppStart.renderedPage(((Activity_Mixed_Articles)a).getSupportFragmentManager(), article.Headline) != null);
		assertNotNull("the article did not open", page);
		return (Activity_Mixed_Articles)page;
	}

	/** A tapped article opens in the article pager; text size, save and share work from its header; swipes pass an advert page. */
	@Test
	public void aTappedArticleOpensItsHeaderResizesSavesSharesAndSwipesPassAnAdvert() throws Exception
	{
		mStart = AppStart.serve(AppStart.CONTENT);
		View tapped = sportArticle(mStart);
		Article article = (Article)tapped.getTag();
		tapped.performClick();
		Activity_Mixed_Articles articles = opened(mStart, article);
		// The page is first rendered at 16px. The text-size header item must make a page rendered
		// at 19px appear within 5 s.
		assertTrue(AppStart.renderedPage(articles.getSupportFragmentManager(), article.Headline).contains("font-size:16px"));

		AppStart.headerItem(articles, "text-size").performClick();
		assertTrue("the article was not re-rendered larger", AppStart.waitFor(5000,
				() -> AppStart.renderedPage(articles.getSupportFragmentManager(), "font-size:19px") != null));

		AppStart.headerItem(articles, "save").performClick();
		// Asserted at once, with no wait, so saving from the header marks the article bookmarked
		// during the click itself.
		assertTrue(MustacheApplication.getInstance().mBookmarkHandler.isBookmarked(article));

		AppStart.headerItem(articles, "share").performClick();
		// Share starts a chooser. The ACTION_SEND intent sits in the chooser's EXTRA_INTENT, and
		// its text is the headline, a space, then the share link.
		Intent chooser = shadowOf(articles).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(article.Headline + " " + article.shareLink, send.getStringExtra(Intent.EXTRA_TEXT));

		// the pager holds every section's articles with the advert page after each fourth: a swipe on from the
		// last but one shows the advert, the next swipe the last article
		articles.mViewPager.setCurrentItem(articles.mViewPager.getCurrentItem() + 1);
		// Lets queued work run so the page change and its header update apply before the checks.
		AppStart.idle();
		assertEquals("the advert page shows without the header", View.GONE, articles.mHeaderView.getVisibility());
		assertNotNull(AppStart.renderedPage(articles.getSupportFragmentManager(), "Advertisement"));
		articles.mViewPager.setCurrentItem(articles.mViewPager.getCurrentItem() + 1);
		AppStart.idle();
		// One more swipe passes the advert. The selected article is then the last one, and the
		// header shows again.
		assertEquals("Marathon route announced", articles.mSelectedArticle.Headline);
		assertEquals(View.VISIBLE, articles.mHeaderView.getVisibility());
	}

	/** With an article interstitial frequency of 0 in the config, the article pager holds every article and no advert. */
	@Test
	public void aFrequencyOfZeroLeavesEveryArticleInThePager() throws Exception
	{
		// Copies the served content to a temporary folder. It then rewrites config/app.json so
		// that the first default ArticleInterstitial rule has a Frequency of the string "0".
		java.io.File content = com.sollario.mustachetest.AppStart.copyOfContent(java.nio.file.Files.createTempDirectory("content").toFile());
		java.io.File appJson = new java.io.File(content, "config/app.json");
		org.json.JSONObject json = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(appJson.toPath()), "UTF-8"));
		json.getJSONObject("Flatplan").getJSONObject("ArticleInterstitial").getJSONArray("Default").getJSONObject(0).put("Frequency", "0");
		java.nio.file.Files.write(appJson.toPath(), json.toString().getBytes("UTF-8"));
		mStart = AppStart.serve(content);
		View tapped = sportArticle(mStart);
		Article article = (Article)tapped.getTag();
		tapped.performClick();
		Activity_Mixed_Articles articles = opened(mStart, article);
		// Every adapter position must map to an Article in mArticles, so no position is taken by
		// an advert page.
		assertTrue("the pager holds one article", articles.mViewPager.getAdapter().getCount() > 1);
		for(int i = 0; i < articles.mViewPager.getAdapter().getCount(); i++)
			assertTrue(articles.mArticles.get(i) instanceof Article);
	}

	/** A tap on an article of a Mustache section page (the News page, no article handler) opens that article. */
	@Test
	public void aTapOnASectionPageArticleOpensIt() throws Exception
	{
		mStart = AppStart.serve(AppStart.CONTENT);
		// Waits until a section page's rendered HTML contains the article link scheme, which means
		// the Mustache page has drawn its article links.
		Activity main = mStart.launch(90_000, a -> a instanceof MixedMainActivity && sections(a) != null
				&& AppStart.renderedPage(sections(a).getChildFragmentManager(), "sollario://article/") != null);
		assertNotNull("no section page was rendered", main);
		// findFirst().get() throws if the section pager holds no Mustache page fragment, though
		// the wait above makes one likely.
		Fragment_SectionMustache page = (Fragment_SectionMustache)sections(main).getChildFragmentManager().getFragments().stream()
				.filter(f -> f instanceof Fragment_SectionMustache).findFirst().get();
		Article article = page.mSection.Articles.get(0);
		// The link is the scheme followed by the article's MongoID. The next assertion checks that
		// this exact link appears in the rendered page.
		String link = "sollario://article/" + article.MongoID;
		assertNotNull(AppStart.renderedPage(sections(main).getChildFragmentManager(), link));
		// Calls the web view client's URL hook directly with the link, as a tap on it in the page
		// would.
		shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, link);

		Activity opened = mStart.follow(20_000, a -> a instanceof Activity_Mixed_Articles
				&& AppStart.renderedPage(((Activity_Mixed_Articles)a).getSupportFragmentManager(), article.Headline) != null);
		assertNotNull("the tapped article did not open", opened);
		// Matching by MongoID shows that the pager selected the tapped article, not just some
		// article with a page rendered.
		assertEquals(article.MongoID, ((Activity_Mixed_Articles)opened).mSelectedArticle.MongoID);
	}
}
