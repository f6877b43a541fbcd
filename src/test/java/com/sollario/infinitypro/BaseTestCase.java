/*
 * Shared setup for base-layer tests: each test gets the InfinityProApplication instance and a new
 * BaseTestServer, which is stopped afterwards so the default proxy selector is restored.
 */
package com.sollario.infinitypro;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs a test in the base layer's application with a fresh test host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfinityProApplication.class)
public abstract class BaseTestCase {

	protected BaseTestServer mServer;
	protected InfinityProApplication mApp;

	@Before
	public void startHost() throws Exception {
		mServer = new BaseTestServer();
		mApp = (InfinityProApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopHost() {
		mServer.stop();
	}

	/**
	 * Polls the condition for up to 10 s, idling the main looper between checks; a final idle runs
	 * anything the last step posted, and the assertion turns a timeout into a test failure.
	 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}
}
