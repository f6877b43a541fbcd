/*
 * Tests the background refresh from the app's start to the notice. Preferences hold a stored
 * last-updated value and a 1000 ms interval, and init binds BackgroundRefreshService and starts
 * BackgroundRefreshHandler's checks of /feeds/lastupdated. A listener shows a NewContentView when
 * updateAvailable fires. ShadowLooper moves time forward, and waitFor awaits the server's
 * requests.
 */
package com.sollario.infinitypro.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.sollario.infinitypro.BaseTestCase;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.BackgroundRefreshHandler;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.widget.NewContentView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

/**
 * The background refresh: the app's start binds the service and starts the checks at the stored
 * interval; a changed last-updated feed shows the "new content" notice.
 */
public class BackgroundRefreshTest extends BaseTestCase {

	@Test
	public void aChangedFeedFoundInTheBackgroundShowsTheNewContentNotice() throws Exception {
		// "t1" matches the server's first answer, so the first check finds nothing new. The 1000
		// ms interval lets one second of looper time bring one check.
		mApp.getSharedPreferences("prefsFile", 0).edit().putString("lastUpdateTime", "t1").putLong("updateInterval", 1000).apply();
		mServer.route("/feeds/lastupdated", 200, "{\"Last_Updated\":\"t1\"}");

		BackgroundRefreshService service = Robolectric.buildService(BackgroundRefreshService.class).create().get();
		// Makes bindService hand over this service's binder, so the bind made by init reaches it.
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, BackgroundRefreshService.class), service.onBind(new Intent()));

		final NewContentView notice = new NewContentView(mApp);
		// A one-element array lets the anonymous listener set a flag the test reads.
		final boolean[] updated = new boolean[1];
		mApp.mSectionsHandler.mSectionsListeners.add(new Listeners.Listener_Sections() {
			public void downloadComplete(ArrayList<Section> sections, boolean autoUpdate) { }
			public void downloadFailed() { }
			public void noUpdate() { }
			public void updateAvailable() {
				updated[0] = true;
				notice.show();
			}
		});

		// The app's start turns the refresh on (the user has not switched it off).
		mApp.init(null, null);
		BackgroundRefreshHandler handler = mApp.mBackgroundRefreshHandler;
		ShadowLooper.idleMainLooper();

		// An unchanged feed: a check runs, nothing is announced.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		waitFor(() -> mServer.mRequests.size() >= 1);
		ShadowLooper.idleMainLooper();
		assertTrue(!updated[0]);
		assertEquals(View.GONE, notice.getVisibility());
		// The handler must be online after the check, and the request must carry the appid query
		// parameter.
		assertTrue(handler.isOnline);
		assertTrue(mServer.mRequests.get(0).contains("appid=1001"));

		// The server now answers "t2", which differs from the stored "t1", so the next check fires
		// updateAvailable and the notice shows.
		mServer.route("/feeds/lastupdated", 200, "{\"Last_Updated\":\"t2\"}");
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		waitFor(() -> updated[0]);
		assertEquals(View.VISIBLE, notice.getVisibility());

		// Stopped: no more checks.
		int requests = mServer.mRequests.size();
		// After destroy, three intervals of looper time and a short sleep must add no requests.
		handler.destroy();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		Thread.sleep(100);
		assertEquals(requests, mServer.mRequests.size());
	}
}
