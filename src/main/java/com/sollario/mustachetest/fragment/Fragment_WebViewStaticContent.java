package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Shows the HTML handed over in ARGS_HTML_CONTENT (menu "webView" items without an http address);
 * links in it go to the application (external browser) as in Fragment_WebView.
 */
public class Fragment_WebViewStaticContent extends Fragment_WebView
{
    public static final String ARGS_HTML_CONTENT = "htmlContent";

    @Override
    protected void loadUrl()
    {
        try
        {
            Bundle bundle = getArguments();
            if(bundle != null)
            {
                String htmlContent = bundle.getString(ARGS_HTML_CONTENT);
                if(!TextUtils.isEmpty(htmlContent))
                {
                    mWebView.loadDataWithBaseURL("file://" + mMustacheApplication.mCacheDir + "/config/", htmlContent, "text/html", "UTF-8", null);
                }
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
