/*
 * Runs the full app start against a fresh copy of the content and checks its tracking setup from
 * end to end. After launch to the main activity, all the configured tracking systems must report
 * ready. The test then advances the main looper's clock and waits for each provider's expected
 * request to appear in the local server's request log. tearDown stops the start so that no server
 * or app state carries over to later tests.
 */
package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.spring.SpringMobileHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MixedTrackingHelperTest
{
	/**
	 * Set only once the test has built the start, so tearDown can skip the stop when setup failed
	 * earlier.
	 */
	AppStart mStart;

	@After
	public void tearDown()
	{
		if(mStart != null)
			mStart.stop();
	}

	/** From the start, with the config's providers on: each reports ready, and the first section front reaches each one's endpoint. */
	@Test
	public void theStartReadiesEveryTrackerAndTheSectionFrontReachesEachProvider() throws Exception
	{
		// The Spring helper is kept for the app's lifetime; each test makes a new app.
		java.lang.reflect.Field spring = SpringMobileHelper.class.getDeclaredField("mInstance");
		spring.setAccessible(true);
		// A static field set to null through reflection. The next use of SpringMobileHelper then
		// creates a new instance for this app.
		spring.set(null, null);
		// Runs from a copy in a new temporary directory, so the shared content is never written
		// to.
		mStart = new AppStart(AppStart.copyOfContent(Files.createTempDirectory("content").toFile()));
		assertNotNull("the start reached no main screen", mStart.launch(MixedMainActivity.class, 60_000));
		MustacheApplication app = (MustacheApplication) RuntimeEnvironment.getApplication();
		// The config used by this test enables 9 tracking systems, and each must count itself
		// ready.
		assertEquals(9, app.mTrackingHelper.mTrackingSystems.size());
		assertEquals(app.mTrackingHelper.mTrackingSystems.size(), app.mTrackingHelper.mReadyCount);

		// Each entry is matched as a substring of a logged request. The last one matches a POST to
		// the GA collect path of any kind.
		String[] hits = {"/spring/j0?site=sollario&app=mustachetest&fg=1&ac=Section%2FView%2FNews",
				"/facebook/activities?app_id=1000001&_eventName=SectionFront&action=View&eventType=PageView&category=Section&content=News",
				"/hit.xiti?s=123456&p=SectionFront&stc=%7B%22title%22%3A%22News%22%7D",
				"/firebase/collect?en=SectionFront&screen=Section%20News",
				"/netmetrix/cgi-bin/ivw/CP/sollario/sectionfront/all;", "POST /ga/collect"};
		for(String hit : hits)
		{
			// GA posts its hits each dispatch period (20 s).
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
			// The assertion message lists every request recorded so far, so a missing hit can be
			// compared with what was sent.
			assertTrue(hit + " in " + mStart.mServer.mRequests, AppStart.waitFor(() -> mStart.mServer.mRequests.stream().anyMatch(r -> r.contains(hit)), 10_000));
		}
	}
}
