/*
 * Runs the OAuth code-for-token exchange against a local TestServer whose /token route returns an
 * access token only for "good-code" and an invalid_grant error for any other code. The handler's
 * endpoint, client id and redirect scheme fields are overwritten to point at that server before
 * any call is made. Results come back through the external login listener and are waited for with
 * TestServer.await. Login state is then read through a fresh SubscriptionService for "Oauth", so
 * the check sees what the handler stored rather than its own fields.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sollario.subscriptionservice.subscription.TestServer;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService.LOGIN_FAILURE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The OAuth login: the redirect's code exchanged for a token at a test token endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class OauthHandlerTest {

	@Test
	public void codeIsExchangedForAStoredLoginOrRefused() throws Exception {
		TestServer server = new TestServer(Collections.singletonMap("/token", request ->
				"good-code".equals(request.params.get("code"))
						? "{\"access_token\":\"at-1\",\"expires_in\":3600}"
						: "{\"error\":\"invalid_grant\",\"error_description\":\"Code expired\"}"));
		try {
			Context context = RuntimeEnvironment.getApplication();
			OauthHandler handler = new OauthHandler(context);
			handler.mTokenUrl = server.url("/token");
			handler.mAuthorizeUrl = server.url("/authorize");
			handler.mClientId = "client-1";
			handler.mRedirectScheme = "myapp";
			// The redirect URI is the scheme followed by "://oauth", percent-encoded in the query,
			// so "myapp" gives myapp%3A%2F%2Foauth.
			assertEquals(server.url("/authorize") + "?response_type=code&client_id=client-1&redirect_uri=myapp%3A%2F%2Foauth", handler.getAuthorizeUrl());

			final List<String> answers = new ArrayList<>();
			// Each outcome is recorded as a string in arrival order, so the count can be awaited
			// and each answer checked by index.
			handler.mExternalListener = new Listeners.Listener_SubscriptionLogin() {
				public void successful() { answers.add("ok"); }
				public void failed(LOGIN_FAILURE failure, String message) { answers.add(failure + ": " + message); }
			};

			handler.getAccessToken("old-code");
			assertTrue(TestServer.await(() -> answers.size() == 1));
			// The token endpoint's error_description becomes the message, and an invalid_grant
			// refusal is reported as FAILED_BAD_USERPASS.
			assertEquals("FAILED_BAD_USERPASS: Code expired", answers.get(0));
			// A refused code must leave no stored login behind.
			assertFalse(new SubscriptionService(context, "Oauth", null).isLoggedIn);

			handler.getAccessToken("good-code");
			assertTrue(TestServer.await(() -> answers.size() == 2));
			assertEquals("ok", answers.get(1));
			// The server keeps every request to /token, so index 1 is the second exchange, the one
			// with the good code.
			TestServer.Request sent = server.requestsTo("/token").get(1);
			assertEquals("authorization_code", sent.params.get("grant_type"));
			assertEquals("myapp://oauth", sent.params.get("redirect_uri"));
			SubscriptionService oauth = new SubscriptionService(context, "Oauth", null);
			assertTrue(oauth.isLoggedIn);
			// expires_in of 3600 seconds means the token just stored counts as not yet expired.
			assertFalse(oauth.hasAccessExpired());
		} finally {
			server.stop();
		}
	}
}
