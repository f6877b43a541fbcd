/*
 * Checks that the reader's save-page menu action saves the page on screen once: on a four-page
 * edition at its third page, the save records page 3 of e1 with its name and PDF URL, stores the
 * edition and shows "Saving page", and a second save only shows the already-saved toast.
 */
package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SavePageTest extends ReaderTestBase {

	@Test
	public void theReaderMenuSavesThePageShownOnce() throws Exception {
		EditionStub edition = stub("e1", "Monday");
		ActivityController<FragmentHolderActivity> controller = openReader(edition, 4);
		Fragment_Infinity_Reader reader = reader(controller);
		// Index 2 of the zero-based pages is the page saved as number 3; the wait covers the
		// reader updating mHorizontalPageNumber after the jump.
		reader.jumpToPage(0, 2);
		waitFor(() -> reader.mHorizontalPageNumber == 2);

		reader.mReaderHelper.processMenuClick(new FauxMenuItem(new RoboMenuItem(R.id.action_dlpage)), edition);
		// The wait relies on getSavedPages staying null until the save has finished.
		waitFor(() -> ReaderManager.getSavedPages() != null);

		ArrayList<SavedReaderPage> saved = ReaderManager.getSavedPages();
		assertEquals(1, saved.size());
		assertEquals(3, saved.get(0).pageNumber);
		assertEquals("e1", saved.get(0).editionGuid);
		assertEquals("Monday Page 3", saved.get(0).name);
		assertEquals(pdfUrl("e1", 3), saved.get(0).pdfUrl);
		assertNotNull(SavedReaderContentIO.loadEdition(mApp, "e1"));
		assertEquals("Saving page", ShadowToast.getTextOfLatestToast());

		reader.mReaderHelper.processMenuClick(new FauxMenuItem(new RoboMenuItem(R.id.action_dlpage)), edition);
		// The second click is checked by its toast, since the list size alone would still be 1 if
		// the click did nothing.
		waitFor(() -> "This page is already saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ReaderManager.getSavedPages().size());
	}
}
