/*
 * Drives the app from its drawer against a served copy of the sample content and checks three
 * kinds of web content: a static HTML page, a web address opened in the in-app web view, and the
 * RSS list. content() adds the web-address item to the copied config before the server starts.
 * AppStart launches and follows the screens, and fragment() finds the shown fragment on each
 * screen so the test can read what its web view loaded through Robolectric's shadow. tearDown
 * stops the served app after each test.
 */
package com.sollario.mustachetest.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.AppStart;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebContentTest
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	AppStart mStart;

	@After
	public void tearDown()
	{
		if(mStart != null)
			mStart.stop();
	}

	/**
	 * Returns the first fragment of the given type in the activity's support fragment manager, or
	 * null if there is none; the activity must be a FragmentActivity or the cast fails.
	 */
	static <T> T fragment(Activity a, Class<T> type)
	{
		for(Object f : ((FragmentActivity)a).getSupportFragmentManager().getFragments())
		{
			if(type.isInstance(f))
				return type.cast(f);
		}
		return null;
	}

	/** A copy of the content folder, for a test to adjust. */
	public static File copyOf(File content, File copy) throws Exception
	{
		Path from = content.toPath();
		// Files.walk visits a folder before anything inside it, so each directory is made before
		// files are copied into it; copy must start empty, as Files.copy fails on a file that
		// already exists.
		try(Stream<Path> paths = Files.walk(from))
		{
			for(Path p : (Iterable<Path>)paths::iterator)
			{
				Path to = copy.toPath().resolve(from.relativize(p).toString());
				if(Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		return copy;
	}

	/** The sample content with one more drawer item: a "webView" item naming a web address. */
	File content() throws Exception
	{
		File copy = copyOf(AppStart.CONTENT, mFolder.newFolder("content"));
		File appJson = new File(copy, "config/app.json");
		JSONObject config = new JSONObject(new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8));
		// The item goes into the first tab's items list; the test later finds it in the drawer by
		// its text, FAQ.
		JSONArray items = config.getJSONObject("Menu").getJSONObject("tabs").getJSONArray("content").getJSONObject(0).getJSONArray("items");
		items.put(new JSONObject("{\"type\":\"normal\",\"text\":\"FAQ\",\"action\":\"webView\",\"meta1\":\"http://127.0.0.1:8765/pages/faq.html\",\"presentationStyle\":\"fullScreen\"}"));
		Files.write(appJson.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
		return copy;
	}

	/** From the drawer: static HTML shows in the app, a web address opens in the in-app web view, the RSS list lists the feed and opens a tapped item. */
	@Test
	public void theDrawerOpensStaticHtmlTheInAppWebViewAndTheRssList() throws Exception
	{
		mStart = AppStart.serve(content());
		// Waits up to 90000 ms for a main screen that has its dynamic menu list.
		Activity reached = mStart.launch(90_000, a -> a instanceof MixedMainActivity && a.findViewById(R.id.dynamicmenu_list) != null);
		assertNotNull("the start reached no main screen", reached);
		MixedMainActivity main = mStart.main();

		AppStart.menuItem(main, "About").performClick();
		// Both conditions are needed: the fragment can exist before its web view has been given
		// the page.
		Activity about = mStart.follow(10_000, a -> fragment(a, Fragment_WebViewStaticContent.class) != null
				&& shadowOf(fragment(a, Fragment_WebViewStaticContent.class).mWebView).getLastLoadDataWithBaseURL() != null);
		assertNotNull("the static page did not open", about);
		assertTrue(shadowOf(fragment(about, Fragment_WebViewStaticContent.class).mWebView).getLastLoadDataWithBaseURL().data.contains("<h1>About</h1>"));
		about.finish();

		AppStart.menuItem(main, "FAQ").performClick();
		Activity faq = mStart.follow(10_000, a -> a instanceof Activity_FragmentHolderPro && fragment(a, Fragment_WebView.class) != null
				&& shadowOf(fragment(a, Fragment_WebView.class).mWebView).getLastLoadedUrl() != null);
		assertNotNull("the web page did not open in the app", faq);
		assertEquals("http://127.0.0.1:8765/pages/faq.html", shadowOf(fragment(faq, Fragment_WebView.class).mWebView).getLastLoadedUrl());
		faq.finish();

		AppStart.menuItem(main, "RSS").performClick();
		Activity rss = mStart.follow(10_000, a -> a.findViewById(R.id.rss_list) != null
				&& ((ListView)a.findViewById(R.id.rss_list)).getAdapter() != null);
		assertNotNull("the RSS list did not show", rss);
		ListView list = rss.findViewById(R.id.rss_list);
		assertEquals("Harbour bridge reopens after repairs", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// The tapped item is sent as a chooser, so the view intent to check sits in its
		// EXTRA_INTENT extra.
		Intent chooser = shadowOf(rss).getNextStartedActivity();
		Intent opened = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getDataString(), opened.getDataString().contains("a101"));
	}
}
