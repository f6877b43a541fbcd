/*
 * Runs the application's downloadSections against the test server and records each
 * sections-listener callback in an event list, which the tests wait on. A full download
 * (autoUpdate false) fetches /feeds/sections. An automatic one asks /feeds/lastupdated first and
 * fetches the feed again only when its Last_Updated value differs from the stored one. The tests
 * also check that a failed fetch falls back to an earlier feed, and that a section's active flag
 * and index survive a fresh download.
 */
package com.sollario.infinitypro.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.sollario.infinitypro.BaseTestCase;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Section;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections feed with its last-updated check, through the application's downloadSections.
 */
public class SectionsHandlerTest extends BaseTestCase {

	/**
	 * Holds callbacks in the order the listener received them; tests wait on it and count entries,
	 * so clearing it between steps lets a later wait see only new callbacks.
	 */
	private final List<String> mEvents = new ArrayList<>();
	private ArrayList<Section> mSections;
	private boolean mLastWasUpdate;

	/**
	 * Builds a two-section feed: the first section has two articles, the second of which lists the
	 * first as related, and the second section gives no colour. Varying lastUpdated and the second
	 * headline lets a test tell one download from the next.
	 */
	private static String feed(String lastUpdated, String secondHeadline) {
		return "{\"Last_Updated\":\"" + lastUpdated + "\",\"Data\":["
				+ "{\"SectionID\":1,\"Name\":\"News\",\"Index\":0,\"Colour\":\"#FF0000\",\"Articles\":["
				+ "{\"MongoID\":\"a1\",\"Headline\":\"First\",\"Summary\":\"S1\",\"LastUpdated\":\"2026-12-17T04:00:00\"},"
				+ "{\"MongoID\":\"a2\",\"Headline\":\"" + secondHeadline + "\",\"RelatedArticles\":[{\"MongoID\":\"a1\",\"Headline\":\"First\"}]}]},"
				+ "{\"SectionID\":2,\"Name\":\"Sport\",\"Index\":1,\"Articles\":[{\"MongoID\":\"b1\",\"Headline\":\"Goal\"}]}]}";
	}

	/**
	 * Registered before each test so every callback the handler fires is recorded; it keeps the
	 * latest sections and autoUpdate flag for the assertions.
	 */
	@Before
	public void listen() {
		mApp.mSectionsHandler.mSectionsListeners.add(new Listeners.Listener_Sections() {
			@Override
			public void downloadComplete(ArrayList<Section> sections, boolean autoUpdate) {
				mEvents.add("complete");
				mSections = sections;
				mLastWasUpdate = autoUpdate;
			}

			@Override
			public void downloadFailed() {
				mEvents.add("failed");
			}

			@Override
			public void noUpdate() {
				mEvents.add("noUpdate");
			}

			@Override
			public void updateAvailable() {
				mEvents.add("updateAvailable");
			}
		});
	}

	@Test
	public void theSectionsAreDownloadedWithTheirArticles() throws Exception {
		mServer.route("/feeds/sections", 200, feed("t1", "Second"));
		mApp.downloadSections(false);
		waitFor(() -> mEvents.contains("complete"));

		assertEquals(2, mSections.size());
		assertEquals("News", mSections.get(0).name);
		assertEquals(2, mSections.get(0).Articles.size());
		assertEquals("Second", mSections.get(0).Articles.get(1).Headline);
		// Each article takes its section's name; "#FF0000" parses to Color.RED, while Sport, which
		// has no colour, gives 0.
		assertEquals("News", mSections.get(0).Articles.get(1).Section);
		assertEquals("a1", mSections.get(0).Articles.get(1).relatedArticles.get(0).MongoID);
		assertEquals(Color.RED, mApp.mSectionsHandler.getSectionColour("News"));
		assertEquals(0, mApp.mSectionsHandler.getSectionColour("Sport"));
		assertFalse(mLastWasUpdate);
		// The first request must carry the appid query parameter.
		assertTrue(mServer.mRequests.get(0).contains("appid=1001"));
	}

