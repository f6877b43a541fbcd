/*
 * Checks that downloading a publication's editions stores their stubs and tells the listener
 * registered for that publication. The route answers only for pub-1, with e2 listed before e1. The
 * asserts show that the stored order follows the response, that the default edition is the first
 * one, and that each stub gets its name, date and publication guid.
 */
package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import org.junit.Test;

import java.util.ArrayList;

public class EditionsListTest extends ReaderTestBase {

	@Test
	public void theEditionsOfAPublicationFillTheReadersList() throws Exception {
		mServer.route("/reader/editions", q -> "pub-1".equals(q.get("publicationguid"))
				? ("{\"editions\":[" + edition("e2", "pub-1", "Tuesday", "15/12/2026") + "," + edition("e1", "pub-1", "Monday", "14/12/2026") + "]}").getBytes()
				: null);
		final ArrayList<ArrayList<EditionStub>> told = new ArrayList<>();
		// Registered under the publication guid that the download is started for.
		ReaderManager.mEditionsDownloadlisteners.put("pub-1", new Listeners.EditionsDownloadListener() {
			@Override
			public void editionsDownloaded(ArrayList<EditionStub> editions) {
				told.add(editions);
			}

			@Override
			public void editionsFailed() {
			}
		});

		ReaderManager.downloadEditions("pub-1");
		waitFor(() -> !told.isEmpty());

		ArrayList<EditionStub> stubs = ReaderManager.mEditionStubs.get("pub-1");
		assertEquals(2, stubs.size());
		assertEquals("e2", ReaderManager.getDefaultEdition("pub-1").mEditionGuid);
		assertEquals("Monday", stubs.get(1).mName);
		assertEquals("14/12/2026", stubs.get(1).mDate);
		assertEquals("pub-1", stubs.get(1).mPubGuid);
	}
}
