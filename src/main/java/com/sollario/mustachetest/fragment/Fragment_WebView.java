/*
 * Shows a web page from the fragment's arguments in a WebView and keeps a disk copy of the pages
 * it visits so they can be shown again offline. onCreateView finds the WebView, and
 * onActivityCreated then sets up settings, the page client and the fullscreen-video chrome client,
 * in that order, before loading the URL. Each intercepted request goes through allowAppIntercept
 * to getResponse. Online, it warms the image cache or saves the response under webcache, keyed by
 * an MD5 of the URL. Offline, it serves that copy, a placeholder image or a warning snippet
 * instead. The text-size helpers read the "userPreferences" SharedPreferences file.
 */
package com.sollario.mustachetest.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.downloads.cache.CacheEntryRequest;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.utilities.MiscUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import name.cpr.VideoEnabledWebChromeClient;
import name.cpr.VideoEnabledWebView;

/**
 * Subclasses customise behaviour by overriding the protected hooks pageFinished, allowAppIntercept
 * and overrideUrl. The layout from getLayout must contain webView, nonVideoLayout and videoLayout
 * ids, because onCreateView and setupWebChromeClient look them up.
 */
public class Fragment_WebView extends Fragment_MustacheBasic
{
    /**
     * Argument key read by loadUrl; a missing or empty value leaves the WebView with nothing
     * loaded.
     */
    public static final String ARGS_URL = "url";
    /**
     * Argument key read by loadUrl only when the URL is non-empty; when true, overrideUrl lets the
     * WebView follow links itself instead of handing them to the application.
     */
    public static final String ARGS_DISABLE_REDIRECT_PROMPT = "disableRedirectPrompt";

    public VideoEnabledWebView mWebView;

    protected boolean mUsesPresetFontSize;
    /**
     * Starts false, so links go to the application's openUrl until loadUrl copies the argument
     * value in.
     */
    protected boolean mDisableRedirectPrompt;

