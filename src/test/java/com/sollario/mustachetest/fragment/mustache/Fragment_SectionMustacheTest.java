package com.sollario.mustachetest.fragment.mustache;

import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.HolderTestSupport;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class Fragment_SectionMustacheTest
{
    @Test
    public void rendersTheSectionThroughItsTemplateAndOpensATappedArticle() throws Exception
    {
        MustacheApplication app = MustacheApplication.getInstance();
        File design = new File(app.mCacheDir + "/config/Plain/");
        design.mkdirs();
        FileWriter template = new FileWriter(new File(design, "Plain.html"));
        template.write("<h1>{{name}}</h1>{{#Articles}}<a href=\"sollario://article/{{MongoID}}\">{{Headline}}</a>{{/Articles}}");
        template.close();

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
        page.mFlatPlan = new AppConfig_FlatPlan();
        page.mFlatPlan.mDesignId = "Plain";
        page.mArticleHandler = tapped -> requested[0] = tapped;

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        WebView webView = page.mWebView;
        assertTrue(HolderTestSupport.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null));
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertTrue(loaded.data, loaded.data.contains("<h1>News</h1>") && loaded.data.contains(">Harbour reopens</a>"));

        assertTrue(page.overrideUrl(webView, Uri.parse("sollario://article/a1")));
        assertSame(article, requested[0]);
    }
}
