/*
 * Tests saved content on the device. Reader bookmark pages are written with saveToFile and read
 * back with loadReaderBookmarks. Saved articles belong to BookmarkHandler, and a new handler
 * instance reloads them from storage.
 */
package com.sollario.infinitypro.component.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sollario.infinitypro.BaseTestCase;
import com.sollario.infinitypro.component.helper.BookmarkHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.readersdk.components.objects.SavedReaderPage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Saved content on the device: reader bookmarks and saved articles.
 */
public class SavedContentIOTest extends BaseTestCase {

	@Test
	public void readerBookmarksAreKeptAcrossLoads() {
		// With no file yet the load gives an empty list. A file that can't be read back as the
		// saved object gives null instead, as the next test shows, so callers must handle both.
		assertTrue(SavedContentIO.loadReaderBookmarks(mApp).isEmpty());

		ArrayList<SavedReaderPage> pages = new ArrayList<>();
		SavedReaderPage page = new SavedReaderPage();
		page.editionGuid = "e1";
		page.name = "Page 3";
		page.pageNumber = 3;
		pages.add(page);
		// Writes under the same file name that loadReaderBookmarks reads.
		SavedContentIO.saveToFile(mApp, pages, "savedBookmarks.bodge");

		ArrayList<SavedReaderPage> loaded = SavedContentIO.loadReaderBookmarks(mApp);
		assertEquals(1, loaded.size());
		assertEquals("e1", loaded.get(0).editionGuid);
		assertEquals(3, loaded.get(0).pageNumber);
	}

	@Test
	public void anUnreadableBookmarksFileLoadsAsNull() throws Exception {
		try (FileOutputStream out = new FileOutputStream(mApp.getFileStreamPath("savedBookmarks.bodge"))) {
			out.write("not an object".getBytes());
		}
		assertNull(SavedContentIO.loadReaderBookmarks(mApp));
	}

	@Test
	public void savedArticlesAreMatchedByIdAndKeptForTheNextStart() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Article article = new Article();
		article.MongoID = "a1";
		article.Headline = "First";
		// Bookmarking the same article twice keeps a single entry. A new BookmarkHandler reads the
		// list from storage and matches by MongoID, so a copy with an edited headline still counts
		// as bookmarked.
		mApp.mBookmarkHandler.doBookmark(activity, article);
		mApp.mBookmarkHandler.doBookmark(activity, article);

		Article same = new Article();
		same.MongoID = "a1";
		same.Headline = "First, edited";
		BookmarkHandler restarted = new BookmarkHandler(mApp);
		assertEquals(1, restarted.mBookmarked.size());
		assertTrue(restarted.isBookmarked(same));

		// Removal is stored too: a further new handler no longer finds the article.
		restarted.removeBookmark(activity, same);
		assertFalse(new BookmarkHandler(mApp).isBookmarked(article));
	}
}
