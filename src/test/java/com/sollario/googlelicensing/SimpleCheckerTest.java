/*
 * Robolectric test that runs a licence check and waits for its listener. It then releases the
 * checker and checks which single callback fired, with its response code, its user id and the
 * checker's later access answer.
 */
package com.sollario.googlelicensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.vending.licensing.Policy;
import com.sollario.subscriptionservice.subscription.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence check: the licence server refuses, and the check says so; it never allows access.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleCheckerTest {

	@Test
	public void refusedLicenceIsReportedAsFailed() throws Exception {
		// Arrays and a list let the anonymous listener record its results, since it can only
		// capture final locals.
		final List<String> answers = new ArrayList<>();
		final int[] code = {0};
		// Starts as "unset", so a null after the check shows that failed() was called with a null
		// user id.
		final String[] user = {"unset"};
		SimpleChecker checker = new SimpleChecker(RuntimeEnvironment.getApplication(), "YOUR_GOOGLE_PLAY_PUBLIC_KEY");
		checker.doCheck(new Listeners.LicenceListener() {
			public void success(int responseCode, String userID) { answers.add("success"); }
			public void failed(int responseCode, String userID) { answers.add("failed"); code[0] = responseCode; user[0] = userID; }
			public void developerError(int responseCode, String userID) { answers.add("developerError"); }
		});

		// Waits for any callback; the checker is released with onDestroy only once an answer has
		// come.
		TestServer.await(() -> !answers.isEmpty());
		checker.onDestroy();

		// Exactly one callback fires, and it is failed(), not success() or developerError().
		assertEquals(1, answers.size());
		assertEquals("failed", answers.get(0));
		assertEquals(Policy.NOT_LICENSED, code[0]);
		assertNull(user[0]);
		// After the refusal, allowAccess() reports false.
		assertEquals(false, checker.allowAccess());
	}
}
