/*
 * Shows a web page taken from the "webviewurl" argument. onCreateView finds the WebView and the
 * spinner in the layout from getLayout(). Once the activity exists, the settings, the client and
 * then the load are applied in that order. isLoaded tracks whether the current load has finished.
 */
package com.sollario.readersdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.readersdk.R;

/**
 * A page in a WebView with a loading view shown until the page has finished. The URL comes from
 * the argument "webviewurl".
 */
public class Fragment_Webview extends Fragment_Basic {

	protected WebView mWebView;
	protected View loading;
	protected boolean isLoaded;

	@Override
	protected int getLayout() {
		return R.layout.fragment_reader_webview;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mWebView = view.findViewById(R.id.reader_webview);
		loading = view.findViewById(R.id.reader_webview_loadingSpinner);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			setupWebSettings();
			// The client is set before loadUrl so the first page's onPageFinished is not missed.
			setupWebViewClient();
			loadUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setupWebSettings() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
	}

	public void setupWebViewClient() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				isLoaded = true;
				// The spinner view may not be in the layout, hence the null check.
				if (loading != null)
					loading.setVisibility(View.GONE);
			}
		});
	}

	protected void loadUrl() {
		// Without the argument nothing loads and the spinner stays visible.
		if (getArguments() != null && getArguments().getString("webviewurl") != null) {
			isLoaded = false;
			mWebView.loadUrl(getArguments().getString("webviewurl"));
		}
	}
}
