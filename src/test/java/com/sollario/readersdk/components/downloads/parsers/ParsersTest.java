/*
 * Tests of the SDK's feed parsers under Robolectric: the editions feed, EditionStub's string round
 * trip, grouping the pages feed into single pages or spreads, and the popover list, article and
 * asset list parsers. Each feeds JSON with a bad or incomplete entry and checks what is kept,
 * which defaults apply and which malformed inputs give null rather than an empty list. The page
 * grouping parser runs asynchronously, so parse starts it on its own executor and polls the main
 * looper until its listener reports.
 */
package com.sollario.readersdk.components.downloads.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.components.objects.ReaderPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@Test
	public void editionsKeepFeedOrderDropEntriesWithoutGuidAndBelongToTheAskedPublication() {
		// The entry with no guid is dropped, leaving two; the asked publication fills a missing
		// pubGuid but an entry's own pubGuid is kept, and pageCount 24 comes back as the string
		// 24.
		ArrayList<EditionStub> editions = EditionsParser.parse("{\"editions\":["
				+ "{\"guid\":\"e2\",\"name\":\"Tuesday\",\"date\":\"15/12/2026\",\"encrypted\":true},"
				+ "{\"name\":\"no guid\"},"
				+ "{\"guid\":\"e1\",\"pubGuid\":\"other\",\"pageCount\":24}]}", "pub-1");
		assertEquals(2, editions.size());
		assertEquals("e2", editions.get(0).mEditionGuid);
		assertEquals("pub-1", editions.get(0).mPubGuid);
		assertTrue(editions.get(0).mIsEncrypted);
		assertEquals("other", editions.get(1).mPubGuid);
		assertEquals("24", editions.get(1).mPageCount);
		assertNull(editions.get(1).mName);

		// Non-JSON text and JSON with no editions array give null, while an empty editions array
		// gives an empty list, so callers must tell the two apart.
		assertNull(EditionsParser.parse("<html>not found</html>", "pub-1"));
		assertNull(EditionsParser.parse("{\"items\":[]}", "pub-1"));
		assertEquals(0, EditionsParser.parse("{\"editions\":[]}", "pub-1").size());

		assertEquals("e9", EditionsParser.parseSingleEdition("{\"edition\":{\"guid\":\"e9\",\"pubGuid\":\"pub-1\"}}").mEditionGuid);
		assertNull(EditionsParser.parseSingleEdition("{\"edition\":{\"name\":\"no guid\"}}"));
	}

	@Test
	public void anEditionDescriptionReadsBackAsTheSameEdition() {
		EditionStub stub = new EditionStub();
		stub.mEditionGuid = "e1";
		stub.mPubGuid = "pub-1";
		stub.mName = "Monday \"late\", 2";
		stub.mIsEncrypted = true;
		// The name holds quotes and a comma to check the description keeps them intact; fields
		// never set, such as mDate, come back null.
		EditionStub back = EditionStub.fromString(stub.toString());
		assertEquals("e1", back.mEditionGuid);
		assertEquals("Monday \"late\", 2", back.mName);
		assertTrue(back.mIsEncrypted);
		assertNull(back.mDate);
		// Text that is not an edition description gives null.
		assertNull(EditionStub.fromString("Downloading edition"));
	}

	@Test
	public void pagesGroupOnePerPageOrCoverThenFacingPairs() throws Exception {
		// Six entries, one with pageNum x; the feed's pageCount of 6 is copied to each page even
		// though only five are kept.
		String feed = "{\"pageCount\":6,\"pages\":["
				+ page(1) + "," + page(2) + "," + "{\"pageNum\":\"x\"}," + page(3) + "," + page(4) + "," + page(5) + "]}";

		// Single mode gives one group per kept page: x is dropped, leaving five, each group
		// holding one side of one page.
		ArrayList<ArrayList<ArrayList<ReaderPage>>> single = parse(feed, false);
		assertEquals(5, single.size());
		assertEquals("3", single.get(2).get(0).get(0).pageNum);
		assertEquals("6", single.get(2).get(0).get(0).pageCount);

		ArrayList<ArrayList<ArrayList<ReaderPage>>> spreads = parse(feed, true);
		// Spread mode puts the cover alone, then pairs: [1], [2,3], [4,5], three groups, with page
		// 5 on the second side of the last.
		assertEquals(3, spreads.size());
		assertEquals(1, spreads.get(0).size());
		assertEquals("2", spreads.get(1).get(0).get(0).pageNum);
		assertEquals("3", spreads.get(1).get(1).get(0).pageNum);
		assertEquals("http://127.0.0.1:8765/p5.pdf", spreads.get(2).get(1).get(0).pdfUrl);

		// An even page count leaves the back page alone.
		ArrayList<ArrayList<ArrayList<ReaderPage>>> even = parse("{\"pages\":[" + page(1) + "," + page(2) + "," + page(3) + "," + page(4) + "]}", true);
		// Four pages give [1], [2,3], [4]; with no pageCount in the feed each page's pageCount is
		// the number of pages, 4.
		assertEquals(3, even.size());
		assertEquals(1, even.get(2).size());
		assertEquals("4", even.get(2).get(0).get(0).pageCount);
		// Truncated JSON makes the parser report failure, so parse returns null.
		assertNull(parse("{\"pages\":", false));
	}

	@Test
	public void popoverListsAndArticles() {
		// The entry with no url is dropped, and one with no page gets parentPageNumber 0.
		ArrayList<PopoverStub> stubs = PopoverListParser.parsePopoverList("{\"popovers\":[{\"url\":\"http://h/a1\",\"page\":3},{\"page\":4},{\"url\":\"http://h/a2\"}]}");
		assertEquals(2, stubs.size());
		assertEquals(3, stubs.get(0).parentPageNumber);
		assertEquals("http://h/a2", stubs.get(1).url);
		assertEquals(0, stubs.get(1).parentPageNumber);
		// A bare array rather than an object gives null.
		assertNull(PopoverListParser.parsePopoverList("[]"));

		Popover popover = PopoverParser.parsePopover("{\"headline\":\"H\",\"body\":\"<p>B</p>\",\"shareLink\":\"http://h/s\"}");
		assertEquals("<p>B</p>", popover.body);
		assertEquals("http://h/s", popover.shareLink);
		// An article with no body gives null.
		assertNull(PopoverParser.parsePopover("{\"headline\":\"H\"}"));

		// Empty asset strings are skipped, so three entries give two.
		assertEquals(2, PopoverParser.parseAssetsList("{\"assets\":[\"http://h/1.css\",\"\",\"http://h/2.js\"]}").size());
		assertNull(PopoverParser.parseAssetsList("nothing"));
	}

	private static String page(int n) {
		return "{\"pageNum\":\"" + n + "\",\"pdfUrl\":\"http://127.0.0.1:8765/p" + n + ".pdf\"}";
	}

	private static ArrayList<ArrayList<ArrayList<ReaderPage>>> parse(String feed, boolean doublePaged) throws InterruptedException {
		// One-element arrays let the anonymous listener store results that plain final locals
		// could not.
		final Object[] result = new Object[1];
		final boolean[] done = new boolean[1];
		EditionPageGroupParser parser = new EditionPageGroupParser();
		// Must be set before executing, since the grouping depends on it.
		parser.isDoublePaged = doublePaged;
		parser.listener = new Listeners.EditionParserListener() {
			public void editionParsed(ArrayList<ArrayList<ArrayList<ReaderPage>>> readerPages, int pageCount) {
				result[0] = readerPages;
				done[0] = true;
			}

			public void editionParseFailed() {
				done[0] = true;
			}
		};
		// Runs on its own executor, then idles the main looper so the listener, called there, can
		// run; the wait lasts up to 5 seconds.
		parser.executeOnExecutor(Executors.newSingleThreadExecutor(), feed);
		long deadline = System.currentTimeMillis() + 5000;
		while (!done[0] && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// Fails only if neither callback ran in time; after editionParseFailed the result stays
		// null.
		assertTrue(done[0]);
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<ArrayList<ReaderPage>>> groups = (ArrayList<ArrayList<ArrayList<ReaderPage>>>) result[0];
		return groups;
	}
}
