/*
 * Fetches the sections feed on a worker thread, parses it into Section objects with their
 * articles, and posts the result to the listener on the main thread. A body that parses is written
 * to a file, and its Last_Updated value goes into the prefs, which Downloader_LastUpdated later
 * compares against. If fetching or parsing fails, the kept file is parsed instead. Both paths use
 * the same parser, so a kept copy gets the same placeholder and date handling as a fresh one. The
 * public fields must be set before download, since setFeedUrl and the parsers read them during the
 * call.
 */
package com.sollario.infinitypro.component.feed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Consts;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Multimedia;
import com.sollario.infinitypro.object.RelatedArticleStub;
import com.sollario.infinitypro.object.Section;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads the sections feed (R.string.urls_sections) and parses it into sections with their
 * articles. The feed is {"Last_Updated": "...", "Data": [{"SectionID", "Name", "Index", "Colour",
 * "Articles": [...]}]}. A good answer is kept in the files dir (feeds/sections.json) and its
 * Last_Updated value in the prefs; when the download fails the kept copy is given instead, and
 * downloadFailed is told only when there is none.
 */
public class Downloader_Sections {

    /**
     * File name of the kept copy inside the feed directory under the app's files dir.
     */
    public static final String FEED_FILE = "sections.json";

    /**
     * Overwritten by setFeedUrl on each download, so a value set here by hand does not last.
     */
    public String mFeedUrl;
    public String mAppPlatId;
    public String mUserId;
    /** Input date format of LastUpdated, and the two output formats. */
    public String mFormat;
    public String mShortFormat;
    public String mLongFormat;
    /** Image given to articles that have none. */
    public String mPlaceholder;
    /**
     * When true, ShortLastUpdated and LongLastUpdated keep the raw LastUpdated text.
     */
    public boolean mDisableDateConversion;

    protected Context mContext;

    protected void setFeedUrl() {
        // A null id becomes an empty string. The user id is appended straight after the whole URL,
        // with no separator added.
        mFeedUrl = mContext.getString(R.string.urls_sections).replace("{APP_ID}", mAppPlatId != null ? mAppPlatId : "")
                + (mUserId != null ? mUserId : "");
    }

