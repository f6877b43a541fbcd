/*
 * Serves HTTP on a free loopback port, handling each request on a cached thread pool. Paths
 * registered with feed() get their stored text back. Any other request has its body read,
 * gunzipped when sent with gzip encoding, and is recorded in hits as "path?query", or as
 * "path?body" when there is no query. awaitHit and await poll for expected results while running
 * Robolectric's main looper, so callbacks the code under test posts to the main thread get
 * delivered during the wait. close() stops the server without a grace period.
 */
package com.sollario.tracking;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A server on 127.0.0.1 for the tracking tests: it serves the feeds it is given and keeps every other request
 * (path, query and body) as a hit.
 */
public class TrackingTestServer implements AutoCloseable {

    /**
     * Handler threads append while the test thread iterates, which a copy-on-write list allows
     * without a ConcurrentModificationException.
     */
    public final List<String> hits = new CopyOnWriteArrayList<>();
    private final Map<String, String> mFeeds = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    public TrackingTestServer() throws Exception {
        // Port 0 lets the system choose a free port; url() and host() read the real port back from
        // the bound address.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String feed = mFeeds.get(uri.getPath());
            // Unregistered paths get an empty response body.
            byte[] out = feed == null ? new byte[0] : feed.getBytes(StandardCharsets.UTF_8);
            if (feed == null) {
                java.io.InputStream in = exchange.getRequestBody();
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new java.util.zip.GZIPInputStream(in);
                }
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The query wins over the body: a POST to /collect with body a=1 and no query is
                // stored as "/collect?a=1", while a POST with both a query and a body keeps only
                // the query.
                hits.add(uri.getPath() + "?" + (uri.getRawQuery() == null ? body : uri.getRawQuery()));
            }
            // Any path ending in missing.json gets a 404, even one registered as a feed; a length
            // of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(uri.getPath().endsWith("missing.json") ? 404 : 200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
            exchange.close();
        });
        // A cached pool lets several requests be handled at once, so one slow upload does not hold
        // back the others.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public String host() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String feed(String path, String json) {
        mFeeds.put(path, json);
        return url(path);
    }

    /** Points the app's manifest meta-data name (a stand-in SDK's endpoint) at path on this server. */
    public void endpoint(String name, String path) {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Overwrites the named meta-data entry with the full URL, creating the bundle first if the
        // app has none.
        info.metaData.putString(name, url(path));
    }

    /** The query parameters of the first hit on path whose parameters hold all of the given pairs. */
    public Map<String, String> awaitHit(String path, String... pairs) {
        // A one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        Map<String, String>[] found = new Map[1];
        await(() -> {
            for (String hit : hits) {
                if (hit.startsWith(path + "?")) {
                    // Strips the "path?" prefix so only the recorded query or body is decoded.
                    Map<String, String> params = params(hit.substring(path.length() + 1));
                    boolean all = true;
                    // The pairs alternate key and value, so their count must be even; for example
                    // ("t", "event") matches a hit of "/hit?t=event&x=1".
                    for (int i = 0; i < pairs.length; i += 2) {
                        // A key absent from the hit gives null, which never equals the wanted
                        // value, so that hit is skipped.
                        all &= pairs[i + 1].equals(params.get(pairs[i]));
                    }
                    if (all) {
                        found[0] = params;
                        return true;
                    }
                }
            }
            return false;
        });
        // await throws after its timeout, so a return from here always carries the matched
        // parameters.
        return found[0];
    }

    public static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        // Pieces without '=' or with an empty key are skipped; keys and values are URL-decoded,
        // turning '+' into a space.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs tasks already posted to the main looper so that main-thread callbacks can fire
            // between checks.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
