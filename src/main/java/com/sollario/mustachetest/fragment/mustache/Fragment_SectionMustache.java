/*
 * Renders one Section through a Mustache template and turns in-page article links into article
 * openings. loadContent does nothing until mSection is set. getContentName uses the section's
 * name, so each section can have its own template. overrideUrl matches the link's last path
 * segment against the section's own article list via findArticle. It hands a match to
 * mArticleHandler when one is set, else to the application.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.net.Uri;
import android.webkit.WebView;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.component.Listeners;

/**
 * A section page rendered from its "Sections" flat plan template with the Section as the model.
 * A link "sollario://article/<MongoID>" in the page opens that article of the section.
 */
public class Fragment_SectionMustache extends Fragment_Mustache {

    protected static final String SCHEME = "sollario";
    protected static final String HOST_ARTICLE = "article";

    public Listeners.Listener_ArticleHandler mArticleHandler;
    public Section mSection;

    @Override
    public void loadContent() {
        try {
            if (mSection != null) {
                loadTemplate(getTemplateString(), mSection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getContentType() {
        return "Sections";
    }

    @Override
    protected String getContentName() {
        // With no section, the template name falls back to "Default".
        return mSection != null ? mSection.name : "Default";
    }

    @Override
    protected boolean overrideUrl(WebView webView, Uri uri) {
        try {
            if (SCHEME.equalsIgnoreCase(uri.getScheme()) && HOST_ARTICLE.equalsIgnoreCase(uri.getHost())) {
                Article article = findArticle(uri.getLastPathSegment());
                if (article != null && mArticleHandler != null) {
                    mArticleHandler.articleRequested(article);
                } else if (article != null) {
                    mMustacheApplication.loadArticle(getActivity(), article);
                }
                // Consumed even when no article matches, so the WebView never tries to load the
                // custom scheme.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.overrideUrl(webView, uri);
    }

    /**
     * Linear search using an exact, case-sensitive MongoID comparison; the first match wins.
     * Returns null when the section, its article list or the id is null.
     */
    protected Article findArticle(String mongoId) {
        if (mSection != null && mSection.Articles != null && mongoId != null) {
            for (Article article : mSection.Articles) {
                if (mongoId.equals(article.MongoID)) {
                    return article;
                }
            }
        }
        return null;
    }
}
