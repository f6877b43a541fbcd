/*
 * Reads its arguments once the host activity exists and takes one of three paths. It either hands
 * the URL to an ACTION_VIEW activity and finishes the host, loads the URL in the WebView, or
 * renders the webData HTML. canGoBack lets the host spend back presses on the WebView's history.
 */
package com.sollario.infinitypro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.infinitypro.R;

/**
 * A web page inside the app: the argument "webUrl" (or, with "webOpenNativeBrowser", in the
 * phone's browser) or the HTML in "webData". Back goes back in the page's history first.
 */
public class Fragment_WebBrowser extends Fragment_Basic {

	protected WebView mWebView;

	@Override
	protected int getLayout() {
		return R.layout.fragment_webbrowser;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			Bundle args = getArguments() != null ? getArguments() : new Bundle();
			String url = args.getString("webUrl");
			String data = args.getString("webData");
			// The external-browser path needs a non-empty URL; without one the flag is ignored.
			// Finishing the host activity keeps an empty screen from staying behind the browser.
			if (args.getBoolean("webOpenNativeBrowser", false) && !TextUtils.isEmpty(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				getActivity().finish();
				return;
			}
			mWebView = (WebView) rootView.findViewById(R.id.webBrowser_webView);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Setting a plain WebViewClient keeps link navigation inside this WebView rather than
			// handing it to another app.
			mWebView.setWebViewClient(new WebViewClient());
			// When both arguments are given, webUrl wins over webData.
			if (!TextUtils.isEmpty(url)) {
				mWebView.loadUrl(url);
			} else if (!TextUtils.isEmpty(data)) {
				mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean canGoBack() {
		// Returning false tells the host the back press was spent on a WebView history step. True
		// lets the host handle it.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return false;
		}
		return true;
	}
}
