/*
 * Covers edition downloads: the page list, the zip fetched through the system DownloadManager, its
 * unzip into the edition folder and the progress reported on the way. Robolectric's
 * DownloadManager fetches nothing. So the first test finds the queued request, fetches its URL
 * from the test server and writes the bytes to a file set as the destination. It then drives the
 * running and successful states with a content-change notice and a completion broadcast. The other
 * tests check that a failed page list leaves no download in progress and the next edition's zip is
 * fetched, and that the reader menu refuses to download a saved edition again.
 */
package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditionDownloadTest extends ReaderTestBase {

	@Test
	public void anEditionIsDownloadedThroughTheSystemDownloadManagerAndUnzipped() throws Exception {
		// Page list for e1 with three pages, whose PDF addresses name the files in the zip below.
		servePages("e1", 3);
		// The app's zip address: /SDKZipsV2/<app>/<platform>/<pub>/<edition>.zip
		mServer.route("/SDKZipsV2/", q -> {
			// Keeps the last path segment without .zip, e.g. .../pub-1/e1.zip gives e1.
			String eid = q.get("path").replaceAll(".*/([^/]+)\\.zip$", "$1");
			Map<String, byte[]> files = new LinkedHashMap<>();
			for (int i = 1; i <= 3; i++)
				files.put(hash(pdfUrl(eid, i)), ReaderTestServer.pdf(600, 800));
			return ReaderTestServer.zip(files);
		});
		EditionStub stub = new EditionStub();
		stub.mEditionGuid = "e1";
		stub.mPubGuid = "pub-1";
		stub.mName = "Monday";

		final List<Integer> progress = new ArrayList<>();
		final boolean[] finished = new boolean[1];
		ReaderManager.downloadEdition(stub, new Listeners.EditionDownloadListener() {
			public void updateEditionProgress(Integer current) { progress.add(current); }
			public void editionDownloadFinished() { finished[0] = true; }
			public void editionDownloadFailed(DownloaderException ex) { }
			public void editionInQueue() { }
		});

		// The system DownloadManager fetches nothing here: the test plays its part.
		DownloadManager dm = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager host = shadowOf(dm);
		waitFor(() -> host.getRequestCount() == 1);
		// Request ids are not known ahead, so they are scanned up from 0 to the first one holding
		// a request.
		long id = 0;
		while (host.getRequest(id) == null)
			id++;
		DownloadManager.Request request = host.getRequest(id);
		Uri url = shadowOf(request).getUri();
		assertTrue(url.toString().endsWith("/pub-1/e1.zip"));
		byte[] zip;
		try (InputStream in = new URL(url.toString()).openStream()) {
			zip = in.readAllBytes();
		}
		// The fetched bytes go into a cache file that becomes the request's destination, in place
		// of the file the system would write.
		File local = new File(mApp.getCacheDir(), "dm-" + id + ".download");
		Files.write(local.toPath(), zip);
		request.setDestinationUri(Uri.fromFile(local));

		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		// The change notice on this download's row is how the running status is made visible to
		// the reader.
		mApp.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
		// (Robolectric's download rows give no byte counts, so the running download reports 0.)
		waitFor(() -> progress.contains(0));

		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Completion broadcast for this id, after which the finished callback is awaited.
		mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor(() -> finished[0]);

		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		// 0-50 for the download, 50-100 for the unzip, in order.
		for (int i = 1; i < progress.size(); i++)
			assertTrue(progress.get(i) >= progress.get(i - 1));
		assertTrue(progress.stream().anyMatch(p -> p > 50 && p < 100));
		File folder = new File(mApp.getFilesDir(), "pdfs/pub-1/e1");
		for (int i = 1; i <= 3; i++)
			assertTrue(new File(folder, hash(pdfUrl("e1", i))).exists());
		assertTrue(ReaderManager.isDownloadedEdition("e1"));
		// The page list was the first request, for app 1001 and edition e1.
		assertTrue(mServer.mRequests.get(0).startsWith("/reader/pages?app=1001&eid=e1"));
	}

	@Test
	public void aFailedPageListLeavesNoZipBehindForLater() throws Exception {
		// Only e2 gets a page list; the route gives e1 no body, so its download fails.
		mServer.route("/reader/pages", q -> "e2".equals(q.get("eid")) ? "{\"pages\":[]}".getBytes() : null);
		final boolean[] failed = new boolean[1];
		ReaderManager.downloadEdition(stub("e1", "Monday"), new Listeners.EditionDownloadListener() {
			public void updateEditionProgress(Integer current) { }
			public void editionDownloadFinished() { }
			public void editionDownloadFailed(DownloaderException ex) { failed[0] = true; }
			public void editionInQueue() { }
		});
		waitFor(() -> failed[0]);
		assertTrue(!ReaderManager.isDownloadingEdition("e1", "pub-1"));

		// The next edition's zip is the one fetched, not the failed one's.
		ReaderManager.downloadEdition(stub("e2", "Tuesday"), null);
		ShadowDownloadManager host = shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE));
		waitFor(() -> host.getRequestCount() == 1);
		long id = 0;
		while (host.getRequest(id) == null)
			id++;
		// The one queued request is for e2, so the failed e1 left no zip download behind.
		assertTrue(shadowOf(host.getRequest(id)).getUri().toString().endsWith("/e2.zip"));
	}

	@Test
	public void theReaderMenuDoesNotDownloadAnEditionAgain() throws Exception {
		EditionStub edition = stub("e1", "Monday");
		ReaderManager.saveEdition(edition);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		new ReaderHelper(activity, null, null)
				.processMenuClick(new FauxMenuItem(new RoboMenuItem(R.id.action_dledition)), edition);
		assertEquals("This edition is already downloaded", ShadowToast.getTextOfLatestToast());
		assertTrue(!ReaderManager.isDownloadingEdition("e1", "pub-1"));
	}
}
