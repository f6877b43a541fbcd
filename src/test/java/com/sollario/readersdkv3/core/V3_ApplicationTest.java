/*
 * Checks that V3_Application fetches the editions feed for its first configured publication and
 * lists the parsed editions. A V3TestHost route at the feed URL's path records the request query
 * and answers with a two-edition publication. The test then calls redownloadEditions and polls the
 * main looper until publications fills. It ends by checking the query, the publication guid, the
 * edition count, the latest edition, a page count and a lookup of an unknown guid.
 */
package com.sollario.readersdkv3.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.V3TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = V3_Application.class)
public class V3_ApplicationTest {

	private V3TestHost mServer;
	/**
	 * volatile because the route handler writes it on the server's thread while the test thread
	 * reads it.
	 */
	private volatile String mQuery;

	@After
	public void tearDown() {
		// Null when the test failed before the host was built.
		if (mServer != null) mServer.stop();
	}

	@Test
	public void editionsOfTheSettingsPublicationAreFetchedAndListed() throws Exception {
		V3_Application application = (V3_Application) RuntimeEnvironment.getApplication();
		Uri feed = Uri.parse(application.getString(R.string.v3_urls_editions));
		mServer = new V3TestHost();
		mServer.route(feed.getPath(), exchange -> {
			mQuery = exchange.getRequestURI().getQuery();
			byte[] body = ("<publication name=\"Daily\"><edition guid=\"e-2\" name=\"Tuesday\" pages=\"24\"/>"
					+ "<edition guid=\"e-1\" name=\"Monday\" pages=\"20\"/></publication>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});

		application.redownloadEditions();
		// Polls for at most 10 s, idling the main looper each round so callbacks posted there can
		// run; on timeout the asserts below fail instead of the test hanging.
		long deadline = System.currentTimeMillis() + 10000;
		while (application.publications.isEmpty() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}

		String guid = application.getResources().getStringArray(R.array.v3_publications)[0];
		// The query must match exactly, parameter order included, with the guid taken from the
		// first entry of R.array.v3_publications.
		assertEquals("includepubname=true&publicationguid=" + guid, mQuery);
		assertEquals(guid, application.publications.get(0).guid);
		assertEquals(2, application.getEditions().size());
		// e-2 is listed first in the feed, so this expects the first edition to be the latest.
		assertEquals("e-2", application.getLatestEdition().editionguid);
		assertEquals(20, application.getEdition("e-1").pageCount);
		assertNull(application.getEdition("e-9"));
	}
}
