/*
 * Checks that an article link in the reader opens a pager over all of the edition's article
 * popovers. Routes serve three popovers for edition e1, with a2 and a3 on page 2, and one JSON
 * article per id. The test passes a link tap to ReaderHelper's URI handler and starts the activity
 * it requested. It then checks the pager position and counter, waits for the article body in the
 * web view, and presses back to check the result handed to the reader.
 */
package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_PopoverItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class ArticlePopoverTest extends ReaderTestBase {

	@Test
	public void anArticleLinkOpensItsPopoverAmongTheEditionsArticles() throws Exception {
		// Any eid other than e1 gets an empty body.
		mServer.route("/reader/popovers", q -> ("e1".equals(q.get("eid")) ? "{\"popovers\":["
				+ "{\"url\":\"" + ReaderTestServer.HOST + "/reader/popover?id=a1\",\"page\":1},"
				+ "{\"url\":\"" + ReaderTestServer.HOST + "/reader/popover?id=a2\",\"page\":2},"
				+ "{\"url\":\"" + ReaderTestServer.HOST + "/reader/popover?id=a3\",\"page\":2}]}" : "").getBytes());
		mServer.route("/reader/popover", q -> ("{\"headline\":\"Story " + q.get("id") + "\",\"body\":\"<p>Body of " + q.get("id")
				+ "</p>\",\"shareLink\":\"http://127.0.0.1:8765/share/" + q.get("id") + "\"}").getBytes());

		// A tap on a page link carrying the article's tracking id.
		FragmentActivity readerActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The tracking value mo_a2 names the second popover, which the pager is expected to open
		// at index 1.
		new ReaderHelper(readerActivity, null, null).getUriClickHandler().handleUri(stub("e1", "Monday"), 1, "{\"tracking\":\"mo_a2\"}", null);
		// The handler only starts an activity, so the test builds FragmentHolderActivity from the
		// started intent itself.
		Intent started = shadowOf(readerActivity).getNextStartedActivity();
		FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, started).setup().get();

		ViewPager pager = activity.findViewById(R.id.reader_popover_viewPager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 / 3", ((TextView) activity.findViewById(R.id.reader_popover_countText)).getText().toString());

		final WebView[] shown = new WebView[1];
		// Polls the child fragments of the first fragment for the popover page at index 1 until
		// its web view has loaded the a2 body.
		waitFor(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments())
				if (f instanceof Fragment_PopoverItem && ((Fragment_PopoverItem) f).pageNumber == 1 && f.getView() != null)
					shown[0] = f.getView().findViewById(R.id.reader_webview);
			// shown stays null until that page's view exists.
			ShadowWebView.LoadDataWithBaseURL data = shown[0] == null ? null : shadowOf(shown[0]).getLastLoadDataWithBaseURL();
			return data != null && data.data.contains("Body of a2");
		});

		// Back hands the article's page to the reader.
		activity.onBackPressed();
		assertEquals(com.sollario.readersdk.components.ReaderConsts.Requests.REQUEST_INTERNAL_URI, shadowOf(activity).getResultCode());
		// parentPage is the page of the popover on screen, 2 for a2.
		assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("parentPage"));
		assertTrue(activity.isFinishing());
	}
}
