/*
 * Checks both share actions of the reader menu on a four-page edition opened at its third page:
 * page share and edition share each start a chooser whose wrapped ACTION_SEND intent carries text
 * made of publication name, edition name, the page number for a page share, and a link built from
 * the edition guid.
 */
package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class ShareTest extends ReaderTestBase {

	@Test
	public void theReaderMenuSharesThePageShownAndTheWholeEdition() throws Exception {
		EditionStub edition = stub("e1", "Monday");
		ActivityController<FragmentHolderActivity> controller = openReader(edition, 4);
		Fragment_Infinity_Reader reader = reader(controller);
		reader.jumpToPage(0, 2);
		waitFor(() -> reader.mHorizontalPageNumber == 2);

		reader.mReaderHelper.processMenuClick(new FauxMenuItem(new RoboMenuItem(R.id.action_sharePage)), edition);
		// The share intent sits in the chooser's EXTRA_INTENT; getNextStartedActivity consumes the
		// started intent, so the next call sees the edition share.
		Intent page = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, page.getAction());
		// Page 3 is index 2 plus one, and Daily is the pubName set by stub.
		assertEquals("Daily Monday Page 3 - Read it in the e-edition: https://edition.reader.example/launch.aspx?eid=e1&pnum=3",
				page.getStringExtra(Intent.EXTRA_TEXT));

		reader.mReaderHelper.processMenuClick(new FauxMenuItem(new RoboMenuItem(R.id.action_shareEdition)), edition);
		Intent whole = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Daily Monday - Read it in the e-edition: https://edition.reader.example/launch.aspx?eid=e1",
				whole.getStringExtra(Intent.EXTRA_TEXT));
	}
}
