/*
 * Sends logins to a BaseTestServer route that accepts exactly one form body and refuses anything
 * else with 401 and a message. The tests check that a good login reports the session and stores
 * the email and expiry in "prefsFile", and that a bad one passes on the service's message and
 * stores no expiry. They also check that a login cancelled at once calls neither listener method.
 */
package com.sollario.infinitypro.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.BaseTestCase;
import com.sollario.infinitypro.BaseTestServer;
import com.sollario.infinitypro.component.Listeners;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The login helper against the login service.
 */
public class LoginHelperTest extends BaseTestCase {

	private String mSession;
	private String mFailure;
	private Activity mActivity;
	private LoginHelper mHelper;

	@Before
	public void setUp() {
		// The form must match byte for byte, including the URL-encoded "@" as %40 and the field
		// order.
		mServer.route("/login/base", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				if (form.equals("email=reader%40example.org&password=secret")) {
					return new BaseTestServer.Answer(200, "{\"session\":\"s-42\",\"expiry\":\"2027-01-01\"}");
				}
				return new BaseTestServer.Answer(401, "{\"message\":\"Wrong email or password\"}");
			} catch (Exception e) {
				return new BaseTestServer.Answer(500, "{}");
			}
		});
		// A bare created Activity is enough as the context performLogin needs.
		mActivity = Robolectric.buildActivity(Activity.class).create().get();
		mHelper = new LoginHelper();
		mHelper.mLoginListener = new Listeners.Listener_Login() {
			@Override
			public void loginSuccess(String session) {
				mSession = session;
			}

			@Override
			public void loginFailure(DownloaderException exception, String message) {
				mFailure = message;
			}
		};
	}

	@Test
	public void goodCredentialsGiveASessionAndAreKeptForTheNextStart() throws Exception {
		mHelper.performLogin(mActivity, "reader@example.org", "secret");
		waitFor(() -> mSession != null);
		assertEquals("s-42", mSession);
		SharedPreferences prefs = mApp.getSharedPreferences("prefsFile", 0);
		assertEquals("reader@example.org", prefs.getString("loginEmail", null));
		assertEquals("2027-01-01", prefs.getString("loginExpiry", null));
	}

	@Test
	public void aWrongPasswordFailsWithTheServicesMessageAndKeepsNothing() throws Exception {
		mHelper.performLogin(mActivity, "reader@example.org", "wrong");
		waitFor(() -> mFailure != null);
		assertEquals("Wrong email or password", mFailure);
		assertNull(mSession);
		// A failed login leaves no expiry, so the next start will not treat the user as logged in.
		assertFalse(mApp.getSharedPreferences("prefsFile", 0).contains("loginExpiry"));
	}

	@Test
	public void aCancelledLoginTellsNothing() throws Exception {
		mHelper.performLogin(mActivity, "reader@example.org", "secret");
		// Cancelled right after starting, so the request may or may not have reached the server.
		mHelper.cancelPost();
		// Keeps pumping the looper for 500 ms, so any callback that still got posted would run and
		// show up below.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertNull(mSession);
		assertNull(mFailure);
		// The request may have been sent before the cancel took effect, so up to one is allowed.
		assertTrue(mServer.mRequests.size() <= 1);
	}
}
