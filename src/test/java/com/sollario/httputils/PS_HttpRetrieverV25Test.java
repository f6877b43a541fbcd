/*
 * Checks that the retriever keeps the copy the caller reported as parsed, and hands that copy on
 * when the host later fails. A loopback HttpServer answers /popovers with mStatus and mBody, and
 * the test changes both between fetches. fetch() runs one retrieval and pumps the main looper
 * until the listener writes a tagged result into mResult. Each assertion depends on state left by
 * the steps before it, so the steps must stay in this order.
 */
package com.sollario.httputils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PS_HttpRetrieverV25Test {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private HttpServer mServer;
    /**
     * The server handler reads these on its own thread while the test thread writes them, so they
     * are volatile; the starting values give a 200 with a one-item JSON list.
     */
    private volatile int mStatus = 200;
    private volatile String mBody = "[\"list 1\"]";
    private String mResult;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the system
        // default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/popovers", exchange -> {
            byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, so an error status gets headers only; a 200 declares
            // the exact byte count of the UTF-8 body.
            exchange.sendResponseHeaders(mStatus, mStatus == 200 ? body.length : -1);
            if (mStatus == 200) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private PS_HttpRetrieverV25 fetch(String url, boolean useCache) throws Exception {
        // Reset so the wait below sees only this fetch's outcome, not the previous one.
        mResult = null;
        PS_HttpRetrieverV25 retriever = new PS_HttpRetrieverV25(mContext, url, "feeds", true, useCache, false, new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
            @Override
            public void finished(String result, boolean fromCache) {
                // The prefix records whether the body came from the network or the kept copy, e.g.
                // "cache:[\"list 1\"]".
                mResult = (fromCache ? "cache:" : "net:") + result;
            }

            @Override
            public void cancelled() {
                mResult = "cancelled";
            }

            @Override
            public void failed(DownloaderException exception) {
                mResult = "failed:" + exception.error();
            }
        });
        retriever.execute();
        long deadline = System.currentTimeMillis() + 10000;
        // Idling the main looper lets callbacks posted to it run; after 10 s the loop gives up and
        // leaves mResult null, which fails the caller's assertion.
        while (mResult == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return retriever;
    }

    @Test
    public void keptCopyIsTheLastOneThatParsed() throws Exception {
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/popovers";

        // a failure with nothing kept
        mStatus = 500;
        fetch(url, true);
        assertEquals("failed:BADDOWNLOAD_NOCACHE", mResult);

        // fetched and parsed: kept
        mStatus = 200;
        PS_HttpRetrieverV25 retriever = fetch(url, true);
        assertEquals("net:[\"list 1\"]", mResult);
        // Reporting a good parse is what makes this body the kept copy.
        retriever.fileParsedCorrectly(mContext, url, "feeds", false);

        // a fetch that did not parse is dropped; the kept copy stays
        mBody = "<html>";
        retriever = fetch(url, true);
        assertEquals("net:<html>", mResult);
        // The unparsable body is reported as bad, so the later failure must still return "list 1"
        // and not "<html>".
        retriever.fileDidNotParse(mContext, url, "feeds", false, true, false);

        // the host fails: the kept copy is handed on, unless the caller doesn't want it
        mStatus = 500;
        fetch(url, true);
        assertEquals("cache:[\"list 1\"]", mResult);
        fetch(url, false);
        assertEquals("failed:BADDOWNLOAD_NOCACHE", mResult);
    }
}
