/*
 * Robolectric test of Downloader_Feed against a local HTTP server. The server's /feed path answers
 * 200 with a Last-Modified header. It answers 304 with no body when If-Modified-Since matches that
 * date. /broken always answers 500. JsonFeed subclasses the downloader, counts parsed bodies and
 * failure callbacks, and pumps the main looper until either happens. The single test runs a fresh
 * download, an unchanged one, a changed one, a failing one and an offline one, in that order.
 * Later steps rely on the copy and date kept from earlier ones.
 */
package com.sollario.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.feeds.component.Listeners;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Downloader_FeedTest {
    private HttpServer mServer;
    /**
     * The volatile fields are written by the server's handler thread and read by the test thread.
     */
    private volatile String mBody = "{\"v\":1}";
    private volatile String mLastModified = "Mon, 14 Dec 2026 10:00:00 GMT";
    /**
     * Counts 200 responses with a body; a 304 does not add to it.
     */
    private volatile int mBodiesSent;
    private volatile String mLastIfModifiedSince;
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** A feed downloader that keeps what it parses; text starting with '{' counts as parsed. */
    static class JsonFeed extends Downloader_Feed {
        final List<String> mResults = new ArrayList<>();
        int mFailures;
        boolean mDone;

        JsonFeed(String url) {
            // The feed URL is set on the base class's field directly; the constructor does nothing
            // else.
            mFeedUrl = url;
        }

        @Override
        protected void parseResult(String result) {
            // Only text that starts with '{' counts as parsed. Anything else, null included, goes
            // to giveCachedCopy. The test shows that after a 304 this parses the kept copy again,
            // and with nothing kept it ends in downloadFailed.
            if (result != null && result.startsWith("{")) {
                downloadWasOk();
                mResults.add(result);
                mDone = true;
            } else {
                giveCachedCopy();
            }
        }

        void run(Context context) throws Exception {
            // Cleared on each run so the wait below waits for this run's own outcome.
            mDone = false;
            download(context, new Listeners.Listener_FeedDownloads() {
                @Override
                public void downloadFailed() {
                    mFailures++;
                    mDone = true;
                }
            });
            // Callbacks are delivered through Robolectric's main looper, which runs only when
            // idled. The loop idles it while the request proceeds on its own thread. The 10-second
            // deadline stops a lost callback from hanging the test; the assertions after it then
            // fail.
            long deadline = System.currentTimeMillis() + 10000;
            while (!mDone && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // RequestQueueSingleton's static instance is cleared by reflection so this test builds a
        // new queue for its own application, not one left from an earlier test.
        Field instance = RequestQueueSingleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        // Port 0 on the loopback address lets the system pick a free port; url() reads it back.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/feed", exchange -> {
            mLastIfModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            // An exact match with the current Last-Modified gives 304 with no body (-1). Any other
            // or missing header gives the full body.
            if (mLastModified.equals(mLastIfModifiedSince)) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
                // Every 200 carries Last-Modified, which the downloader sends back as
                // If-Modified-Since on the next run of the same URL.
                exchange.getResponseHeaders().add("Last-Modified", mLastModified);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                mBodiesSent++;
            }
            exchange.close();
        });
        mServer.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    @Test
    public void feedHonoursLastModified() throws Exception {
        JsonFeed feed = new JsonFeed(url("/feed"));
        feed.run(mContext);
        // The first run has nothing kept, so the full body is fetched and parsed once.
        assertEquals("[{\"v\":1}]", feed.mResults.toString());
        assertEquals(1, mBodiesSent);

        // unchanged: asked with If-Modified-Since, answered 304, the kept copy is parsed again
        feed.run(mContext);
        assertEquals(mLastModified, mLastIfModifiedSince);
        assertEquals(1, mBodiesSent);
        assertEquals(2, feed.mResults.size());
        assertEquals("{\"v\":1}", feed.mResults.get(1));

        // changed: the new content
        mBody = "{\"v\":2}";
        // A new date no longer matches the header the downloader sends, so the server answers 200
        // with the new body.
        mLastModified = "Tue, 15 Dec 2026 10:00:00 GMT";
        feed.run(mContext);
        assertEquals(2, mBodiesSent);
        assertEquals("{\"v\":2}", feed.mResults.get(2));
        assertEquals(0, feed.mFailures);

        // server error, with nothing kept for that feed: the failure callback
        JsonFeed broken = new JsonFeed(url("/broken"));
        broken.run(mContext);
        assertEquals(1, broken.mFailures);
        assertEquals(0, broken.mResults.size());

        // offline, nothing kept: the failure callback, no request
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the downloader.
        shadowOf(cm).setActiveNetworkInfo(null);
        mLastIfModifiedSince = null;
        // "?other" gives a URL with no kept copy from earlier runs. If a request had gone out, it
        // would still reach the /feed handler. mLastIfModifiedSince staying null and mBodiesSent
        // staying at 2 show that no request was made.
        JsonFeed offline = new JsonFeed(url("/feed?other"));
        offline.run(mContext);
        assertEquals(1, offline.mFailures);
        assertNull(mLastIfModifiedSince);
        assertEquals(2, mBodiesSent);
    }
}
