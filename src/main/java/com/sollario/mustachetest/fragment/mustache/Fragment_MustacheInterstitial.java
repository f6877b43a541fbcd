/*
 * Renders an interstitial by passing the template picked from getContentType and getContentName to
 * loadTemplate, with mMustacheInterstitial as the model. It also catches the one custom link the
 * page can use to tell the listener to change page.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.net.Uri;
import android.webkit.WebView;

import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.MustacheInterstitial;

/**
 * An interstitial page rendered from the "ArticleInterstitial" or "SectionInterstitial" flat
 * plan; a link "sollario://next" in it moves the pager on.
 */
public class Fragment_MustacheInterstitial extends Fragment_Mustache {

    public Listeners.Listener_MustacheAdvert mMustacheAdvertListener;
    public MustacheInterstitial mMustacheInterstitial;

    @Override
    public void loadContent() {
        try {
            loadTemplate(getTemplateString(), mMustacheInterstitial);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getContentType() {
        // A null model falls back to the section template, so "ArticleInterstitial" is chosen only
        // when the model exists and isArticle is true.
        return mMustacheInterstitial != null && mMustacheInterstitial.isArticle ? "ArticleInterstitial" : "SectionInterstitial";
    }

    @Override
    protected String getContentName() {
        return "Default";
    }

    @Override
    protected boolean overrideUrl(WebView webView, Uri uri) {
        try {
            if ("sollario".equalsIgnoreCase(uri.getScheme()) && "next".equalsIgnoreCase(uri.getHost())) {
                if (mMustacheAdvertListener != null) {
                    mMustacheAdvertListener.changePageCommand();
                }
                // The link is consumed even with no listener set, so the WebView never tries to
                // load the custom scheme.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any other link, and one whose check threw, goes to the base class.
        return super.overrideUrl(webView, uri);
    }
}
