/*
 * Drives Activity_ReaderBookmarked over three saved bookmarks, two for edition "e1" and one for
 * "e2". It checks the edition tab, the all-bookmarks tab, returning a tapped page as the result,
 * and deleting while editing. saveBookmarks writes the file before each test, so every test starts
 * from the same three pages. Indices used in the clicks depend on the saved order being kept.
 */
package com.sollario.infinitypro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollario.infinitypro.BaseTestCase;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.io.SavedContentIO;
import com.sollario.readersdk.components.objects.SavedReaderPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The saved-content screen base, through the reader bookmarks screen: tabs, opening an item,
 * editing.
 */
public class Activity_BookmarkedTest extends BaseTestCase {

	/**
	 * Builds a bookmark under publication "pub-1"; the edition guid and page id are what the tabs
	 * and results are checked against.
	 */
	private static SavedReaderPage page(String eGuid, String id, int number) {
		SavedReaderPage page = new SavedReaderPage();
		page.editionGuid = eGuid;
		page.publicationGuid = "pub-1";
		page.editionName = "Edition " + eGuid;
		page.name = "Page " + number;
		page.pageIdentifier = id;
		page.pageNumber = number;
		return page;
	}

	@Before
	public void saveBookmarks() {
		mApp.init(null, null);
		ArrayList<SavedReaderPage> pages = new ArrayList<>();
		pages.add(page("e1", "p3", 3));
		pages.add(page("e2", "p5", 5));
		pages.add(page("e1", "p7", 7));
		// Saved order is p3 (e1), p5 (e2), p7 (e1), so the edition tab for e1 lists p3 then p7.
		SavedContentIO.saveToFile(mApp, pages, "savedBookmarks.bodge");
	}

	private Activity_ReaderBookmarked open(String eGuid) {
		Intent intent = new Intent(mApp, Activity_ReaderBookmarked.class).putExtra("eGuid", eGuid).putExtra("PUBLICATIONGUID", "pub-1");
		// setup() takes the activity through create, start and resume, and idling runs work it
		// posted while loading.
		Activity_ReaderBookmarked activity = Robolectric.buildActivity(Activity_ReaderBookmarked.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void theEditionsBookmarksShowAndATapReturnsThePage() {
		Activity_ReaderBookmarked activity = open("e1");
		// Only e1's two pages show at first, with the tab group visible.
		assertEquals(2, activity.mBookmarkedRecycler.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, activity.mRadioGroup.getVisibility());

		// The second tab lists all three bookmarks.
		activity.radioButton2.performClick();
		assertEquals(3, activity.mBookmarkedAdapter.getItemCount());

		activity.radioButton.performClick();
		// Back on the edition tab, index 1 is p7; tapping it finishes the activity with that page
		// as its result.
		activity.mBookmarkedAdapter.mArticleClickListener.clicked(1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		SavedReaderPage result = (SavedReaderPage) shadowOf(activity).getResultIntent().getSerializableExtra("editionPage");
		assertEquals("p7", result.pageIdentifier);
	}

	@Test
	public void deletingOnTheEditionTabKeepsTheOtherEditionsBookmarks() {
		// The edition's guid in another case than the saved pages' (the tab matches either case).
		Activity_ReaderBookmarked activity = open("E1");
		// A long click enters editing mode, after which a click selects an item instead of opening
		// it.
		activity.mBookmarkedAdapter.mArticleLongClickListener.onLongClick(activity.mBookmarkedRecycler);
		assertTrue(activity.isEditing);
		// Selects index 0 on the edition tab, which is p3.
		activity.mBookmarkedAdapter.mArticleClickListener.clicked(0);
		activity.deleteSelected();

		assertEquals(1, activity.mBookmarkedAdapter.getItemCount());
		ArrayList<SavedReaderPage> kept = SavedContentIO.loadReaderBookmarks(mApp);
		// Only p3 is removed from the file: e2's p5 and e1's p7 stay, in their saved order.
		assertEquals(2, kept.size());
		assertEquals("p5", kept.get(0).pageIdentifier);
		assertEquals("p7", kept.get(1).pageIdentifier);
		assertEquals(mApp.getString(R.string.reader_bookmarks), activity.mTitle.getText().toString());
	}
}
