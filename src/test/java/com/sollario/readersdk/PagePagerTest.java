/*
 * Checks the reader's page pager in portrait and landscape. With five pages, portrait gives five
 * single pages and five thumbnails. A landscape configuration change regroups them into the cover
 * alone plus facing pairs, giving three pager items and three thumbnails. The second test waits
 * for the PDF view at a pager position to open a document and counts its pages: one for the cover
 * and two for the first spread.
 */
package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;
import com.sollario.readersdk.widgets.ThumbnailsView;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pdftron.pdf.PDFViewCtrl;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PagePagerTest extends ReaderTestBase {

	@Test
	public void pagesShowSingleInPortraitAndAsSpreadsInLandscapeWithThumbnails() throws Exception {
		ActivityController<FragmentHolderActivity> controller = openReader(stub("e1", "Monday"), 5);
		FragmentHolderActivity activity = controller.get();
		// Held in an array so the lambda below can use it.
		final Fragment_Infinity_Reader[] reader = { reader(controller) };
		assertEquals(5, reader[0].pageAdapter.getCount());
		// Takes a zero-based position and gives its page label, so position 2 is page 3.
		assertEquals("3", reader[0].getPageNumber(2));
		// The thumbnail list is the ThumbnailsView's second child.
		RecyclerView thumbs = (RecyclerView) ((ThumbnailsView) activity.findViewById(R.id.readerFragment_thumbnailsContainer)).getChildAt(1);
		assertEquals(5, thumbs.getAdapter().getItemCount());

		// Landscape qualifiers plus a configuration change together stand in for rotating the
		// device.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		waitFor(() -> reader[0].pageAdapter.getCount() == 3);

		// The cover alone, then facing pages: 1 | 2 & 3 | 4 & 5.
		assertEquals(1, reader[0].pageAdapter.pageGroups.get(0).size());
		assertEquals(2, reader[0].pageAdapter.pageGroups.get(1).size());
		assertEquals("2 & 3", reader[0].getPageNumber(1));
		assertEquals("4 & 5", reader[0].getPageNumber(2));
		assertEquals(3, thumbs.getAdapter().getItemCount());
	}

	@Test
	public void theShownPageAndSpreadOpenTheirPdfs() throws Exception {
		ActivityController<FragmentHolderActivity> controller = openReader(stub("e1", "Monday"), 5);
		// Shared by both shownPages calls below.
		Set<Long> served = new HashSet<>();
		assertEquals(1, shownPages(controller, 0, served));

		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		waitFor(() -> reader(controller).pageAdapter.getCount() == 3);
		reader(controller).jumpToPage(0, 1);
		// Pages 2 and 3 are downloaded and merged into one two-page document.
		assertEquals(2, shownPages(controller, 1, served));
	}

	/** The page count of the document the page view at this pager position opens. */
	private int shownPages(ActivityController<FragmentHolderActivity> controller, int position, Set<Long> served) throws Exception {
		// Polls for up to 10 seconds, serving pending system downloads and advancing the main
		// looper 100 ms each round.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			serveSystemDownloads(served);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Fragment page : reader(controller).getChildFragmentManager().getFragments()) {
				// The page fragment must be at this position and in the right mode: single at
				// position 0, double at any later position, as in landscape.
				if (page instanceof Fragment_InfinityVerticalPage && ((Fragment_InfinityVerticalPage) page).horizontalPosition == position
						&& ((Fragment_InfinityVerticalPage) page).isDoublePaged == (position > 0) && page.getView() != null) {
					PDFViewCtrl view = page.getView().findViewById(R.id.pdfPage_pdfView);
					if (view.getDoc() != null)
						return view.getDoc().getPageCount();
				}
			}
			Thread.sleep(10);
		}
		// -1 when no document opened before the deadline, which fails the count checks.
		return -1;
	}
}
