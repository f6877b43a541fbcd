/*
 * Downloads a zip from a loopback server that honours If-Modified-Since, then unzips it and checks
 * the files. The server always sends the same Last-Modified date and answers 304 when a request
 * carries that date, counting each full body in mBodiesSent. The second test shows that a stored
 * date makes the downloader skip the body even after the local zip is gone, until
 * LastModifiedManager forgets the date for that URL.
 */
package com.sollario.httputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sollario.httputils.filemanager.PS_UnZipper;
import com.sollario.httputils.lastmodified.LastModifiedManager;
import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipDownloadTest {
    /**
     * The fixed date the server sends and expects back; a request that echoes it gets a 304.
     */
    private static final String LAST_MODIFIED = "Mon, 14 Dec 2026 10:00:00 GMT";
    private HttpServer mServer;
    private byte[] mZip;
    /**
     * Written on the server thread and read by the test thread, so it is volatile; it counts 200
     * responses only, never 304s.
     */
    private volatile int mBodiesSent;
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Records what a download reports. */
    static class Recorder implements PS_LastModifiedDownloader.PS_BinaryFileProgressListener {
        /**
         * The progress values in the order they were reported; the last one should be 100 when a
         * download ends.
         */
        final List<Integer> mProgress = new ArrayList<>();
        boolean mFinished;
        DownloaderException mFailure;

        @Override
        public void updateProgress(Integer progress) {
            mProgress.add(progress);
        }

        @Override
        public void finished() {
            mFinished = true;
        }

        @Override
        public void failed(DownloaderException exception) {
            mFailure = exception;
        }

        /**
         * Polls until the download finishes or fails, idling the main looper so posted callbacks
         * can run; after 10 s it returns without asserting, and the caller's assertions report the
         * timeout.
         */
        void await() throws Exception {
            long deadline = System.currentTimeMillis() + 10000;
            while (!mFinished && mFailure == null && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds a two-entry archive in memory, one file at the root and one in a subfolder, so
        // the unzip must also create the folder; closing the stream finishes the zip before its
        // bytes are taken.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("app.json"));
            zip.write("{\"name\":\"config\"}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/logo.txt"));
            zip.write("logo".getBytes(StandardCharsets.UTF_8));
        }
        mZip = bytes.toByteArray();

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/config.zip", exchange -> {
            // Only an exact match of the stored date gives a 304 with no body; any other or
            // missing header gets the full zip.
            if (LAST_MODIFIED.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
                exchange.sendResponseHeaders(200, mZip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(mZip);
                }
                // Counted after the body is written, so the count reflects bodies actually sent.
                mBodiesSent++;
            }
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void zipIsDownloadedAndUnzipped() throws Exception {
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/config.zip";
        File zipFile = new File(mContext.getCacheDir(), "temp_config.zip");

        Recorder download = new Recorder();
        new PS_LastModifiedDownloader(mContext, zipFile.getPath(), false, download).execute(url);
        download.await();
        assertTrue(download.mFinished);
        // Reads the last reported progress, so any earlier values may be partial.
        assertEquals(Integer.valueOf(100), download.mProgress.get(download.mProgress.size() - 1));

        File dest = new File(mContext.getCacheDir(), "config");
        final List<Integer> current = new ArrayList<>();
        final int[] total = {0};
        final boolean[] done = {false};
        // The unzipper is given the zip path with ".zip" removed, e.g. ".../temp_config.zip"
        // becomes ".../temp_config", and unzip() runs on the calling thread, so the assertions
        // below follow straight after it.
        new PS_UnZipper(zipFile.getPath().replace(".zip", ""), "", dest.getPath(), new PS_UnZipper.PS_UnZipListener() {
            @Override
            public void unZipError(Exception exception) {
                throw new AssertionError(exception);
            }

            @Override
            public void setTotal(int files) {
                total[0] = files;
            }

            @Override
            public void progressBarUpdate(int progress) {
            }

            @Override
            public void progressBarMax(int max) {
            }

            @Override
            public void finishedSuccessfully() {
                done[0] = true;
            }

            @Override
            public void setCurrent(int count) {
                current.add(count);
            }
        }).unzip();
        assertTrue(done[0]);
        assertEquals(2, total[0]);
        // setCurrent reports a running count per file, 1 then 2 for the two entries.
        assertEquals("[1, 2]", current.toString());
        assertEquals("{\"name\":\"config\"}", new String(Files.readAllBytes(new File(dest, "app.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("logo", new String(Files.readAllBytes(new File(dest, "assets/logo.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unchangedZipIsNotDownloadedAgainUntilItsDateIsForgotten() throws Exception {
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/config.zip";
        File zipFile = new File(mContext.getCacheDir(), "temp_config.zip");

        Recorder first = new Recorder();
        new PS_LastModifiedDownloader(mContext, zipFile.getPath(), false, first).execute(url);
        first.await();
        assertTrue(first.mFinished);
        // Deleting the zip leaves only the stored date, so the second download shows what happens
        // when the server answers 304.
        assertTrue(zipFile.delete());

        Recorder second = new Recorder();
        new PS_LastModifiedDownloader(mContext, zipFile.getPath(), false, second).execute(url);
        second.await();
        // The downloader sent the stored date and got a 304, so no body arrived; with no local
        // file it reports FILE_NOTFOUND, and the server still counts one body.
        assertFalse(second.mFinished);
        assertEquals(DownloaderException.ERROR.FILE_NOTFOUND, second.mFailure.error());
        assertFalse(zipFile.exists());
        assertEquals(1, mBodiesSent);

        // Forgetting the date makes the next request unconditional, so the full zip is sent again
        // and the count reaches 2.
        LastModifiedManager.deleteLastModified(mContext, url);
        Recorder third = new Recorder();
        new PS_LastModifiedDownloader(mContext, zipFile.getPath(), false, third).execute(url);
        third.await();
        assertTrue(third.mFinished);
        assertNull(third.mFailure);
        assertEquals(mZip.length, zipFile.length());
        assertEquals(2, mBodiesSent);
    }
}
