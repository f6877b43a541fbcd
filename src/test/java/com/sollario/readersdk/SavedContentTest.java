/*
 * Seeds one saved page, written straight to the saved-pages file, and one saved edition, then
 * opens the saved-content list and checks the page is listed before the edition. It deletes the
 * page through the row's delete mode, then taps the remaining edition row, which must set
 * RESULT_OK with that edition as the result's edition extra; deleting the edition then leaves no
 * saved editions.
 */
package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.subsections.Fragment_SavedEditions;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class SavedContentTest extends ReaderTestBase {

	@Test
	public void savedPagesAndEditionsAreListedOpenedAndDeleted() throws Exception {
		SavedReaderPage page = new SavedReaderPage();
		page.name = "Monday Page 3";
		page.editionGuid = "e1";
		page.publicationGuid = "pub-1";
		page.pageNumber = 3;
		page.pdfUrl = pdfUrl("e1", 3);
		HashMap<String, SavedReaderPage> pages = new HashMap<>();
		// The map is keyed by the page's name.
		pages.put(page.name, page);
		// The list later shows this page, so this file name is where the SDK reads saved pages
		// from.
		SavedReaderContentIO.saveToFile(mApp, pages, "savedEditionPages.bodge");
		ReaderManager.saveEdition(stub("e2", "Tuesday"));

		Intent intent = new Intent(mApp, FragmentHolderActivity.class)
				.putExtra("loadThisFragment", Fragment_SavedEditions.class.getName());
		FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		// With no item animator a removed row leaves the list at once, so getChildAt indexes only
		// current rows.
		list.setItemAnimator(null);
		// Lays out the rows so getChildCount and getChildAt see them.
		relayout(list);
		assertEquals(2, list.getChildCount());
		assertEquals("Monday Page 3", ((TextView) list.getChildAt(0).findViewById(R.id.savedContent_title)).getText().toString());
		assertEquals("Tuesday", ((TextView) list.getChildAt(1).findViewById(R.id.savedContent_title)).getText().toString());

		// A long press switches to delete mode; the page's delete button removes it.
		list.getChildAt(0).performLongClick();
		// Laid out again so the row shows delete mode before its buttons are clicked.
		relayout(list);
		View row = list.getChildAt(0);
		row.findViewById(R.id.savedContent_toggleDelete).performClick();
		row.findViewById(R.id.delete_btn).performClick();
		// Deleting the only saved page leaves getSavedPages null, not empty, while the edition
		// stays as the one remaining item.
		assertNull(ReaderManager.getSavedPages());
		assertEquals(1, list.getAdapter().getItemCount());

		// Out of delete mode again, a tap hands the edition back to the reader.
		relayout(list);
		// Row 0 is now the edition, since the page's row is gone.
		list.getChildAt(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		EditionStub opened = shadowOf(activity).getResultIntent().getParcelableExtra("edition");
		assertEquals("e2", opened.mEditionGuid);
		// Deleting the last saved edition through the SDK also gives null rather than an empty
		// list.
		ReaderManager.deleteEdition(activity, opened);
		assertNull(ReaderManager.getSavedEditions());
	}
}
