/*
 * Runs the RSS list fragment under Robolectric against a local HTTP server that serves a fixed
 * two-item RSS 2.0 feed at one path. Each test opens the fragment alone with a "url" extra
 * pointing at a path on that server and waits for the view to react. It then checks either the
 * list's items and the view intent sent by a tap, or the error text shown when the path has no
 * handler.
 */
package com.sollario.mustachetest.fragment.rssfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.HolderTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class Fragment_RssListTest
{
    /**
     * A new server is created before each test and stopped after it, so no port or handler carries
     * over between tests.
     */
    private HttpServer mServer;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which open() reads back; backlog 0 takes the
        // default. Binding to loopback keeps the feed local to the test machine.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/feed.xml", exchange -> {
            // The "&amp;" entity in the second title must come back as "&", which the first test
            // checks.
            byte[] body = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
                    + "<item><title>First story</title><link>http://127.0.0.1/first</link></item>"
                    + "<item><title>Second &amp; last</title><link>http://127.0.0.1/second</link></item>"
                    + "</channel></rss>").getBytes("UTF-8");
            // Status 200 with the exact body length, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            // Closing the body stream ends the exchange.
            out.close();
        });
        mServer.start();
    }

    @After
    public void stopServer()
    {
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        mServer.stop(0);
    }

    private Activity open(String path)
    {
        Bundle extras = new Bundle();
        // With port 54321 and path "/feed.xml", the URL ends in ":54321/feed.xml".
        extras.putString("url", "http://127.0.0.1:" + mServer.getAddress().getPort() + path);
        return HolderTestSupport.open(Fragment_RssList.class, extras).get();
    }

    @Test
    public void listsTheFeedItemsAndOpensTheTappedOne() throws Exception
    {
        Activity activity = open("/feed.xml");
        ListView list = activity.findViewById(R.id.rss_list);
        // The adapter shows up only after the feed has been fetched and parsed, so the test polls
        // for it.
        assertTrue(HolderTestSupport.waitFor(() -> list.getAdapter() != null));

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("First story", list.getAdapter().getItem(0));
        assertEquals("Second & last", list.getAdapter().getItem(1));

        // Position 1 and id 1 pick the second item; no row view is needed for the click.
        list.performItemClick(null, 1, 1);
        // The started intent is a chooser, and the real view intent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent opened = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/second", opened.getDataString());
    }

    @Test
    public void saysSoWhenTheFeedCantBeRead() throws Exception
    {
        // No context is registered for "/missing.xml", so the server answers 404 and the fragment
        // must show its error state.
        Activity activity = open("/missing.xml");
        TextView empty = activity.findViewById(R.id.rss_empty);
        assertTrue(HolderTestSupport.waitFor(() -> empty.getVisibility() == android.view.View.VISIBLE));
        assertEquals(activity.getString(R.string.error_offline), empty.getText().toString());
    }
}
