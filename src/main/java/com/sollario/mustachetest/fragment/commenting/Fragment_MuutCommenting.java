package com.sollario.mustachetest.fragment.commenting;

import android.os.Bundle;
import android.text.TextUtils;

import com.sollario.mustachetest.R;

/**
 * Muut comments of an article: the Muut embed page (urls_commenting_muut with {ARTICLE_ID}
 * from the "articleId" argument) in the in-app web view.
 */
public class Fragment_MuutCommenting extends Fragment_Commenting
{
    public static final String ARGS_ARTICLE_ID = "articleId";

    @Override
    protected void loadUrl()
    {
        try
        {
            Bundle bundle = getArguments();
            if(bundle != null)
            {
                String articleId = bundle.getString(ARGS_ARTICLE_ID);
                if(!TextUtils.isEmpty(articleId))
                {
                    mWebView.loadUrl(getString(R.string.urls_commenting_muut).replace("{ARTICLE_ID}", articleId));
                }
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
