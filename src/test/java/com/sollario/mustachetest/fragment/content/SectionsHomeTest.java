/*
 * Checks the main screen's section pager: the first start, a refresh from the header, the
 * new-content notice and section interstitials. Each test serves a content folder and launches the
 * app until the section fragment is up. It then changes the served files or the config, or acts on
 * the screen, and watches the fragment's child pages, pager and tab strip. sections() finds that
 * fragment again on each poll, and the server's request log shows which feeds the app asked for.
 */
package com.sollario.mustachetest.fragment.content;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sollario.infinitypro.widget.NewContentView;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.AppStart;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.fragment.WebContentTest;
import com.sollario.mustachetest.fragment.mustache.Fragment_Mustache;
import com.sollario.mustachetest.fragment.mustache.Fragment_MustacheInterstitial;
import com.sollario.mustachetest.object.MustacheInterstitial;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SectionsHomeTest
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	AppStart mStart;

	@After
	public void tearDown()
	{
		if(mStart != null)
			mStart.stop();
	}

	/**
	 * Returns the first Fragment_MixedContent_Section among the main screen's fragments, or null
	 * while none is added yet.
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

	/** The header's refresh asks the server whether the sections changed and shows the changed ones. */
	@Test
	public void theHeaderRefreshShowsTheChangedSections() throws Exception
	{
		// A fresh copy per test, since the tests rewrite the feed files that the server goes on
		// serving.
		File content = WebContentTest.copyOf(AppStart.CONTENT, mFolder.newFolder("content"));
		mStart = AppStart.serve(content);
		Activity main = mStart.launch(90_000, a -> a instanceof MixedMainActivity && sections(a) != null
				&& AppStart.renderedPage(sections(a).getChildFragmentManager(), "Harbour bridge reopens after repairs") != null);
		assertNotNull("the start reached no section pager", main);
		// The start's weather request, made once the start questions are answered.
		AppStart.waitFor(10_000, () -> weatherRequests() > 0);
		// The count after the start's own requests; the final check compares later requests
		// against it.
		long weather = weatherRequests();
		assertTrue("the start asked for no weather", weather > 0);

		File feed = new File(content, "feeds/sections.json");
		String sections = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
		// Both the feed's time stamp and a headline change. The refresh asks GET
		// /feeds/lastupdated, as asserted below, and the new headline is what shows that the
		// changed section was drawn.
		Files.write(feed.toPath(), sections.replace("2026-12-17T06:00:00", "2026-12-17T07:00:00")
				.replace("Harbour bridge reopens after repairs", "Harbour bridge closes again").getBytes(StandardCharsets.UTF_8));
		AppStart.headerItem(main, "refresh").performClick();

		assertTrue("the refreshed section was not shown", AppStart.waitFor(10_000,
				() -> AppStart.renderedPage(sections(main).getChildFragmentManager(), "Harbour bridge closes again") != null));
		assertTrue(mStart.mServer.mRequests.toString(), mStart.mServer.mRequests.stream().anyMatch(r -> r.startsWith("GET /feeds/lastupdated")));
		// The refresh does not run the start's steps (weather, terms, login) again.
		assertFalse("the refresh ran the start's steps again", AppStart.waitFor(3000, () -> weatherRequests() > weather));
	}

	private long weatherRequests()
	{
		// Counts over a copy of the request log, so the count works on one snapshot even while
		// requests keep arriving.
		return new java.util.ArrayList<>(mStart.mServer.mRequests).stream().filter(r -> r.startsWith("GET /weather/currentconditions")).count();
	}

	/** New content found in the background shows the notice; a tap on it hides it and shows the new sections. */
	@Test
	public void theNewContentNoticeShowsAndItsTapShowsTheNewSections() throws Exception
	{
		File content = WebContentTest.copyOf(AppStart.CONTENT, mFolder.newFolder("content"));
		mStart = AppStart.serve(content);
		Activity main = mStart.launch(90_000, a -> a instanceof MixedMainActivity && sections(a) != null
				&& AppStart.renderedPage(sections(a).getChildFragmentManager(), "Harbour bridge reopens after repairs") != null);
		assertNotNull("the start reached no section pager", main);
		File feed = new File(content, "feeds/sections.json");
		String sections = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
		// Only the headline changes here; the feed's time stamp stays as it was.
		Files.write(feed.toPath(), sections.replace("Harbour bridge reopens after repairs", "Harbour bridge closes again").getBytes(StandardCharsets.UTF_8));

		// what the background refresh service's "update found" message does
		MustacheApplication.getInstance().mSectionsHandler.mSectionsListener.updateAvailable();
		// The notice is read from the fragment after updateAvailable(), and the wait polls its
		// visibility for up to 2000 ms.
		NewContentView notice = sections(main).mNewContentView;
		assertTrue("no new-content notice", AppStart.waitFor(2000, () -> notice.getVisibility() == View.VISIBLE));

		// Requests made before the tap are set aside, so the check at the end looks only at what
		// the tap caused: the notice's tap loads the sections without asking GET
		// /feeds/lastupdated first.
		int before = mStart.mServer.mRequests.size();
		notice.mNewContentContainer.performClick();
		// Checked straight after the click, with no wait: the tap hides the notice at once.
		assertEquals(View.GONE, notice.getVisibility());
		assertTrue("the new sections were not shown", AppStart.waitFor(10_000,
				() -> AppStart.renderedPage(sections(main).getChildFragmentManager(), "Harbour bridge closes again") != null));
		assertTrue(mStart.mServer.mRequests.subList(before, mStart.mServer.mRequests.size()).stream().noneMatch(r -> r.startsWith("GET /feeds/lastupdated")));
	}

	/** With a section interstitial every page, the pager puts the advert after each section; it hides the tabs, and its "next" link moves on. */
	@Test
	public void sectionInterstitialsFollowEachSectionAndTheirNextLinkMovesOn() throws Exception
	{
		File content = WebContentTest.copyOf(AppStart.CONTENT, mFolder.newFolder("content"));
		File appJson = new File(content, "config/app.json");
		JSONObject config = new JSONObject(new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8));
		// With one section interstitial per section, the pager asserted below holds four pages:
		// section, advert, section, advert.
		config.getJSONObject("Flatplan").put("SectionInterstitial", new JSONObject("{\"Default\":[{\"DesignID\":\"Advert\",\"Frequency\":\"1\"}]}"));
		Files.write(appJson.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
		mStart = AppStart.serve(content);
		Activity main = mStart.launch(90_000, a -> a instanceof MixedMainActivity && sections(a) != null && sections(a).mAdapter != null
				&& sections(a).mAdapter.getCount() > 0);
		assertNotNull("the start reached no section pager", main);
		Fragment_MixedContent_Section home = sections(main);

		assertEquals(4, home.mAdapter.getCount());
		// Each adapter item is an Object[] whose second element is the page's item; here it is a
		// MustacheInterstitial.
		assertTrue(((Object[])home.mAdapter.mItems.get(1))[1] instanceof MustacheInterstitial);
		assertTrue(((Object[])home.mAdapter.mItems.get(3))[1] instanceof MustacheInterstitial);

		home.mViewPager.setCurrentItem(1);
		AppStart.idle();
		assertEquals(View.GONE, home.mSectionsTabContainer.getVisibility());
		// A one-element array lets the lambda keep the web view it finds, as lambdas can only
		// capture effectively final locals.
		WebView[] advert = new WebView[1];
		assertTrue(AppStart.waitFor(5000, () -> {
			for(Fragment f : home.getChildFragmentManager().getFragments())
			{
				if(f instanceof Fragment_MustacheInterstitial && ((Fragment_MustacheInterstitial)f).mWebView != null)
					advert[0] = ((Fragment_MustacheInterstitial)f).mWebView;
			}
			return advert[0] != null;
		}));
		// Calling the web view client directly plays a tap on the advert's next link. true means
		// the app took the address itself, and the pager then moves from page 1 to page 2, where
		// the tabs show again.
		assertTrue(shadowOf(advert[0]).getWebViewClient().shouldOverrideUrlLoading(advert[0], "sollario://next"));
		AppStart.idle();
		assertEquals(2, home.mViewPager.getCurrentItem());
		assertEquals(View.VISIBLE, home.mSectionsTabContainer.getVisibility());
	}

	/** From the start: the main screen's pager holds the server's sections with their tabs; page 0 shows its Mustache page. */
	@Test
	public void theStartShowsTheSectionPagerWithTabsAndItsMustachePage() throws Exception
	{
		// This test changes nothing, so it serves the sample content directly instead of a copy.
		mStart = AppStart.serve(AppStart.CONTENT);
		Activity main = mStart.launch(90_000, a -> a instanceof MixedMainActivity && sections(a) != null && sections(a).mAdapter != null
				&& sections(a).mAdapter.getCount() > 0);
		assertNotNull("the start reached no section pager", main);
		Fragment_MixedContent_Section home = sections(main);

		assertTrue(AppStart.waitFor(5000, () -> home.mTabStrip.getTabCount() > 1));
		// Compared in upper case so the assertion holds whatever case the tab strip uses.
		assertEquals("NEWS", String.valueOf(home.mTabStrip.getTabAt(0).getText()).toUpperCase());

		final WebView[] page = new WebView[1];
		assertTrue(AppStart.waitFor(10_000, () -> {
			for(Fragment f : home.getChildFragmentManager().getFragments())
			{
				// Only a page whose web view has been given data counts; a Fragment_Mustache can
				// exist before it has rendered.
				if(f instanceof Fragment_Mustache && ((Fragment_Mustache)f).mWebView != null
						&& shadowOf(((Fragment_Mustache)f).mWebView).getLastLoadDataWithBaseURL() != null)
					page[0] = ((Fragment_Mustache)f).mWebView;
			}
			return page[0] != null;
		}));
		String html = shadowOf(page[0]).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Harbour bridge reopens after repairs"));
	}
}

