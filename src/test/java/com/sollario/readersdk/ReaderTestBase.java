/*
 * Gives each reader test a fresh local content host and a reader SDK started on the Robolectric
 * application, plus helpers that build feed JSON, serve page lists and PDFs, run the main looper
 * until a condition holds, and open the reader fragment in its holder activity. The server is
 * created before ReaderManager.init, so its proxy selector is already in place when the SDK
 * starts, and it is stopped after each test, which also puts the earlier selector back. Subclasses
 * mostly call openReader, which serves the pages and then polls reader(controller) until the page
 * adapter has pages.
 */
package com.sollario.readersdk;

import static org.junit.Assert.assertTrue;

import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.images.ImageHandler;
import com.sollario.readersdk.components.Hasher;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.core.V3_Application;

import android.content.Intent;
import android.os.Parcelable;

import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the reader as the app does (ReaderManager.init on the v3 application) against a fresh
 * test content host, for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V3_Application.class)
public abstract class ReaderTestBase {

	/**
	 * Created anew before each test with no routes, so a test serves only the paths it sets up
	 * itself.
	 */
	protected ReaderTestServer mServer;
	protected V3_Application mApp;

	@Before
	public void startReader() throws Exception {
		mServer = new ReaderTestServer();
		// Clears the request queue singleton's static field by reflection, so a queue left by an
		// earlier test is not reused in this one.
		Field instance = RequestQueueSingleton.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// A null target is how Field.set writes a static field.
		instance.set(null, null);
		mApp = (V3_Application) RuntimeEnvironment.getApplication();
		// Static flags outlive a single test in this JVM, so one left true by an earlier test is
		// reset here.
		ReaderManager.mIsDownloadingZip = false;
		ReaderManager.init(mApp);
		ImageHandler.getInstance().init(mApp);
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/**
	 * Computes the same key the SDK's Hasher derives from a URL, so a test can compare against
	 * what the SDK would compute.
	 */
	protected static String hash(String url) {
		return new Hasher().hash(url);
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 10 seconds of wall-clock time and idles the main looper every 10 ms, so
		// callbacks posted to the main thread can run between checks.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// One more idle runs work queued by the step that made the condition true; the assert then
		// fails with "timed out" if the deadline came first.
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The editions feed entry of one edition. */
	protected static String edition(String guid, String pubGuid, String name, String date) {
		// Built by plain concatenation with no escaping, so the arguments must hold no quotes or
		// backslashes; pubName is always Daily and pageCount always the string 4.
		return "{\"guid\":\"" + guid + "\",\"pubGuid\":\"" + pubGuid + "\",\"name\":\"" + name + "\",\"pubName\":\"Daily\",\"date\":\"" + date + "\",\"pageCount\":\"4\"}";
	}

	/** The page list of an edition of n pages, each with its own PDF on the host. */
	protected void servePages(String eGuid, int n) {
		StringBuilder pages = new StringBuilder();
		// Page numbers run 1 to n, a comma goes before every entry but the first, and each pdfUrl
		// is the one pdfUrl(eGuid, i) returns, so tests can compare saved pages with it.
		for (int i = 1; i <= n; i++) {
			if (i > 1)
				pages.append(',');
			pages.append("{\"pageNum\":\"").append(i).append("\",\"pdfUrl\":\"").append(pdfUrl(eGuid, i))
					.append("\",\"preview\":\"").append(ReaderTestServer.HOST).append("/reader/thumb?eid=").append(eGuid).append("&pnum=").append(i)
					.append("\",\"pageIdentifier\":\"p").append(i).append("\",\"section\":\"News\"}");
		}
		// For n = 2 the body is {"pageCount":2,"pages":[{page 1},{page 2}]}; a second call
		// replaces the earlier body for this path.
		mServer.route("/reader/pages", "{\"pageCount\":" + n + ",\"pages\":[" + pages + "]}");
		// Every PDF request gets the same blank 600 by 800 page whatever its eid and pnum; the
		// thumb path has no route, so previews get 404.
		mServer.route("/reader/pdf", q -> ReaderTestServer.pdf(600, 800));
	}

	/** Lays a list out again as a frame would after its data changed. */
	protected static void relayout(android.view.View list) {
		// Idles first so adapter changes posted to the main looper reach the list before it is
		// measured.
		ShadowLooper.idleMainLooper();
		// A fixed 480 by 1600 EXACTLY measure and layout makes the list lay out rows, so
		// getChildCount and getChildAt see them.
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
	}

	/**
	 * Plays the system DownloadManager's part for every request not yet answered: fetches the URL,
	 * gives the row its file and sends the completion broadcast.
	 */
	protected void serveSystemDownloads(java.util.Set<Long> served) throws Exception {
		android.app.DownloadManager dm = (android.app.DownloadManager) mApp.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		org.robolectric.shadows.ShadowDownloadManager host = org.robolectric.Shadows.shadowOf(dm);
		// Checks request ids 0 to 199; ids with no request and ids already in served are skipped,
		// so a later call with the same set answers only new requests. The caller owns served and
		// must pass the same set each time.
		for (long id = 0; id < 200; id++) {
			android.app.DownloadManager.Request request = host.getRequest(id);
			if (request == null || !served.add(id))
				continue;
			java.io.File local = new java.io.File(mApp.getCacheDir(), "dm-" + id + ".download");
			// URL.openStream uses the default proxy selector, so a URL on the test host reaches
			// the test server.
			try (java.io.InputStream in = new java.net.URL(org.robolectric.Shadows.shadowOf(request).getUri().toString()).openStream()) {
				java.nio.file.Files.write(local.toPath(), in.readAllBytes());
			}
			// The file and the success status are set before the broadcast, so a receiver that
			// reads the row on ACTION_DOWNLOAD_COMPLETE finds both.
			request.setDestinationUri(android.net.Uri.fromFile(local));
			org.robolectric.Shadows.shadowOf(request).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
			mApp.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
	}

	protected static EditionStub stub(String guid, String name) {
		// Only guid, publication guid pub-1, publication name Daily and name are set; Daily
		// matches the pubName that edition() writes.
		EditionStub edition = new EditionStub();
		edition.mEditionGuid = guid;
		edition.mPubGuid = "pub-1";
		edition.mPubName = "Daily";
		edition.mName = name;
		return edition;
	}

	/** Opens the reader on the edition (its n pages served) in the SDK's holder activity. */
	protected ActivityController<FragmentHolderActivity> openReader(EditionStub edition, int pages) throws InterruptedException {
		servePages(edition.mEditionGuid, pages);
		// The extras carry the container fragment's class name under loadThisFragment and the
		// edition as a Parcelable under edition.
		Intent intent = new Intent(mApp, FragmentHolderActivity.class)
				.putExtra("loadThisFragment", Fragment_ReaderContainer.class.getName())
				.putExtra("edition", (Parcelable) edition);
		// setup drives the activity through create, start, postCreate, resume and visible.
		ActivityController<FragmentHolderActivity> controller = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup();
		// reader(controller) is looked up anew on each poll, since the fragment may not be
		// attached yet; the wait ends once its page adapter holds at least one page.
		waitFor(() -> reader(controller) != null && reader(controller).pageAdapter != null && reader(controller).pageAdapter.getCount() > 0);
		return controller;
	}

	protected static Fragment_Infinity_Reader reader(ActivityController<FragmentHolderActivity> controller) {
		// Null until a fragment sits in that container; the cast throws if a fragment of another
		// type is there.
		return (Fragment_Infinity_Reader) controller.get().getSupportFragmentManager().findFragmentById(R.id.view_readerView_readerFragment);
	}

	protected static String pdfUrl(String eGuid, int page) {
		// Must stay the same as the pdfUrl written in servePages, since tests compare saved URLs
		// with it.
		return ReaderTestServer.HOST + "/reader/pdf?eid=" + eGuid + "&pnum=" + page;
	}
}
