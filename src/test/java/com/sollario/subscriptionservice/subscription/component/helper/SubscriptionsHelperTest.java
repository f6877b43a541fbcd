/*
 * Tests SubscriptionsHelper against a TestServer that plays the login, logout and PianoSDK access
 * endpoints. setUp starts the server and builds a context whose login, logout and access URL
 * resources point at it. Most tests get a helper from helper(), which loads a config with a
 * SollaRio module and a Payments module, then log in, verify, log out or check access. The login
 * handler picks its answer by user and password, and one lapsing user reports an ended
 * subscription on every login after the first, which drives the expiry test.
 */
package com.sollario.subscriptionservice.subscription.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sollario.mustachetest.R;
import com.sollario.subscriptionservice.subscription.TestServer;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_InAppPurchase;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService.LOGIN_FAILURE;
import com.sollario.subscriptionservice.subscription.service.thirdparty.pianosdk.PianoSdkService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Logins against a test login server and the access checks on them, as the config's modules say.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsHelperTest {

	/** A login listener that keeps what it heard. */
	static class LoginResult implements Listeners.Listener_SubscriptionLogin {
		/**
		 * volatile, so answers written on another thread are seen by the polling loop in await.
		 */
		volatile boolean done;
		volatile boolean success;
		volatile LOGIN_FAILURE failure;
		volatile String message;

		@Override
		public void successful() {
			success = true;
			// done is written last; because the fields are volatile, a reader that sees done as
			// true also sees success, failure and message.
			done = true;
		}

		@Override
		public void failed(LOGIN_FAILURE failure, String message) {
			this.failure = failure;
			this.message = message;
			done = true;
		}

		LoginResult await() throws Exception {
			// Fails the test when no answer comes within TestServer.await's 5 s.
			assertTrue("no login answer", TestServer.await(() -> done));
			return this;
		}
	}

	/** Records the calls of the services listener, in order. */
	static class ServicesCalls implements Listeners.Listener_Services {
		/**
		 * The tests read this list right after loadConfig returns, without waiting, so these calls
		 * happen during loadConfig.
		 */
		final List<String> calls = new ArrayList<String>();
		public void ready() { calls.add("ready"); }
		public void usesSubscriptions() { calls.add("usesSubscriptions"); }
		public void hasPayments() { calls.add("hasPayments"); }
		public void readerRequiresLogin() { calls.add("reader"); }
		public void articlesRequireLogin() { calls.add("articles"); }
		public void appRequiresLogin() { calls.add("app"); }
		public void commentsRequiresLogin() { calls.add("comments"); }
		/**
		 * Records the guid with :payments or :subs, so configModulesAreReportedBeforeReady can
		 * tell which module type unlocked it.
		 */
		public void specificPublicationRequiresLogin(String pubGuid, boolean isPayments) { calls.add(pubGuid + (isPayments ? ":payments" : ":subs")); }
		public void usesWebLogin() { calls.add("webLogin"); }
	}

	private TestServer mServer;
	private Context mContext;
	/**
	 * Counts logins of the lapsing user; JUnit makes a new test instance for each test, so the
	 * count starts at 0 in each.
	 */
	private final AtomicInteger mLapsingLogins = new AtomicInteger();

	/** The login server's users: name, password, and what each answers. */
	private String login(TestServer.Request request) {
		String user = request.params.get("username");
		String password = request.params.get("password");
		try {
			// The locked account answers LOCKED before its password is checked.
			if ("locked@example.com".equals(user)) {
				return "{\"success\":false,\"error\":\"LOCKED\",\"message\":\"Account locked\"}";
			}
			// Only the two known users with the password "secret" log in; anyone else gets
			// BAD_USERPASS.
			if (!"secret".equals(password) || !(user.equals("reader@example.com") || user.equals("lapsing@example.com"))) {
				return "{\"success\":false,\"error\":\"BAD_USERPASS\",\"message\":\"Wrong user name or password\"}";
			}
			// The token is "t-" plus the user name, which the logout test expects to be sent back.
			JSONObject answer = new JSONObject().put("success", true).put("token", "t-" + user);
			// Only the lapsing user gets an expiry; getAndIncrement returns the old count, so its
			// first login sees 0 and succeeds, and every later one answers NO_SUBSCRIPTION.
			if (user.equals("lapsing@example.com")) {
				// Its subscription runs out 300 ms after the first login.
				if (mLapsingLogins.getAndIncrement() > 0) {
					return "{\"success\":false,\"error\":\"NO_SUBSCRIPTION\",\"message\":\"Subscription ended\"}";
				}
				// expires is an epoch time in milliseconds, 300 ms ahead.
				answer.put("expires", System.currentTimeMillis() + 300);
			} else {
				// earlyAccess is set to EARLY, which the first test expects to read as
				// SollaRioService.LoginState.EARLY.
				answer.put("earlyAccess", "EARLY");
			}
			return answer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void setUp() throws Exception {
		Map<String, Function<TestServer.Request, String>> handlers = new HashMap<>();
		handlers.put("/login", this::login);
		handlers.put("/logout", request -> "{\"success\":true}");
		// Access is granted only for the token "tok-good"; any other token gets NO_SUBSCRIPTION.
		handlers.put("/pianosdk/access", request -> "tok-good".equals(request.params.get("token"))
				? "{\"access\":true}" : "{\"access\":false,\"error\":\"NO_SUBSCRIPTION\"}");
		mServer = new TestServer(handlers);
		Map<Integer, String> urls = new HashMap<>();
		urls.put(R.string.urls_subscriptions_sollario_login, "/login");
		urls.put(R.string.urls_subscriptions_sollario_logout, "/logout");
		urls.put(R.string.urls_subscriptions_pianosdk_access, "/pianosdk/access");
		// The helper reads these three URLs from the context's string resources, so helpers built
		// on mContext reach this server.
		mContext = mServer.context(RuntimeEnvironment.getApplication(), urls);
	}

	@After
	public void tearDown() {
		// Stops the server after each test, freeing its port and threads.
		mServer.stop();
	}

	private static HashMap<String, Boolean> unlocks(String... names) {
		HashMap<String, Boolean> unlocks = new HashMap<>();
		for (String name : names) {
			unlocks.put(name, true);
		}
		return unlocks;
	}

	private static AppConfig_SubscriptionModule module(String type, String... unlocks) {
		AppConfig_SubscriptionModule module = new AppConfig_SubscriptionModule();
		module.mType = type;
		module.mUnlocks = unlocks(unlocks);
		return module;
	}

	/** SollaRio unlocks the reader, articles and publication A; Payments the app, and its product publication B. */
	private static AppConfig_Subscriptions config() {
		AppConfig_Subscriptions config = new AppConfig_Subscriptions();
		config.mModules = new ArrayList<>();
		config.mModules.add(module("SollaRio", "reader", "articles", "pub-a"));
		AppConfig_SubscriptionModule payments = module("Payments", "app");
		AppConfig_InAppPurchase product = new AppConfig_InAppPurchase();
		product.mUnlocks = unlocks("pub-b");
		payments.mInApps = new ArrayList<>(Arrays.asList(product));
		config.mModules.add(payments);
		return config;
	}

	private SubscriptionsHelper helper(ServicesCalls calls) {
		// Each call makes a new helper and a new PaymentsHelper on the same context, so state kept
		// outside the helper carries over from one to the next.
		SubscriptionsHelper helper = new SubscriptionsHelper(mContext, new PaymentsHelper(mContext), calls);
		helper.loadConfig(config());
		return helper;
	}

	@Test
	public void loginWithGoodCredentialsGrantsWhatItsModuleUnlocks() throws Exception {
		SubscriptionsHelper helper = helper(new ServicesCalls());

		LoginResult result = new LoginResult();
		// The trailing publication guids are sent joined by commas as the publications parameter.
		helper.login("reader@example.com", "secret", result, "pub-a", "pub-b");

		assertTrue(result.await().success);
		assertSame("SollaRio", helper.hasLogin());
		assertTrue(helper.canAccessReader());
		assertTrue(helper.canAccessArticles());
		// Upper-case PUB-A matches the module's pub-a.
		assertTrue(helper.canAccessPublication("PUB-A"));
		assertTrue(helper.canAccessEdition("any-edition"));
		assertFalse("the app is the Payments module's", helper.canAccessApp());
		assertFalse(helper.canAccessComments());
		assertFalse(helper.canAccessPublication("pub-b"));
		// The server's earlyAccess text is kept on the service as a LoginState.
		assertEquals(SollaRioService.LoginState.EARLY, ((SollaRioService) helper.mServices.get("SollaRio")).earlyAccess);

		// The first recorded /login request holds the form parameters the helper sent.
		TestServer.Request sent = mServer.requestsTo("/login").get(0);
		assertEquals("reader@example.com", sent.params.get("username"));
		assertEquals("secret", sent.params.get("password"));
		assertEquals("pub-a,pub-b", sent.params.get("publications"));

		// The login outlives the helper (a restart).
		SubscriptionsHelper restarted = helper(new ServicesCalls());
		assertSame("SollaRio", restarted.hasLogin());
		assertTrue(restarted.canAccessReader());
	}

	@Test
	public void wrongPasswordFailsWithTheServersMessage() throws Exception {
		SubscriptionsHelper helper = helper(new ServicesCalls());

		LoginResult result = new LoginResult();
		// The server answers BAD_USERPASS with a message, which the helper passes on to the
		// listener.
		helper.login("reader@example.com", "wrong", result);

		result.await();
		assertFalse(result.success);
		assertEquals(LOGIN_FAILURE.FAILED_BAD_USERPASS, result.failure);
		assertEquals("Wrong user name or password", result.message);
		assertSame("noLogin", helper.hasLogin());
		assertFalse(helper.canAccessReader());
	}

	@Test
	public void logoutEndsTheLoginHereAndAtTheServer() throws Exception {
		SubscriptionsHelper helper = helper(new ServicesCalls());
		// LoginResultCall starts the login, and awaiting its result makes sure the login has
		// finished before logout.
		assertTrue(new LoginResultCall(helper, "reader@example.com").result.await().success);

		// logout clears local state at once, because the asserts right after it don't wait; the
		// server call is waited for separately below.
		helper.logout();

		assertSame("noLogin", helper.hasLogin());
		assertFalse(helper.canAccessReader());
		assertFalse(helper.canAccessArticles());
		assertTrue(TestServer.await(() -> mServer.requestsTo("/logout").size() == 1));
		// The logout sends the token that login returned, "t-" plus the user name.
		assertEquals("t-reader@example.com", mServer.requestsTo("/logout").get(0).params.get("token"));
		// A fresh helper sees no login either, so the ended login is not restored.
		assertSame("noLogin", helper(new ServicesCalls()).hasLogin());
	}

	@Test
	public void expiredAccessIsNoAccessAndItsVerificationFails() throws Exception {
		SubscriptionsHelper helper = helper(new ServicesCalls());
		// The first login of the lapsing user, which expires 300 ms later.
		assertTrue(new LoginResultCall(helper, "lapsing@example.com").result.await().success);
		assertTrue(helper.canAccessReader());
		assertFalse(helper.hasAccessExpired());

		// Polls hasAccessExpired for up to 5 s; once the 300 ms pass it turns true, and the access
		// checks then fail.
		assertTrue(TestServer.await(helper::hasAccessExpired));
		assertFalse(helper.canAccessReader());
		assertFalse(helper.canAccessEdition("any-edition"));

		LoginResult verified = new LoginResult();
		// verifyLogin logs in again with the given publication; the server answers this second
		// /login for the user with NO_SUBSCRIPTION.
		helper.verifyLogin(verified, "pub-a");
		verified.await();
		assertEquals(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, verified.failure);
		// Index 1 is the re-login from verifyLogin, which carries the publication passed to it.
		assertEquals("pub-a", mServer.requestsTo("/login").get(1).params.get("publications"));
		assertSame("noLogin", helper.hasLogin());
		// With the login gone, nothing is left to have expired.
		assertFalse(helper.hasAccessExpired());
	}

	/** Logs in with the shared password. */
	private static class LoginResultCall {
		/**
		 * The login starts in the constructor; callers await result.
		 */
		final LoginResult result = new LoginResult();

		LoginResultCall(SubscriptionsHelper helper, String user) {
			helper.login(user, "secret", result);
		}
	}

	@Test
	public void configModulesAreReportedBeforeReady() {
		ServicesCalls calls = new ServicesCalls();
		SubscriptionsHelper helper = helper(calls);

		// Only the first and last calls have a fixed place; the calls between are checked as a
		// set, in any order.
		assertEquals("usesSubscriptions", calls.calls.get(0));
		assertEquals("ready", calls.calls.get(calls.calls.size() - 1));
		assertTrue(calls.calls.containsAll(Arrays.asList("reader", "articles", "pub-a:subs", "hasPayments", "app", "pub-b:payments")));
		assertFalse(calls.calls.contains("comments"));
		assertFalse(calls.calls.contains("webLogin"));
		// mServices keeps the modules in config order.
		assertEquals(Arrays.asList("SollaRio", "Payments"), new ArrayList<>(helper.mServices.keySet()));

		ServicesCalls none = new ServicesCalls();
		// A null PaymentsHelper and a null config still produce ready, and nothing else.
		SubscriptionsHelper withoutConfig = new SubscriptionsHelper(mContext, null, none);
		withoutConfig.loadConfig(null);
		assertEquals(Arrays.asList("ready"), none.calls);
		assertFalse(withoutConfig.canAccessApp());
	}

	@Test
	public void loginFailuresOtherThanBadPassword() throws Exception {
		SubscriptionsHelper helper = helper(new ServicesCalls());

		LoginResult custom = new LoginResult();
		// The LOCKED error reaches the listener as FAILED_CUSTOM, carrying the server's message.
		helper.login("locked@example.com", "secret", custom);
		assertEquals(LOGIN_FAILURE.FAILED_CUSTOM, custom.await().failure);
		assertEquals("Account locked", custom.message);

		LoginResult noUser = new LoginResult();
		// An empty user name or password is refused before any request is sent, as the request
		// count below shows.
		helper.login("", "secret", noUser);
		assertEquals(LOGIN_FAILURE.FAILED_NO_USERNAME, noUser.await().failure);

		LoginResult noPassword = new LoginResult();
		helper.login("reader@example.com", "", noPassword);
		assertEquals(LOGIN_FAILURE.FAILED_NO_PASSWORD, noPassword.await().failure);

		LoginResult notLoggedIn = new LoginResult();
		// Verifying with no login fails as FAILED_NO_USERNAME without sending a request.
		helper.verifyLogin(notLoggedIn, "pub-a");
		assertEquals(LOGIN_FAILURE.FAILED_NO_USERNAME, notLoggedIn.await().failure);

		assertEquals("only the locked account reached the server", 1, mServer.requestsTo("/login").size());

		// With the server stopped, the connection fails and the helper reports
		// FAILED_BAD_RESPONSE.
		mServer.stop();
		LoginResult offline = new LoginResult();
		helper.login("reader@example.com", "secret", offline);
		assertEquals(LOGIN_FAILURE.FAILED_BAD_RESPONSE, offline.await().failure);
	}

	@Test
	public void pianoSdkWebLoginCountsOnlyWhenTheTokenHasAccess() throws Exception {
		AppConfig_Subscriptions config = new AppConfig_Subscriptions();
		// A PianoSDK module unlocking the reader makes loadConfig report webLogin.
		config.mModules = new ArrayList<>(Arrays.asList(module("PianoSDK", "reader")));
		ServicesCalls calls = new ServicesCalls();
		SubscriptionsHelper helper = new SubscriptionsHelper(mContext, null, calls);
		helper.loadConfig(config);
		assertTrue(calls.calls.contains("webLogin"));
		PianoSdkService service = (PianoSdkService) helper.mServices.get("PianoSDK");

		LoginResult refused = new LoginResult();
		// parseWebResponse answers through the service's mExternalListener, so each case sets a
		// fresh listener first.
		service.mExternalListener = refused;
		// The token is checked at /pianosdk/access; tok-bad gets NO_SUBSCRIPTION, and no login is
		// kept.
		service.parseWebResponse("{\"token\":\"tok-bad\",\"user\":\"someone@example.com\"}");
		assertEquals(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, refused.await().failure);
		assertSame("noLogin", helper.hasLogin());

		LoginResult broken = new LoginResult();
		service.mExternalListener = broken;
		// Text that doesn't parse fails as FAILED_BAD_RESPONSE.
		service.parseWebResponse("not json");
		assertEquals(LOGIN_FAILURE.FAILED_BAD_RESPONSE, broken.await().failure);

		LoginResult granted = new LoginResult();
		service.mExternalListener = granted;
		// tok-good is granted, logs the PianoSDK service in and keeps the user from the response.
		service.parseWebResponse("{\"token\":\"tok-good\",\"user\":\"someone@example.com\"}");
		assertTrue(granted.await().success);
		assertSame("PianoSDK", helper.hasLogin());
		assertTrue(helper.canAccessReader());
		assertEquals("someone@example.com", service.mUser);
	}

	@Test
	public void webLoginServicesNeedTheirLoginScreen() throws Exception {
		AppConfig_Subscriptions config = new AppConfig_Subscriptions();
		config.mModules = new ArrayList<>(Arrays.asList(module("Oauth", "articles")));
		SubscriptionsHelper helper = new SubscriptionsHelper(mContext, null, new ServicesCalls());
		helper.loadConfig(config);
		SubscriptionService oauth = helper.mServices.get("Oauth");

		LoginResult before = new LoginResult();
		// Without a saved login, login(listener) asks for a relogin.
		oauth.login(before);
		assertEquals(LOGIN_FAILURE.FAILED_RELOG_REQUIRED, before.await().failure);
		assertFalse(helper.canAccessArticles());

		// Stores an Oauth login with no user and the given token; loading the config again picks
		// it up.
		SubscriptionService.saveLogin(mContext, "Oauth", null, "access-token", 0);
		helper.loadConfig(config);
		assertSame("Oauth", helper.hasLogin());
		assertTrue(helper.canAccessArticles());
		// The saved user was null, and it stays null.
		assertNull(helper.mServices.get("Oauth").mUser);
	}
}
