/*
 * Loads a PNG through ImageHandler into ImageViews and checks each cache layer in turn: first the
 * network, then the memory cache, then the disk cache once memory is cleared, and last a 404. The
 * loopback server serves a 20x10 red PNG and counts each one it sends. That count shows that cache
 * hits never touch the network. RequestQueueSingleton is reset by reflection before each test, so
 * a queue from an earlier test is not reused.
 */
package com.sollario.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.images.component.Listeners;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImageHandlerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private HttpServer mServer;
    private volatile int mImagesSent;
    private ImageHandler mHandler;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance forces getInstance to build a new queue for this
        // application and server.
        Field instance = RequestQueueSingleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        // Renders a solid red 20x10 bitmap to PNG bytes, so width and pixel colour can be checked
        // after decoding.
        Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/img.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            // Counts images sent, so a later load answered from a cache leaves the count at 1.
            mImagesSent++;
            exchange.close();
        });
        mServer.createContext("/missing.png", exchange -> {
            // A 404 with no body, to drive the failure path.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        mServer.start();

        mHandler = ImageHandler.getInstance();
        mHandler.init(mApp);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private ImageView newView(String url) {
        ImageView view = new ImageView(mApp);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setTag(url);
        return view;
    }

    private Listeners.Listener_ImageLoader recorder() {
        return new Listeners.Listener_ImageLoader() {
            @Override
            public void complete(String url) {
                mEvents.add("complete");
            }

            @Override
            public void failed(String url) {
                mEvents.add("failed");
            }
        };
    }

    /** The bitmap a view shows, looking inside a fade-in. */
    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A fade-in wraps the image in a TransitionDrawable, and layer 1 is the image being faded
        // to.
        if (drawable instanceof TransitionDrawable)
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        // A BitmapWorkerTask.AsyncDrawable does not count as shown, so waits keep going until it
        // is replaced by the final bitmap.
        if (drawable instanceof BitmapDrawable && !(drawable instanceof BitmapWorkerTask.AsyncDrawable))
            return ((BitmapDrawable) drawable).getBitmap();
        return null;
    }

    /**
     * Unlike BaseTestCase's version, this one does not assert on timeout; the assertions that
     * follow catch a missing image.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void imageLoadsIntoViewThroughMemoryAndDiskCache() throws Exception {
        final String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/img.png";

        final ImageView first = newView(url);
        mHandler.loadImage(first, url, false, recorder());
        waitFor(() -> shown(first) != null);
        Bitmap bitmap = shown(first);
        assertNotNull(bitmap);
        assertEquals(20, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
        assertEquals("[complete]", mEvents.toString());
        assertEquals(1, mImagesSent);
        // After a network load, the image must also be in the permanent disk cache and in memory,
        // so the later steps can hit each one.
        assertTrue(RequestQueueSingleton.getInstance().isPermCached(url));
        assertNotNull(mHandler.getBitmapFromMemCache(url));

        // memory cache
        final ImageView second = newView(url);
        mHandler.loadImage(second, url);
        waitFor(() -> shown(second) != null);
        assertEquals(Color.RED, shown(second).getPixel(5, 5));

        // disk cache, after the memory cache is emptied
        mHandler.mImageCache.mMemoryCache.evictAll();
        final ImageView third = newView(url);
        mHandler.loadImage(third, url);
        waitFor(() -> shown(third) != null);
        assertEquals(Color.RED, shown(third).getPixel(5, 5));
        assertEquals(1, mImagesSent);

        // a failed load shows the placeholder and tells the listener
        final String missing = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/missing.png";
        final ImageView failing = newView(missing);
        mHandler.loadImage(failing, missing, false, recorder());
        // Waits for both the failure event and a drawn placeholder, since either could arrive
        // first.
        waitFor(() -> mEvents.size() == 2 && shown(failing) != null);
        assertEquals("[complete, failed]", mEvents.toString());
        // The expected colour of the placeholder shown for a failed load.
        assertEquals(0xFF9E9E9E, shown(failing).getPixel(1, 1));
    }
}
