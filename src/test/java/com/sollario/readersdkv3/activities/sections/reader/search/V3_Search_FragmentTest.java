/*
 * Tests the search fragment against a local host answering the path of the search URL the fragment
 * reads from resources. The first test runs an edition search that finds nothing, switches to
 * archive search and checks that only the hit whose edition is among the application's
 * publications is listed, then checks that a query starting with fail gets a 500 and a failure
 * toast. The second checks the query sent, the hits listed, a row's title, and that tapping a hit
 * ends the activity with its page number and edition guid. Each test makes its own host, which
 * tearDown stops.
 */
package com.sollario.readersdkv3.activities.sections.reader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.V3TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = V3_Application.class)
public class V3_Search_FragmentTest {

	private V3TestHost mServer;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile; holds
	 * the latest raw query.
	 */
	private volatile String mQuery;

	@After
	public void tearDown() {
		// The host is made inside each test, so it is null if a test failed before that.
		if (mServer != null) mServer.stop();
	}

	private V3_Search_Fragment start(String query) {
		// A plain FragmentActivity hosts the fragment, and commitNow attaches it at once so
		// getView is ready on return.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		V3_Search_Fragment fragment = new V3_Search_Fragment();
		Bundle args = new Bundle();
		args.putString("query", query);
		args.putString("eGuid", "ed-1");
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/**
	 * Unlike the base class's waitFor this does not assert, so each test checks the outcome itself
	 * afterwards.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void archiveSearchAfterAnEmptyOneKeepsHitsOfKnownEditionsAndAFailedFeedShowsTheFailure() throws Exception {
		// The route is keyed on this URL's path; V3TestHost's proxy selector brings requests for
		// the configured host to the local server.
		Uri search = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.v3_urls_search));
		mServer = new V3TestHost();
		mServer.route(search.getPath(), exchange -> {
			mQuery = exchange.getRequestURI().getRawQuery();
			// the edition search finds nothing; the archive search finds two hits
			byte[] body = (mQuery.startsWith("q=fail") ? "" : mQuery.contains("&t=e&") ? "{\"count\":0,\"results\":[]}"
					: "{\"count\":2,\"results\":[{\"eid\":\"ed-9\",\"pnum\":1},{\"eid\":\"ed-2\",\"pnum\":5}]}").getBytes(StandardCharsets.UTF_8);
			// A query starting with fail gets 500 and no body, for which -1 tells HttpServer there
			// is none.
			exchange.sendResponseHeaders(mQuery.startsWith("q=fail") ? 500 : 200, body.length == 0 ? -1 : body.length);
			if (body.length > 0) exchange.getResponseBody().write(body);
			exchange.close();
		});
		V3_Application application = (V3_Application) RuntimeEnvironment.getApplication();
		com.sollario.readersdkv3.xml.editions.PS_Publication publication = new com.sollario.readersdkv3.xml.editions.PS_Publication();
		com.sollario.readersdkv3.xml.editions.PS_Edition known = new com.sollario.readersdkv3.xml.editions.PS_Edition();
		known.editionguid = "ed-2";
		publication.editions.add(known);
		// ed-2 becomes a known edition, so the archive hit for ed-9, which no publication holds,
		// should be left out.
		application.publications.add(publication);

		final V3_Search_Fragment fragment = start("plans");
		ViewFlipper results = fragment.getView().findViewById(R.id.search_vf);
		// Child 1 shows after the edition search finds nothing, and after a failed search too;
		// child 2 shows once hits are listed.
		waitFor(() -> results.getDisplayedChild() == 1);
		((android.widget.RadioButton) fragment.getView().findViewById(R.id.archive_rb)).setChecked(true);
		// Waits for the t=p query the archive button sends and a list of one item, ed-9 having
		// been dropped.
		waitFor(() -> mQuery.contains("&t=p&") && fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 1);
		assertEquals(2, results.getDisplayedChild());
		assertEquals("ed-2", ((V3_SearchAdapter) fragment.getListAdapter()).getItem(0).eid);

		final V3_Search_Fragment failing = start("fail");
		ViewFlipper flipper = failing.getView().findViewById(R.id.search_vf);
		waitFor(() -> flipper.getDisplayedChild() == 1);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reader_search_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchListsTheFeedsHitsAndATapHandsBackPageAndEdition() throws Exception {
		// The search host is the setting the fragment reads; the stand-in feed listens there.
		Uri search = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.v3_urls_search));
		mServer = new V3TestHost();
		mServer.route(search.getPath(), exchange -> {
			mQuery = exchange.getRequestURI().getRawQuery();
			byte[] body = ("{\"count\":2,\"results\":[{\"eid\":\"ed-1\",\"pnum\":4,\"name\":\"Morning\",\"text\":\"budget plans\"},"
					+ "{\"eid\":\"ed-2\",\"pnum\":9,\"name\":\"Evening\",\"text\":\"more plans\"}]}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		V3_Search_Fragment fragment = new V3_Search_Fragment();
		Bundle args = new Bundle();
		// Three spaces between the words; the query sent must collapse them to one, encoded as +.
		args.putString("query", "budget   plans");
		args.putString("eGuid", "ed-1");
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		ListView list = fragment.getView().findViewById(android.R.id.list);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter() == null && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}

		// mQuery is the failure message so a mismatch shows what was sent; only the start is
		// checked, the edition search with the eGuid from the arguments.
		assertTrue(mQuery, mQuery.startsWith("q=budget+plans&eid=ed-1&t=e&"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, ((ViewFlipper) fragment.getView().findViewById(R.id.search_vf)).getDisplayedChild());
		// A null convert view makes the adapter build a fresh row for position 1.
		TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.v3_search_item_title);
		// The title is Page, the hit's pnum, then its name.
		assertEquals("Page 9 - Evening", title.getText().toString());

		// Calls the list's item click listener for position 1, the ed-2 hit with pnum 9.
		list.performItemClick(null, 1, 1);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result carries the hit's pnum as position, not the list index.
		assertEquals(9, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
		assertEquals("ed-2", shadowOf(activity).getResultIntent().getStringExtra("eGuid"));
		assertTrue(activity.isFinishing());
	}
}
