/*
 * Runs the base layer's sections feed and styles through MustacheApplication, checking its
 * sections handler and style handler. BaseTestServer answers the feed paths, and the test swaps
 * routes between steps. A listener records each callback as a string, e.g. "complete2" for two
 * sections, which waitFor polls for. The sections test builds on state from its own earlier steps.
 */
package com.sollario.infinitypro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.sollario.infinitypro.BaseTestServer;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.object.AppConfig_Root;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The base layer's sections feed and styles as the app runs them: through MustacheApplication,
 * its MixedSectionsHandler and MixedStyleHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class BaseLayerThroughTheAppTest {

	private BaseTestServer mServer;
	private MustacheApplication mApp;
	private final List<String> mEvents = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		mServer = new BaseTestServer();
		mApp = (MustacheApplication) RuntimeEnvironment.getApplication();
		// A fresh config root, so values left by the running app don't affect these tests.
		mApp.mAppConfigRoot = new AppConfig_Root();
		// Adds to the handler's listener list, and the events are recorded in order of arrival.
		mApp.mSectionsHandler.mSectionsListeners.add(new Listeners.Listener_Sections() {
			public void downloadComplete(ArrayList<Section> sections, boolean autoUpdate) { mEvents.add("complete" + sections.size()); }
			public void downloadFailed() { mEvents.add("failed"); }
			public void noUpdate() { mEvents.add("noUpdate"); }
			public void updateAvailable() { mEvents.add("updateAvailable"); }
		});
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Like BaseTestCase's waitFor, but with no final looper idle before the check.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	@Test
	public void theAppsSectionsHandlerDownloadsChecksAndPassesOnUpdates() throws Exception {
		assertTrue(mApp.mSectionsHandler instanceof MixedSectionsHandler);
		// Two sections with one and two articles, so the handler should report 2 sections and keep
		// 3 articles in total, mapped by section name.
		mServer.route("/feeds/sections", 200, "{\"Last_Updated\":\"t1\",\"Data\":[{\"SectionID\":1,\"Name\":\"News\",\"Articles\":[{\"MongoID\":\"a1\",\"Headline\":\"First\"}]},"
				+ "{\"SectionID\":2,\"Name\":\"Sport\",\"Articles\":[{\"MongoID\":\"b1\",\"Headline\":\"Goal\"},{\"MongoID\":\"b2\",\"Headline\":\"Win\"}]}]}");
		mApp.downloadSections(false);
		waitFor(() -> mEvents.contains("complete2"));
		MixedSectionsHandler handler = (MixedSectionsHandler) mApp.mSectionsHandler;
		assertEquals(3, handler.mArticles.size());
		assertTrue(handler.mMappedSections.containsKey("Sport"));

		// The lastupdated feed returns the same "t1" as the sections just loaded, so a check for
		// updates reports noUpdate.
		mServer.route("/feeds/lastupdated", 200, "{\"Last_Updated\":\"t1\"}");
		mApp.downloadSections(true);
		waitFor(() -> mEvents.contains("noUpdate"));

		// Calling the handler's own listener checks that it passes the event on to the registered
		// listeners.
		mApp.mSectionsHandler.mSectionsListener.updateAvailable();
		assertTrue(mEvents.contains("updateAvailable"));

		mServer.route("/feeds/sections", 500, "{}");
		// With a 500 from the feed and the sections file removed, the download has to end in
		// downloadFailed.
		new java.io.File(mApp.getFilesDir(), "feeds/sections.json").delete();
		mApp.downloadSections(false);
		waitFor(() -> mEvents.contains("failed"));
	}

	@Test
	public void theAppsStyleHandlerTakesTheConfigsStyles() {
		AppConfig_Styles styles = new AppConfig_Styles();
		styles.mHeaderBg = Color.BLUE;
		styles.mHeaderFore = Color.WHITE;
		styles.mAppForeColor = Color.DKGRAY;
		// The styles are set through the mixed style handler, and the reads go through
		// mStyleHandler, so both must point at the same styles.
		mApp.getMixedStyleHandler().setStyles(styles);
		assertEquals(Color.WHITE, mApp.mStyleHandler.getHeaderForegroundColour());
		assertEquals(Color.BLUE, mApp.mStyleHandler.getHeaderBackgroundColour());
		// Once styles are set, the app's tint follows the header's foreground.
		assertEquals(Color.WHITE, mApp.mStyleHandler.getTintColour());
	}
}
