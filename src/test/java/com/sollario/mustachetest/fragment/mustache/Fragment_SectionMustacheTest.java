/*
 * Renders single Mustache pages without the rest of the app. design() writes a template where the
 * app looks for a design and returns a flat plan naming it. render() adds the prepared fragment to
 * a bare activity and returns the HTML its web view was given. The first test fills a section's
 * name and articles into a template and taps an article link; the second sets the app's font
 * config and checks that the article template gets the configured size.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.HolderTestSupport;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_FontSetting;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class Fragment_SectionMustacheTest
{
    /** Writes the design's template where the config zip leaves it and returns its flat plan. */
    private AppConfig_FlatPlan design(String id, String template) throws Exception
    {
        MustacheApplication app = MustacheApplication.getInstance();
        // The template path is built from mCacheDir, so it is set first; the folder is
        // cacheDir/config/id/ and the file is id.html, for example config/Plain/Plain.html.
        app.mCacheDir = app.getCacheDir().getAbsolutePath();
        File folder = new File(app.mCacheDir + "/config/" + id + "/");
        folder.mkdirs();
        FileWriter writer = new FileWriter(new File(folder, id + ".html"));
        writer.write(template);
        writer.close();
        AppConfig_FlatPlan flatPlan = new AppConfig_FlatPlan();
        flatPlan.mDesignId = id;
        return flatPlan;
    }

    /** Shows the page and waits for the rendered HTML. */
    private String render(Fragment_Mustache page) throws Exception
    {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its web view exists when it is read on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView webView = page.mWebView;
        // HolderTestSupport.waitFor runs the main looper for up to 5000 ms until the page has been
        // loaded.
        assertTrue(HolderTestSupport.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null));
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void rendersTheSectionThroughItsTemplateAndOpensATappedArticle() throws Exception
    {
        Article article = new Article();
        article.MongoID = "a1";
        article.Headline = "Harbour reopens";
        Section section = new Section();
        section.name = "News";
        section.Articles = new ArrayList<>();
        section.Articles.add(article);

        final Article[] requested = new Article[1];
        Fragment_SectionMustache page = new Fragment_SectionMustache();
        page.mSection = section;
        // The Articles block repeats once per article, so the one article gives one link with its
        // id and headline.
        page.mFlatPlan = design("Plain", "<h1>{{name}}</h1>{{#Articles}}<a href=\"sollario://article/{{MongoID}}\">{{Headline}}</a>{{/Articles}}");
        page.mArticleHandler = tapped -> requested[0] = tapped;

        String html = render(page);
        assertTrue(html, html.contains("<h1>News</h1>") && html.contains(">Harbour reopens</a>"));

        // The page handles a tapped article link and gives the matching Article to
        // mArticleHandler; assertSame checks it is the very object from the section.
        assertTrue(page.overrideUrl(page.mWebView, Uri.parse("sollario://article/a1")));
        assertSame(article, requested[0]);
    }

    @Test
    public void anArticlePageTakesTheCurrentTextSizes() throws Exception
    {
        MustacheApplication app = MustacheApplication.getInstance();
        app.mAppConfigRoot = new AppConfig_Root();
        app.mAppConfigRoot.mFonts = new AppConfig_Fonts();
        AppConfig_FontSetting body = new AppConfig_FontSetting();
        body.mPlaceholder = "ArticleBodySize";
        // The placeholder name is the template tag, so {{ArticleBodySize}} in the template below
        // turns into 19.
        body.mSize = 19;
        app.mAppConfigRoot.mFonts.mArticleFonts = new ArrayList<>();
        app.mAppConfigRoot.mFonts.mArticleFonts.add(body);

        Article article = new Article();
        article.Headline = "Storm warning";
        Fragment_Article page = new Fragment_Article();
        page.mArticle = article;
        page.mFlatPlan = design("Story", "<p style=\"font-size:{{ArticleBodySize}}px\">{{Headline}}</p>");

        String html = render(page);
        assertTrue(html, html.contains("<p style=\"font-size:19px\">Storm warning</p>"));
    }
}
