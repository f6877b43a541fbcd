/*
 * loadContent takes the article template from getTemplateString, replaces each configured article
 * font placeholder with its size, and passes the result with mArticle to loadTemplate; nothing is
 * rendered while mArticle is null. getContentType returns "Articles", and getContentName returns
 * the article's section, or "Default" when there is none.
 */
package com.sollario.mustachetest.fragment.mustache;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.object.config.AppConfig_FontSetting;

/**
 * An article page rendered from its "Articles" flat plan template with the Article as the model;
 * the config's article font placeholders ({{ArticleBodySize}} etc.) take the current sizes.
 */
public class Fragment_Article extends Fragment_Mustache {

    public Article mArticle;

    @Override
    public void loadContent() {
        try {
            if (mArticle != null) {
                String template = getTemplateString();
                // Without a fonts config, the template is rendered as fetched.
                if (template != null && mMustacheApplication.mAppConfigRoot.mFonts != null && mMustacheApplication.mAppConfigRoot.mFonts.mArticleFonts != null) {
                    for (AppConfig_FontSetting font : mMustacheApplication.mAppConfigRoot.mFonts.mArticleFonts) {
                        String size = Integer.toString(font.mSize);
                        // Triple braces are replaced before double ones; the other order would
                        // leave a brace on each side, so placeholder ArticleBodySize at size 16
                        // turns "{{{ArticleBodySize}}}" into "16" rather than "{16}".
                        template = template.replace("{{{" + font.mPlaceholder + "}}}", size).replace("{{" + font.mPlaceholder + "}}", size);
                    }
                }
                loadTemplate(template, mArticle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getContentType() {
        return "Articles";
    }

    @Override
    protected String getContentName() {
        return mArticle != null && mArticle.Section != null ? mArticle.Section : "Default";
    }
}
