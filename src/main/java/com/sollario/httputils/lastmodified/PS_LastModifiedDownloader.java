/*
 * Runs one conditional download as an AsyncTask. downloadNow starts doInBackground on a worker,
 * which returns null on success or a DownloaderException; onPostExecute or onCancelled turns that
 * into a listener call on the main thread. The stored Last-Modified value is read before the
 * request and replaced only after the new file has taken the destination's name, so every failure
 * leaves the stored value unchanged. LastModifiedManager keys the values by the exact url string
 * passed in.
 */
package com.sollario.httputils.lastmodified;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollario.httputils.DownloaderException;
import com.sollario.utilities.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a url to a file, sending the Last-Modified value of the url's last complete download
 * (LastModifiedManager) as If-Modified-Since, unless ignoreLastModified. Progress is 0-100.
 * finished(): the file was written. failed(FILE_NOTFOUND): the host answered 304, nothing new
 * (the file is left as it was); other errors as named. The body goes to "&lt;file&gt;.part" and
 * replaces the file only when complete. mCookies ("name=value") are sent in the Cookie header.
 */
public class PS_LastModifiedDownloader extends AsyncTask<String, Integer, DownloaderException> {
    protected static final int TIMEOUT = 30000;

    public interface PS_BinaryFileProgressListener {
        void updateProgress(Integer progress);

        void finished();

        void failed(DownloaderException exception);
    }

    /**
     * Set before downloadNow. Entries are joined into one Cookie header, so ["a=1","b=2"] sends
     * "a=1; b=2".
     */
    public ArrayList<String> mCookies;

    protected Context mContext;
    protected String mDestination;
    protected boolean mIgnoreLastModified;
    protected PS_BinaryFileProgressListener mListener;

    public PS_LastModifiedDownloader(Context context, String destination, boolean ignoreLastModified, PS_BinaryFileProgressListener listener) {
        // Holds the application context when there is one, so the running task does not keep the
        // caller's context referenced.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDestination = destination;
        mIgnoreLastModified = ignoreLastModified;
        mListener = listener;
    }

    /**
     * Starts the download on the shared pool, beside other tasks.
     */
    public void downloadNow(String url) {
        // THREAD_POOL_EXECUTOR lets this run beside other AsyncTasks instead of queueing behind
        // them on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    protected DownloaderException doInBackground(String... params) {
        String url = params[0];
        // When offline it returns before any file is opened, so the existing file stays as it was.
        if (!NetworkUtils.isConnected(mContext))
            return new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE);

        long received = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            String lastModified = LastModifiedManager.getLastModified(mContext, url);
            if (!mIgnoreLastModified && !TextUtils.isEmpty(lastModified))
                connection.setRequestProperty("If-Modified-Since", lastModified);
            if (mCookies != null && mCookies.size() > 0)
                connection.setRequestProperty("Cookie", TextUtils.join("; ", mCookies));

            int status = connection.getResponseCode();
            // A 304 is reported as FILE_NOTFOUND, which the listener must read as "nothing new"
            // and not as an error.
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED)
                return new DownloaderException(DownloaderException.ERROR.FILE_NOTFOUND);
            if (status < 200 || status >= 300)
                return new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE);

            File destination = new File(mDestination);
            File part = new File(mDestination + ".part");
            if (destination.getParentFile() != null)
                destination.getParentFile().mkdirs();
            OutputStream out;
            try {
                out = new FileOutputStream(part);
            } catch (IOException e) {
                return new DownloaderException(DownloaderException.ERROR.FILE_NO_STORAGE);
            }

            // getContentLength is -1 when the length is unknown; then no progress is published
            // during the copy, only the final 100.
            long total = connection.getContentLength();
            int lastProgress = -1;
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Cancellation is checked once per buffer, and breaking out leads to the .part
                    // file being deleted below.
                    if (isCancelled())
                        break;
                    out.write(buffer, 0, read);
                    received += read;
                    if (total > 0) {
                        // Example: 5000 of 20000 bytes gives 25. lastProgress stops the same
                        // percentage from being published again for each buffer.
                        int progress = (int) (received * 100 / total);
                        if (progress != lastProgress) {
                            publishProgress(progress);
                            lastProgress = progress;
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (isCancelled()) {
                part.delete();
                return new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED);
            }
            // The stream ended before the announced length, for example at 15000 of 20000 bytes;
            // the partial file is dropped and the old file is kept.
            if (total > 0 && received < total) {
                part.delete();
                return new DownloaderException(DownloaderException.ERROR.NO_NETWORK_PROGRESS_UNFINISHED);
            }
            // The old file is removed before the complete .part file takes its name.
            destination.delete();
            if (!part.renameTo(destination))
                return new DownloaderException(DownloaderException.ERROR.FILE_NO_STORAGE);

            String newLastModified = connection.getHeaderField("Last-Modified");
            // A response without Last-Modified clears the stored value, so the next request goes
            // out without If-Modified-Since and fetches in full.
            if (!TextUtils.isEmpty(newLastModified))
                LastModifiedManager.setLastModified(mContext, url, newLastModified);
            else
                LastModifiedManager.deleteLastModified(mContext, url);
            // Makes sure a final 100 arrives when the length was unknown.
            if (lastProgress != 100)
                publishProgress(100);
            return null;
        } catch (SocketTimeoutException e) {
            return new DownloaderException(DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW);
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error after some bytes arrived counts as an unfinished download rather than a
            // plain IOEXCEPTION.
            return new DownloaderException(received > 0 ? DownloaderException.ERROR.NO_NETWORK_PROGRESS_UNFINISHED : DownloaderException.ERROR.IOEXCEPTION);
        } catch (Exception e) {
            e.printStackTrace();
            return new DownloaderException(DownloaderException.ERROR.EXCEPTION);
        } finally {
            // Runs on every return path, including the early 304 and error returns.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mListener != null)
            mListener.updateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(DownloaderException result) {
        if (mListener == null)
            return;
        if (result == null)
            mListener.finished();
        else
            mListener.failed(result);
    }

    @Override
    protected void onCancelled(DownloaderException result) {
        // After a cancel, AsyncTask calls this instead of onPostExecute, so the listener hears
        // REQUEST_CANCELLED whatever doInBackground returned.
        if (mListener != null)
            mListener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
    }
}
