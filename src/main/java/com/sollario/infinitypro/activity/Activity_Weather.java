/*
 * Loads the weather URL in a JavaScript-enabled WebView and goes back through its history before
 * closing.
 */
package com.sollario.infinitypro.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.infinitypro.R;

/**
 * Shows the weather page (R.string.urls_weather) in a web view.
 */
public class Activity_Weather extends Activity_BasicTitleToolbar {

	protected WebView mWebView;

	@Override
	protected int getLayout() {
		return R.layout.activity_webpage_base;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		try {
			if (mTitle != null) {
				mTitle.setText(proApplication.getTranslatedString(R.string.drawer_weather));
			}
			mWebView = (WebView) findViewById(R.id.webpage_webView);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps navigation inside this web view.
			mWebView.setWebViewClient(new WebViewClient());
			mWebView.loadUrl(getString(R.string.urls_weather));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns to the previous web page while there is one; otherwise the activity closes.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		super.onBackPressed();
	}
}