    /**
     * Built in setupWebChromeClient, which needs getView(), so it can exist only after
     * onCreateView has returned the root.
     */
    private VideoEnabledWebChromeClient mVideoEnabledWebChromeClient;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_webview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The superclass inflates getLayout(), and the WebView is then looked up inside that root.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try
        {
            // The cast throws ClassCastException if the layout's webView is a plain WebView; the
            // exception is caught here and mWebView stays null.
            mWebView = (VideoEnabledWebView)rootView.findViewById(R.id.webView);
        }catch(Exception ex){ex.printStackTrace();}

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            // Settings and the page client are set before loadUrl so the first page already gets
            // intercepted requests and routed links. The chrome client can be built here because
            // getView() is available once onCreateView has returned.
            setupWebSettings();
            setupWebViewClient();
            setupWebChromeClient();
            loadUrl();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebSettings()
    {
        try
        {
            // The app cache path is the application's cache directory, the same root that holds
            // the webcache folder written in getResponse.
            String cacheDir = mMustacheApplication.getCacheDir().getAbsolutePath();

            WebSettings webSettings = mWebView.getSettings();
            // JavaScript, DOM storage, database and file access are all switched on so scripted
            // pages and embedded players can run.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCachePath(cacheDir);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupWebViewClient()
    {
        try
        {
            mWebView.setWebViewClient(new WebViewClient()
            {
                // Older callback that takes a string URL; both overloads delegate to overrideUrl
                // so link handling is the same on every platform level.
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    try
                    {
                        return (overrideUrl(view, Uri.parse(url)));
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }

                // Suppressed because WebResourceRequest and its getUrl exist only on newer
                // platform levels.
                @SuppressLint("NewApi")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                {
                    try
                    {
                        return (overrideUrl(view, request.getUrl()));
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap facIcon)
                {
                    super.onPageStarted(view, url, facIcon);
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // The default handling runs first, then the pageFinished hook; an exception
                    // from a subclass hook is swallowed so the client keeps working.
                    super.onPageFinished(view, url);
                    try
                    {
                        pageFinished(view, url);
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url)
                {
                    try
                    {
                        // A non-null response replaces the network load, while null lets the
                        // WebView fetch the URL normally through super.
                        WebResourceResponse response = allowAppIntercept(view, url);
                        if(response != null)
                            return response;
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    WebResourceResponse response = super.shouldInterceptRequest(view, url);
                    return response;
                }
            });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Empty by default; onPageFinished calls it after each page finishes loading, for subclasses
     * to override.
     */
    protected void pageFinished(WebView view, String url)
    {

    }

    protected WebResourceResponse getResponse(final String url)
    {
        try
        {
            // A detached fragment has no resources to read, so interception is skipped.
            if(!isAdded())
                return null;

            // Schemes other than http and https, such as file: or about:, pass through untouched.
            if(!url.startsWith("http://") && !url.startsWith("https://"))
                return null;

            // Images are recognised only by suffix, so a URL like ".../photo.jpg?w=200" falls
            // through to the page handling below.
            if(url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif"))
            {
                // Offline, the image comes from the image handler's cache or, failing that, the
                // placeholder drawable, re-encoded as JPEG at quality 100 and streamed back.
                if(!NetworkUtils.isConnected(mApplication))
                {
                    BitmapDrawable bd = MustacheApplication.mImageHandler.getBitmapFromCache(url);

                    if (bd == null)
                    {
                        bd = (BitmapDrawable) getResources().getDrawable(R.drawable.placeholder);
                    }

                    Bitmap bm = bd.getBitmap();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] dt = bos.toByteArray();

                    ByteArrayInputStream bis = new ByteArrayInputStream(dt);
                    WebResourceResponse response = new WebResourceResponse("image/*", "base64", bis);

                    return response;
                }
                else
                {
                    // Online, the request fills the image handler's cache so a later offline load
                    // can find the image; returning null lets the WebView load it itself.
                    MustacheApplication.mImageHandler.makeImageRequest(url);
                    return null;
                }
            }

            WebResourceResponse response = null;

            if(!NetworkUtils.isConnected(mApplication))
            {
                // The file name is the MD5 of the full URL string, the same name the writer in
                // onSuccess uses, so one URL always maps to one file.
                File cachedContent = new File(mMustacheApplication.getCacheDir() + "/webcache/" + MiscUtils.makeMd5(url));

                if(cachedContent.exists())
                {
                    InputStream is = new FileInputStream(cachedContent);
                    // The content type is chosen by suffix: .css, .js, and otherwise HTML.
                    String contentType = "text/html";
                    if(url.endsWith(".css"))
                        contentType = "text/css";
                    else if(url.endsWith(".js"))
                        contentType = "application/javascript";

                    response = new WebResourceResponse(contentType, "utf-8", is);

                    return response;
                }
                else if(url.contains("youtube.com/embed/"))
                {
                    // When no saved copy of an embedded YouTube player exists, an HTML snippet is
                    // served instead: the webview_offline text with {CONTENTS} replaced by the
                    // YouTube-specific string.
                    String warningMessage = "<div class=\"summary\">" + getResources().getString(R.string.webview_offline).replace("{CONTENTS}", getResources().getString(R.string.webview_offline_youtube)) + "</div>";
                    InputStream is = new ByteArrayInputStream(warningMessage.getBytes());
                    response = new WebResourceResponse("text/html", "utf-8", is);

                    return response;
                }
                else if(url.contains("facebook.com/plugins"))
                {
                    // Same fallback for Facebook plugin frames; any other offline miss leaves
                    // response null and reaches the final return null.
                    String warningMessage = "<div class=\"summary\">" + getResources().getString(R.string.webview_offline).replace("{CONTENTS}", getResources().getString(R.string.webview_offline_facebook)) + "</div>";
                    InputStream is = new ByteArrayInputStream(warningMessage.getBytes());
                    response = new WebResourceResponse("text/html", "utf-8", is);

                    return response;
                }
            }
            else
            {
                // Online, every non-image HTTP request is also fetched as a cache entry on the
                // shared request queue, and its success listener saves the body under webcache for
                // later offline visits.
                CacheEntryRequest entryRequest = new CacheEntryRequest(url, false, new CacheEntryRequest.CacheEntrySuccessListener()
                {
                    @Override
                    public void onSuccess(final String url, final Cache.Entry cacheEntry)
                    {
                        // A null entry means nothing is written and nothing is reported.
                        if(cacheEntry != null)
                        {
                            try
                            {
                                // The disk write runs on the reader thread pool rather than on the
                                // listener's thread.
                                ReaderThreadPoolManager.getInstance().addRunnable(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // The body is decoded with the charset that
                                            // HttpHeaderParser takes from the response headers.
                                            String json = new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));

                                            File dir = new File(mMustacheApplication.getCacheDir() + "/webcache/");
                                            // mkdirs does nothing when the directory already
                                            // exists, but it is needed before the first write.
                                            dir.mkdirs();

                                            FileOutputStream fos = new FileOutputStream(mMustacheApplication.getCacheDir() + "/webcache/" + MiscUtils.makeMd5(url));
                                            OutputStreamWriter osw = new OutputStreamWriter(fos);
                                            // The nested finally closes the writer and then the
                                            // file stream, even if writing or closing the writer
                                            // throws.
                                            try
                                            {
                                                osw.write(json);
                                                osw.flush();
                                                fos.flush();
                                            }
                                            finally
                                            {
                                                try
                                                {
                                                    osw.close();
                                                }
                                                finally
                                                {
                                                    fos.close();
                                                }
                                            }
                                            // Reached only after a successful write; on
                                            // IOException the entry is neither reported through
                                            // fileWasGood nor is the runnable removed from the
                                            // pool.
                                            RequestQueueSingleton.getInstance().fileWasGood(url, cacheEntry);
                                            ReaderThreadPoolManager.getInstance().removeRunnable(this);
                                        }
                                        catch(IOException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }, null);
                // The request is only queued; getResponse does not wait for it and returns null.
                RequestQueueSingleton.getInstance().addToRequestQueue(entryRequest);
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Reached for every online request, every offline miss without a YouTube or Facebook
        // fallback, and after any caught exception.
        return null;
    }

    protected WebResourceResponse allowAppIntercept(final WebView view, final String url)
    {
        // Default hook that just delegates. An override can serve its own content, or return null
        // to fall back to the normal load.
        return getResponse(url);
    }

    protected void setupWebChromeClient()
    {
        try
        {
            // Both containers come from the fragment's root view, and VideoEnabledWebChromeClient
            // switches between them when a video enters or leaves fullscreen.
            View nonVideoLayout = getView().findViewById(R.id.nonVideoLayout);
            ViewGroup videoLayout = (ViewGroup)getView().findViewById(R.id.videoLayout);

            mVideoEnabledWebChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, mWebView);
            mVideoEnabledWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
            {
                @SuppressLint("NewApi")
                @Override
                public void toggledFullscreen(boolean fullscreen)
                {
                    try
                    {
                        // Entering fullscreen ORs in FULLSCREEN and KEEP_SCREEN_ON and dims the
                        // system bars. Leaving clears just those two flags with AND-NOT and makes
                        // the bars visible again, so other window flags stay untouched.
                        if (fullscreen)
                        {
                            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getActivity().getWindow().setAttributes(attrs);
                            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }
                        else
                        {
                            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getActivity().getWindow().setAttributes(attrs);
                            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }

                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            mWebView.setWebChromeClient(mVideoEnabledWebChromeClient);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the caller should handle Back itself. If the WebView has history, it steps
     * back and returns false; a null WebView, no history or an exception gives true.
     */
    public boolean canGoBack()
    {
        try
        {
            if(mWebView != null && mWebView.canGoBack())
            {
                mWebView.goBack();
                return false;
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * While the prompt is enabled, every navigation goes to the application's openUrl and true
     * stops the WebView from loading it. With the flag set, or after an exception, false lets the
     * WebView load the URL itself.
     */
    protected boolean overrideUrl(WebView webView, final Uri uri)
    {
        try
        {
            if(!mDisableRedirectPrompt)
            {
                mMustacheApplication.openUrl(getActivity(), uri.toString());
                return true;
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return false;
    }

    protected void loadUrl()
    {
        try
        {
            // Fragment arguments alone drive loading; no bundle or an empty url leaves a blank
            // page and mDisableRedirectPrompt false.
            Bundle bundle = getArguments();
            if(bundle != null)
            {
                String url = bundle.getString(ARGS_URL);

                if(!TextUtils.isEmpty(url))
                {
                    // Read before loadUrl so the first navigations already see the flag.
                    mDisableRedirectPrompt = bundle.getBoolean(ARGS_DISABLE_REDIRECT_PROMPT);

                    mWebView.loadUrl(url);
                }
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the saved currentHeaderTextSize, defaulting to the configured mOriginalFontSize.
     * Example: nothing saved and an original size of 18 gives 18. It gives -1 when any link of the
     * config chain is null or an exception occurs.
     */
    protected int getHeaderTextSize()
    {
        try
        {
            int textSize;
            if (mMustacheApplication != null &&
                    mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mFonts != null &&
                    mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts != null)
            {
                SharedPreferences sharedPreferences = mMustacheApplication.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                textSize = sharedPreferences.getInt("currentHeaderTextSize", mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts.mOriginalFontSize);
                return textSize;
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Same as getHeaderTextSize but for the other-fonts config and the currentOtherTextSize key,
     * with -1 on a missing config or exception.
     */
    protected int getOtherTextSize()
    {
        try
        {
            int textSize;
            if (mMustacheApplication != null &&
                    mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mFonts != null &&
                    mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts != null)
            {
                SharedPreferences sharedPreferences = mMustacheApplication.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                textSize = sharedPreferences.getInt("currentOtherTextSize", mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts.mOriginalFontSize);
                return textSize;
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Reads the "sad" int first; when that is absent or stored as -1, it falls back to
     * "ArticleBodySize", default 12. So with neither key set the result is 12, and -1 is returned
     * only when reading preferences throws.
     */
    protected int getPreferredTextSize()
    {
        int currentSetting = -1;
        try
        {
            SharedPreferences sharedPreferences = mMustacheApplication.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            currentSetting = sharedPreferences.getInt("sad", -1);
            if (currentSetting == -1)
                currentSetting = sharedPreferences.getInt("ArticleBodySize", 12);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return currentSetting;
    }
}