	@Test
	public void anUnchangedFeedIsNoUpdateAndAChangedOneIsDownloadedAsAnUpdate() throws Exception {
		mServer.route("/feeds/sections", 200, feed("t1", "Second"));
		mApp.downloadSections(false);
		waitFor(() -> mEvents.contains("complete"));

		// The last-updated answer repeats the "t1" stored by the full download, so the automatic
		// check must report noUpdate without downloading again, leaving one complete event.
		mServer.route("/feeds/lastupdated", 200, "{\"Last_Updated\":\"t1\"}");
		mApp.downloadSections(true);
		waitFor(() -> mEvents.contains("noUpdate"));
		assertEquals(1, mEvents.stream().filter("complete"::equals).count());

		// "t2" differs from the stored "t1", so the check downloads the feed again and delivers it
		// with autoUpdate true.
		mServer.route("/feeds/lastupdated", 200, "{\"Last_Updated\":\"t2\"}");
		mServer.route("/feeds/sections", 200, feed("t2", "Changed"));
		mApp.downloadSections(true);
		waitFor(() -> mEvents.stream().filter("complete"::equals).count() == 2);
		assertTrue(mLastWasUpdate);
		assertEquals("Changed", mSections.get(0).Articles.get(1).Headline);
		assertEquals(2, mApp.mSectionsHandler.mUpdatedContent.size());
	}

	@Test
	public void anUpdateFoundInTheBackgroundReachesEveryListener() {
		mApp.mSectionsHandler.mSectionsListener.updateAvailable();
		assertEquals("[updateAvailable]", mEvents.toString());
	}

	@Test
	public void aFailedDownloadFailsUnlessAnEarlierFeedIsKept() throws Exception {
		// Checks four cases in turn: a 500 with nothing downloaded before reports failed; a good
		// feed then completes; a later 500 still completes with the two kept sections; and a
		// failing last-updated check (503) reports failed.
		mServer.route("/feeds/sections", 500, "{}");
		mApp.downloadSections(false);
		waitFor(() -> mEvents.contains("failed"));

		mServer.route("/feeds/sections", 200, feed("t1", "Second"));
		mApp.downloadSections(false);
		waitFor(() -> mEvents.contains("complete"));

		mEvents.clear();
		mServer.route("/feeds/sections", 500, "{}");
		mApp.downloadSections(false);
		waitFor(() -> mEvents.contains("complete"));
		assertEquals(2, mSections.size());

		mServer.route("/feeds/lastupdated", 503, "");
		mApp.downloadSections(true);
		waitFor(() -> mEvents.contains("failed"));
	}

	@Test
	public void aSectionSwitchedOffOrMovedStaysSoWhenTheFeedComesAgain() throws Exception {
		mServer.route("/feeds/sections", 200, feed("t1", "Second"));
		mApp.downloadSections(false);
		waitFor(() -> mEvents.contains("complete"));

		// Switching News off and swapping the two indexes, then calling
		// notifySectionsChanged(true), hands listeners only the active sections, so just Sport.
		Section news = mApp.mSectionsHandler.mSections.get(0);
		Section sport = mApp.mSectionsHandler.mSections.get(1);
		news.isActive = false;
		news.index = 1;
		sport.index = 0;
		mApp.mSectionsHandler.notifySectionsChanged(true);
		assertEquals("[Sport]", names(mSections));

		mEvents.clear();
		// Emptying the handler's list forces the feed to be read afresh. The earlier choices must
		// still apply, so Sport comes first and the first section page holds its article.
		mApp.mSectionsHandler.mSections = new ArrayList<>();
		mApp.downloadSections(false);
		waitFor(() -> mEvents.contains("complete"));
		assertEquals("[Sport]", names(mSections));
		assertEquals("Sport", mApp.mSectionsHandler.mSections.get(0).name);
		assertEquals("Goal", mApp.mSectionsHandler.mSectionPages.get(0).articles.get(0).Headline);
	}

	/**
	 * Joins the section names in list order, e.g. "[Sport]", for a compact comparison.
	 */
	private static String names(List<Section> sections) {
		List<String> names = new ArrayList<>();
		for (Section s : sections) {
			names.add(s.name);
		}
		return names.toString();
	}
}
