/*
 * Exercises push opt-in, device registration and delivery of a received push. The first test runs
 * a TestServer whose register route succeeds only for key-1 and secret-1. It then checks the
 * stored preference, the parameters sent and the saved registration, and that a refused second
 * registration keeps the first one. The second test calls GenericReceiver directly. With no
 * activity in the foreground the push becomes a notification whose intent carries the push bundle.
 * With an activity resumed it is broadcast in the app instead, and no notification is added.
 */
package com.sollario.pushsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sollario.mustachetest.R;
import com.sollario.pushsuite.component.Foreground;
import com.sollario.pushsuite.component.Interfaces;
import com.sollario.pushsuite.receiver.GenericReceiver;
import com.sollario.subscriptionservice.subscription.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Push opt-in and registration with a test push server, and a received push handed to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class InfinityPushSuiteSDKTest {

	@Test
	public void optInRegistersTheDeviceAtThePushServer() throws Exception {
		// The registration id echoes the udid, so the stored value shows which call won, e.g.
		// device-1 gives reg-device-1.
		TestServer server = new TestServer(Collections.singletonMap("/push/register", request ->
				"key-1".equals(request.params.get("key")) && "secret-1".equals(request.params.get("secret"))
						? "{\"success\":true,\"registration_id\":\"reg-" + request.params.get("udid") + "\"}"
						: "{\"success\":false,\"message\":\"Unknown app\"}"));
		try {
			// Context whose push register URL resource points at this server's route.
			Context context = server.context(RuntimeEnvironment.getApplication(),
					Collections.singletonMap(R.string.urls_push_register, "/push/register"));
			// Opt-in is off in a fresh app.
			assertFalse(InfinityPushSuiteSDK.checkUserPreference(context));
			InfinityPushSuiteSDK.setUserPreference(context, true);
			assertTrue(InfinityPushSuiteSDK.checkUserPreference(context));

			final List<String> outcome = new ArrayList<>();
			Interfaces.SuccessListener listener = new Interfaces.SuccessListener() {
				public void success(String message) { outcome.add("registered: " + message); }
				public void failed(String message) { outcome.add("failed: " + message); }
			};
			// The result comes back through the listener, so the test waits until one outcome is
			// recorded.
			InfinityPushSuiteSDK.registerDevice(context, "", "google", "key-1", "secret-1", "app-1", "device-1", listener);
			assertTrue(TestServer.await(() -> outcome.size() == 1));

			assertEquals("registered: " + InfinityPushSDK.mRegisterSuccessful, outcome.get(0));
			TestServer.Request sent = server.requestsTo("/push/register").get(0);
			assertEquals("app-1", sent.params.get("appid"));
			assertEquals("google", sent.params.get("os"));
			assertEquals("true", sent.params.get("enabled"));
			assertEquals("reg-device-1", InfinityPushSDK.getGCMPreferences(context).getString("registration_id", null));
			assertTrue(InfinityPushSDK.getGCMPreferences(context).getBoolean("has_registered", false));

			// A refusal keeps the registration and says why.
			InfinityPushSuiteSDK.registerDevice(context, "", "google", "key-1", "wrong", "app-1", "device-2", listener);
			assertTrue(TestServer.await(() -> outcome.size() == 2));
			assertEquals("failed: Unknown app", outcome.get(1));
			assertEquals("reg-device-1", InfinityPushSDK.getGCMPreferences(context).getString("registration_id", null));
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server running.
			server.stop();
		}
	}

	/**
	 * A push intent for GenericReceiver with a message and a deepLink extra, the two values the
	 * tests look for in the delivered bundle.
	 */
	private static Intent push(String message) {
		Intent intent = new Intent(GenericReceiver.ACTION_RECEIVE);
		intent.putExtra("message", message);
		intent.putExtra("deepLink", "article-1");
		return intent;
	}

	@Test
	public void receivedPushGoesToTheActivityOnScreenOrToANotification() {
		Application app = RuntimeEnvironment.getApplication();
		// Initialised before any activity is built, so the first push finds nothing in the
		// foreground.
		Foreground.init(app);
		// The app's launcher, which the notification opens.
		ComponentName launcher = new ComponentName(app, Activity.class);
		// Registered with a MAIN/LAUNCHER filter so Robolectric's package manager can resolve it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			// The filter call declares a checked exception; it is rethrown unchecked because the
			// test method declares none.
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Nothing on screen: a notification whose tap opens the app with the push.
		new GenericReceiver().onReceive(app, push("Breaking news"));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, notifications.getAllNotifications().size());
		Notification notification = notifications.getAllNotifications().get(0);
		// The intent saved in the notification's PendingIntent is the one a tap would start.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		Bundle pushed = opened.getBundleExtra("pushNotification");
		assertNotNull(pushed);
		assertEquals("article-1", pushed.getString("deepLink"));

		// An activity on screen: the push goes to it directly.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		// setup() takes the activity through to resumed, which Foreground reports as in the
		// foreground.
		assertTrue(Foreground.get().isForeground());
		final List<Bundle> received = new ArrayList<>();
		BroadcastReceiver inApp = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getBundleExtra("pushNotification"));
			}
		};
		// Stands in for the app's listener: the in-app path broadcasts with GenericReceiver's
		// canonical class name as the action.
		app.registerReceiver(inApp, new IntentFilter(GenericReceiver.class.getCanonicalName()), Context.RECEIVER_NOT_EXPORTED);
		new GenericReceiver().onReceive(app, push("Second story"));
		// Idles the main looper so the queued broadcast reaches the receiver before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		assertEquals("Second story", received.get(0).getString("message"));
		// Still one notification, so the second push did not add another.
		assertEquals(1, notifications.getAllNotifications().size());

		// Pausing the only activity leaves nothing in the foreground.
		controller.pause();
		assertFalse(Foreground.get().isForeground());
	}
}
