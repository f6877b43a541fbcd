/*
 * Drives the whole app start through AppStart against a copy of the sample content. It then moves
 * the timestamp in the sections feed on disk and advances the main looper's clock until the main
 * screen's new-content view shows. The bind hook makes binding to BackgroundRefreshService return
 * the service's own binder, so the app's background checks really run.
 */
package com.sollario.infinitypro.component.service;

import android.content.ComponentName;
import android.view.View;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric with a fixed phone-sized screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundRefreshServiceTest
{
	AppStart mStart;

	@After
	public void tearDown()
	{
		// mStart stays null if the test failed before the start. Otherwise stop finishes the
		// activities and stops the server, so a later run can take the port.
		if(mStart != null)
			mStart.stop();
	}

	/** After the start, the background check finds the sections feed updated on the server and the main screen shows the new-content notice. */
	@Test
	public void theBackgroundCheckShowsTheNewContentNotice() throws Exception
	{
		// The host hands the app the service's own binder when it binds (as a device does).
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BackgroundRefreshService.class),
				Robolectric.setupService(BackgroundRefreshService.class).onBind(null));
		File content = AppStart.copyOfContent(Files.createTempDirectory("content").toFile());
		mStart = new AppStart(content);
		MixedMainActivity main = mStart.launch(MixedMainActivity.class, 60_000);
		assertNotNull("the start reached no main screen", main);
		assertTrue(AppStart.waitFor(() -> main.mNewContent != null, 10_000));
		// Runs the looper two more seconds so that a notice shown wrongly has time to appear
		// before the hidden check.
		AppStart.waitFor(() -> false, 2000);
		assertTrue("the notice shows before any change", main.mNewContent.getVisibility() != View.VISIBLE);

		File feed = new File(content, "feeds/sections.json");
		String sections = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
		// Moves the feed's timestamp forward so its last-updated value differs from the one stored
		// at the start.
		Files.write(feed.toPath(), sections.replace("2026-12-17T06:00:00", "2026-12-17T07:00:00").getBytes(StandardCharsets.UTF_8));
		// Runs at most four rounds. Each round advances the looper clock by 181 seconds so a
		// posted check falls due, then waits up to five seconds for the notice.
		for(int i = 0; i < 4 && main.mNewContent.getVisibility() != View.VISIBLE; i++)
		{
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
			AppStart.waitFor(() -> main.mNewContent.getVisibility() == View.VISIBLE, 5_000);
		}
		// If the notice never shows, the failure message lists the requests the server saw.
		assertTrue(mStart.mServer.mRequests.toString(), main.mNewContent.getVisibility() == View.VISIBLE);
	}
}
