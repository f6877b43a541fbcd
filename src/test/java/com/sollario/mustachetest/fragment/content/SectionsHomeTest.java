package com.sollario.mustachetest.fragment.content;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sollario.mustachetest.activity.AppStart;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.fragment.mustache.Fragment_Mustache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SectionsHomeTest
{
	AppStart mStart;

	@After
	public void tearDown()
	{
		if(mStart != null)
			mStart.stop();
	}

	static Fragment_MixedContent_Section sections(Activity main)
	{
		for(Fragment f : ((MixedMainActivity)main).getSupportFragmentManager().getFragments())
		{
			if(f instanceof Fragment_MixedContent_Section)
				return (Fragment_MixedContent_Section)f;
		}
		return null;
	}

	/** From the start: the main screen's pager holds the server's sections with their tabs; page 0 shows its Mustache page. */
	@Test
	public void theStartShowsTheSectionPagerWithTabsAndItsMustachePage() throws Exception
	{
		mStart = AppStart.serve(AppStart.CONTENT);
		Activity main = mStart.launch(40_000, a -> a instanceof MixedMainActivity && sections(a) != null && sections(a).mAdapter != null
				&& sections(a).mAdapter.getCount() > 0);
		assertNotNull("the start reached no section pager", main);
		Fragment_MixedContent_Section home = sections(main);

		assertTrue(AppStart.waitFor(5000, () -> home.mTabStrip.getTabCount() > 1));
		assertEquals("NEWS", String.valueOf(home.mTabStrip.getTabAt(0).getText()).toUpperCase());

		final WebView[] page = new WebView[1];
		assertTrue(AppStart.waitFor(10_000, () -> {
			for(Fragment f : home.getChildFragmentManager().getFragments())
			{
				if(f instanceof Fragment_Mustache && ((Fragment_Mustache)f).mWebView != null
						&& shadowOf(((Fragment_Mustache)f).mWebView).getLastLoadDataWithBaseURL() != null)
					page[0] = ((Fragment_Mustache)f).mWebView;
			}
			return page[0] != null;
		}));
		String html = shadowOf(page[0]).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Harbour bridge reopens after repairs"));
	}
}

