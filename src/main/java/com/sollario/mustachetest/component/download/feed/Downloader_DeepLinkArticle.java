/*
 * download sets mContext and captures mFeedUrl on the calling thread. A new thread then fetches
 * the JSON with fetchArticle, picks out the article object and parses it with the inherited
 * sections parser. The outcome is posted to the main thread: downloadComplete with the article, or
 * downloadFailed.
 */
package com.sollario.mustachetest.component.download.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.infinitypro.component.feed.Downloader_Sections;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.component.Listeners;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one article (a push deep link or a related article) from mFeedUrl and parses it like a
 * sections feed article (dates read with mFormat, written with the short and long formats). The
 * feed is the article object itself, or an object whose "Articles" array holds it first. The
 * listener hears on the main thread.
 */
public class Downloader_DeepLinkArticle extends Downloader_Sections {

    public void download(Context context, final Listeners.Listener_ArticleDeepLink listener) {
        mContext = context.getApplicationContext();
        // mFeedUrl is read once here, so changing it after download() starts does not affect this
        // request.
        final String url = mFeedUrl;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Article article = null;
                try {
                    JSONObject obj = new JSONObject(fetchArticle(url));
                    JSONArray articles = obj.optJSONArray("Articles");
                    // With an Articles array only its first entry is used. An empty array makes
                    // getJSONObject(0) throw, and that ends in downloadFailed.
                    if (articles != null) {
                        obj = articles.getJSONObject(0);
                    }
                    article = parseArticle(obj);
                    // Section comes from the same object as the article and is null when the key
                    // is absent.
                    article.Section = obj.optString("Section", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Article result = article;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener means the result is simply dropped.
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.downloadComplete(result);
                        } else {
                            listener.downloadFailed();
                        }
                    }
                });
            }
        }, "Downloader_DeepLinkArticle").start();
    }

    protected String fetchArticle(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and each read may take up to 15 seconds before timing out.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 counts as failure, including 204 or 404, and the message
            // carries the status and URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure, so each call releases its connection.
            connection.disconnect();
        }
    }
}