    public void download(Context context, final Listeners.Listener_Sections listener) {
        mContext = context.getApplicationContext();
        setFeedUrl();
        final String url = mFeedUrl;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null only when both the download and the kept copy fail, and that null is
                // what leads to downloadFailed.
                ArrayList<Section> sections = null;
                try {
                    String body = fetch(url);
                    // Parsing comes before saving, so a body that is not a usable feed never
                    // replaces the kept copy.
                    sections = parse(body);
                    try {
                        // A failed save is only logged; the freshly parsed sections are still
                        // delivered.
                        saveFeed(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback result is reported exactly like a fresh download (autoUpdate
                    // false), so the listener cannot tell the two apart.
                    try {
                        String kept = loadFeed();
                        if (kept != null) {
                            sections = parse(kept);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                final ArrayList<Section> result = sections;
                // Posted to the main looper, so listener callbacks run on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.downloadComplete(result, false);
                        } else {
                            listener.downloadFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /** GET the url; anything but 200 throws. */
    static String fetch(String url) throws Exception {
        // Also used by Downloader_LastUpdated. Connect and read each time out after 15 seconds,
        // and the thrown exception makes callers treat a bad status like a network failure.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Runs even when the status check throws, so the connection is always released.
            connection.disconnect();
        }
    }

    protected File getFeedFile() {
        File dir = new File(mContext.getFilesDir(), Consts.FEED_DIR);
        // Creates the feed directory on first use; when the directory already exists this does
        // nothing.
        dir.mkdirs();
        return new File(dir, FEED_FILE);
    }

    protected void saveFeed(String body) throws Exception {
        FileOutputStream out = new FileOutputStream(getFeedFile());
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // Last_Updated is read only after the file is written, so the prefs change only once the
        // file holds the matching body. A missing key stores an empty string, which
        // Downloader_LastUpdated then treats as changed.
        String lastUpdated = new JSONObject(body).optString(Consts.JSON_LAST_UPDATED, "");
        mContext.getSharedPreferences(Consts.FILE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Consts.FEED_LAST_UPDATE, lastUpdated)
                .putLong(Consts.FEED_LAST_UPDATE_MILLIS, System.currentTimeMillis())
                .apply();
    }

    protected String loadFeed() throws Exception {
        File file = getFeedFile();
        // With no kept copy yet, for example on a first run with no network, this returns null and
        // download reports downloadFailed.
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        // The buffer is sized from the file length. The loop is needed because one read may return
        // fewer bytes than asked for, and it stops early at end of stream.
        byte[] data = new byte[(int) file.length()];
        int offset = 0;
        while (offset < data.length) {
            int read = in.read(data, offset, data.length - offset);
            if (read < 0) break;
            offset += read;
        }
        in.close();
        return new String(data, "UTF-8");
    }

    protected ArrayList<Section> parse(String body) throws Exception {
        // getJSONArray throws when Data is missing, which counts as a failed download or an
        // unusable kept copy.
        JSONArray data = new JSONObject(body).getJSONArray(Consts.JSON_DATA);
        ArrayList<Section> sections = new ArrayList<Section>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            Section section = new Section();
            section.sectionId = obj.optInt(Consts.JSON_SECTION_ID);
            section.name = obj.optString("Name");
            // Index defaults to the entry's position in Data; for example, the third entry without
            // Index gets 2.
            section.index = obj.optInt(Consts.JSON_INDEX, i);
            String colour = obj.optString("Colour", "");
            // An empty or missing Colour leaves sectionColour at its default. An unparsable one
            // sets -2, which SectionsHandler.getSectionColour reports as 0.
            if (!TextUtils.isEmpty(colour)) {
                try {
                    section.sectionColour = Color.parseColor(colour);
                } catch (Exception e) {
                    section.sectionColour = -2;
                }
            }
            section.Articles = new ArrayList<Article>();
            JSONArray articles = obj.optJSONArray(Consts.JSON_ARTICLES);
            if (articles != null) {
                for (int a = 0; a < articles.length(); a++) {
                    Article article = parseArticle(articles.getJSONObject(a));
                    article.Section = section.name;
                    // Articles get the raw colour text, not the parsed int.
                    article.SectionColor = colour;
                    // This is the entry's position in the feed, which can differ from
                    // section.index when the feed gives an Index.
                    article.sectionIndex = i;
                    article.position = a;
                    section.Articles.add(article);
                }
            }
            sections.add(section);
        }
        return sections;
    }

    protected Article parseArticle(JSONObject obj) {
        Article article = new Article();
        // Missing string fields become null; Image is the exception.
        article.uniqueId = obj.optString(Consts.Article.ARTICLE_UNIQUE_ID, null);
        article.MongoID = obj.optString(Consts.Article.ARTICLE_MONGO_ID, null);
        article.Headline = obj.optString(Consts.Article.ARTICLE_HEADLINE, null);
        article.Summary = obj.optString(Consts.Article.ARTICLE_SUB_HEADLINE, null);
        article.Description = obj.optString(Consts.Article.ARTICLE_DESCRIPTION, null);
        article.ShortDescription = obj.optString(Consts.Article.ARTICLE_DESCRIPTION_SHORT, null);
        article.Author = obj.optString(Consts.Article.ARTICLE_AUTHOR, null);
        // Image defaults to empty so that a missing or empty image falls back to mPlaceholder,
        // which is itself null when not set.
        article.Image = obj.optString(Consts.Article.ARTICLE_IMAGE, "");
        if (TextUtils.isEmpty(article.Image)) {
            article.Image = mPlaceholder;
        }
        article.Video = obj.optString(Consts.Article.ARTICLE_VIDEO, null);
        article.videoThumb = obj.optString(Consts.Article.ARTICLE_VIDEO_THUMB, null);
        article.videoCaption = obj.optString(Consts.Article.ARTICLE_VIDEO_CAPTION, null);
        article.ImageCaption = obj.optString(Consts.Article.ARTICLE_IMAGE_CAPTION, null);
        article.imageCopyright = obj.optString(Consts.Article.ARTICLE_IMAGE_COPYRIGHT, null);
        article.imageTitle = obj.optString(Consts.Article.ARTICLE_IMAGE_TITLE, null);
        article.feedId = obj.optString(Consts.Article.ARTICLE_FEED_ID, null);
        article.shareLink = obj.optString(Consts.Article.ARTICLE_SHARELINK, null);
        article.isDirty = obj.optBoolean(Consts.Article.ARTICLE_ISDIRTY, false);
        article.LastUpdated = obj.optString(Consts.Article.ARTICLE_LAST_UPDATED, null);
        article.Protected = obj.optBoolean("Protected", false);
        article.ExternalId = obj.optString("ExternalId", null);
        article.galleries = parseMedia(obj.optJSONArray(Consts.Article.ARTICLE_MULTIMEDIA_GALLERIES));
        article.videos = parseMedia(obj.optJSONArray(Consts.Article.ARTICLE_MULTIMEDIA_VIDEOS));
        // Images go in front of the galleries; for example, galleries [g1] and images [i1, i2]
        // give [i1, i2, g1]. With no galleries, the images list becomes the galleries.
        ArrayList<Multimedia> images = parseMedia(obj.optJSONArray(Consts.Article.ARTICLE_MULTIMEDIA_IMAGES));
        if (images != null) {
            if (article.galleries == null) {
                article.galleries = images;
            } else {
                article.galleries.addAll(0, images);
            }
        }
        JSONArray related = obj.optJSONArray(Consts.Article.ARTICLE_RELATED_ARTICLES);
        if (related != null) {
            article.relatedArticles = new ArrayList<RelatedArticleStub>();
            for (int i = 0; i < related.length(); i++) {
                // Entries that are not objects are skipped.
                JSONObject rel = related.optJSONObject(i);
                if (rel != null) {
                    RelatedArticleStub stub = new RelatedArticleStub();
                    stub.MongoID = rel.optString(Consts.Article.ARTICLE_MONGO_ID, null);
                    stub.Headline = rel.optString(Consts.Article.ARTICLE_HEADLINE, null);
                    article.relatedArticles.add(stub);
                }
            }
        }
        // Runs last, so convertDates sees the LastUpdated value set above.
        convertDates(article);
        return article;
    }

    protected ArrayList<Multimedia> parseMedia(JSONArray array) {
        // Returns null for a missing array, so callers can tell an absent list from an empty one.
        if (array == null) {
            return null;
        }
        ArrayList<Multimedia> list = new ArrayList<Multimedia>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            Multimedia media = new Multimedia();
            // An object entry gives its Url, or null when Url is absent. Any other entry is turned
            // into text: a bare string stays as it is, and a JSON null becomes "null".
            media.url = item instanceof JSONObject ? ((JSONObject) item).optString("Url", null) : String.valueOf(item);
            list.add(media);
        }
        return list;
    }

    /** LastUpdated read with mFormat and written with the short and long formats. */
    protected void convertDates(Article article) {
        // Both outputs start as the raw text, so an early return or a parse failure leaves the
        // original string in place.
        article.ShortLastUpdated = article.LastUpdated;
        article.LongLastUpdated = article.LastUpdated;
        if (mDisableDateConversion || TextUtils.isEmpty(article.LastUpdated)) {
            return;
        }
        try {
            // The input is parsed with Locale.US, so it does not depend on the device language,
            // while both outputs use the device locale.
            String inFormat = TextUtils.isEmpty(mFormat) ? "yyyy-MM-dd'T'HH:mm:ss" : mFormat;
            Date date = new SimpleDateFormat(inFormat, Locale.US).parse(article.LastUpdated);
            // Each output format is applied only when it is set; an unset one keeps the raw text.
            if (!TextUtils.isEmpty(mShortFormat)) {
                article.ShortLastUpdated = new SimpleDateFormat(mShortFormat, Locale.getDefault()).format(date);
            }
            if (!TextUtils.isEmpty(mLongFormat)) {
                article.LongLastUpdated = new SimpleDateFormat(mLongFormat, Locale.getDefault()).format(date);
            }
        } catch (Exception e) {
            // Not in the expected format: the text is shown as it came.
        }
    }
}
