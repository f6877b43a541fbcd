/*
 * Builds one HTML string from mArticle and loads it into the WebView of the browser layout. The
 * caller sets mArticle, mArticleCss and fontSize before the view is created. If it changes them
 * later, it calls loadArticleSummary again to redraw.
 */
package com.sollario.infinitypro.fragment.article;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.object.Article;

/**
 * One article page of the legacy article pager: headline, author and body as HTML with the
 * article CSS, at fontSize. loadArticleSummary (re)loads it.
 */
public class Fragment_Article extends Fragment_Basic {

	public Article mArticle;
	public String mArticleCss;
	public int fontSize = 16;
	protected WebView mWebView;

	@Override
	protected int getLayout() {
		return R.layout.fragment_webbrowser;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			mWebView = (WebView) rootView.findViewById(R.id.webBrowser_webView);
			loadArticleSummary();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadArticleSummary() {
		try {
			// Before onActivityCreated, or with no article, this returns without rendering. A
			// later call renders once both are present.
			if (mWebView == null || mArticle == null) {
				return;
			}
			StringBuilder html = new StringBuilder("<html><head><style>");
			// The body rule follows the article CSS, so at equal specificity it overrides any body
			// font size the CSS sets. The default fontSize of 16 gives body{font-size:16px;}.
			html.append(mArticleCss != null ? mArticleCss : "").append(" body{font-size:").append(fontSize).append("px;}</style></head><body>");
			html.append("<h1>").append(TextUtils.htmlEncode(mArticle.Headline != null ? mArticle.Headline : "")).append("</h1>");
			if (!TextUtils.isEmpty(mArticle.Author)) {
				html.append("<p class=\"author\">").append(TextUtils.htmlEncode(mArticle.Author)).append("</p>");
			}
			// Headline and author are escaped as text, but Description goes in as raw HTML.
			// Summary is used only when Description is null, so an empty Description still wins
			// over it.
			html.append(mArticle.Description != null ? mArticle.Description : (mArticle.Summary != null ? mArticle.Summary : ""));
			html.append("</body></html>");
			mWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
