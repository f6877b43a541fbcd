package com.sollario.infinitypro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sollario.infinitypro.BaseTestCase;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.Fragment_WebBrowser;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The fragment host: the named fragment, built with the intent's extras as its arguments, under
 * the given title.
 */
public class Activity_FragmentHolderProTest extends BaseTestCase {

	@Test
	public void theNamedFragmentIsShownWithTheExtrasAsItsArguments() {
		mApp.init(null, null);
		// The class name picks the fragment, the title goes to the toolbar, and the rest of the
		// extras are passed on as arguments.
		Intent intent = new Intent(mApp, Activity_FragmentHolderPro.class)
				.putExtra("loadThisFragment", Fragment_WebBrowser.class.getName())
				.putExtra("fragmentTitle", "Terms")
				.putExtra("webUrl", "http://127.0.0.1:8765/terms.html");
		Activity_FragmentHolderPro activity = Robolectric.buildActivity(Activity_FragmentHolderPro.class, intent).setup().get();

		assertTrue(activity.displayedFragment instanceof Fragment_WebBrowser);
		assertEquals("http://127.0.0.1:8765/terms.html", activity.displayedFragment.getArguments().getString("webUrl"));
		assertEquals("Terms", activity.mTitle.getText().toString());
		WebView web = activity.findViewById(R.id.webBrowser_webView);
		// Robolectric's shadow records the URL given to the WebView, so this shows the fragment
		// loaded its argument.
		assertEquals("http://127.0.0.1:8765/terms.html", shadowOf(web).getLastLoadedUrl());
	}
}
