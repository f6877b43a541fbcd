/*
 * Sends a DataCapturePoster request to a real HTTP server on a local ephemeral port and checks
 * what the server received and what the listener was given. The server handler records the method,
 * content type and body of each request, then answers with the status the test sets. The post
 * helper points the poster at that server, installs a listener, and pumps the Robolectric main
 * looper until the listener reports back. Both the JSON case and the form-encoded case go through
 * this helper.
 */
package com.sollario.mustachetest.component.datacapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sollario.httputils.simple.SimpleHttp;
import com.sollario.httputils.simple.SimpleResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataCapturePosterTest {

    private HttpServer server;
    /**
     * These references are filled on the server's own thread and read on the test thread once the
     * listener has fired.
     */
    private final AtomicReference<String> body = new AtomicReference<>();
    private final AtomicReference<String> contentType = new AtomicReference<>();
    private final AtomicReference<String> method = new AtomicReference<>();
    /**
     * Read by the server thread for each request, so a test can change it to 500 before posting.
     */
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the operating system pick a free port, which post reads back from
        // getAddress. Binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/capture", exchange -> {
            method.set(exchange.getRequestMethod());
            contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The body has to be read fully before the response is sent, because the test
                // checks it afterwards.
                in.transferTo(out);
                body.set(out.toString("UTF-8"));
            }
            // A length of -1 tells HttpServer that the response has no body, so only the status
            // reaches the poster.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private SimpleResponse post(DataCapturePoster poster) throws Exception {
        AtomicReference<SimpleResponse> result = new AtomicReference<>();
        boolean[] done = {false};
        // The URL is set on the poster directly, so each test hits the capture context on
        // whichever port this run received.
        poster.mUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/capture";
        poster.mListener = new SimpleHttp.HttpResponseListener() {
            @Override
            public void finished(SimpleResponse response) {
                result.set(response);
                done[0] = true;
            }

            @Override
            public void cancelled() {
                done[0] = true;
            }
        };
        poster.execute();
        long deadline = System.currentTimeMillis() + 10000;
        // Idles the main looper every 10 ms so that any callback posted to the main thread can
        // run. The loop gives up after 10 seconds.
        while (!done[0] && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Either callback sets done, so this fails only on timeout. A cancelled request returns
        // null here.
        assertTrue("no answer", done[0]);
        return result.get();
    }

    @Test
    public void postsTheFormAsJsonAndReportsTheStatus() throws Exception {
        DataCapturePoster poster = new DataCapturePoster();
        poster.sendAsJson = true;
        poster.mJsonObj = new JSONObject().put("email", "a@b.example").put("name", "Ann");

        SimpleResponse response = post(poster);

        assertNotNull(response);
        assertEquals(200, response.mStatusCode);
        assertEquals("POST", method.get());
        assertTrue(contentType.get().startsWith("application/json"));
        JSONObject sent = new JSONObject(body.get());
        assertEquals("a@b.example", sent.getString("email"));
        assertEquals("Ann", sent.getString("name"));
    }

    @Test
    public void postsFormFieldsWhenNotJsonAndPassesAFailureStatusOn() throws Exception {
        status = 500;
        DataCapturePoster poster = new DataCapturePoster();
        // sendAsJson stays at its default here, so the poster sends URL-encoded form fields
        // instead of JSON.
        poster.mJsonObj = new JSONObject().put("email", "a@b.example");

        SimpleResponse response = post(poster);

        assertEquals(500, response.mStatusCode);
        assertTrue(contentType.get().startsWith("application/x-www-form-urlencoded"));
        assertEquals("email=a%40b.example", body.get());
    }
}
