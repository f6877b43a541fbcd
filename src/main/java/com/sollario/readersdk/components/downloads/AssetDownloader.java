/*
 * Streams the URL in params[0] into a ".part" file in the edition folder. The file is renamed to
 * its final hash name only after the whole body has been written, so a half-fetched asset never
 * sits under the real name. Progress percentages and the final result go to the optional listener
 * on the main thread.
 */
package com.sollario.readersdk.components.downloads;

import android.app.Application;
import android.os.AsyncTask;

import com.sollario.readersdkv3.components.V3_Listeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one edition asset (page overlay, popover or popover asset) into the edition's folder
 * files/pdfs/&lt;pub&gt;/&lt;edition&gt;/&lt;hashName&gt;, and tells the listener it finished or was
 * interrupted.
 */
public class AssetDownloader extends AsyncTask<String, Integer, Boolean> {

	protected String mPubGuid;
	protected String mEditionGuid;
	protected String mHashName;
	protected Application mApplication;
	protected V3_Listeners.ProgressListener mListener;

	public AssetDownloader(String pubGuid, String editionGuid, String hashName, Application application, V3_Listeners.ProgressListener listener) {
		mPubGuid = pubGuid;
		mEditionGuid = editionGuid;
		mHashName = hashName;
		mApplication = application;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection connection = null;
		File folder = new File(mApplication.getFilesDir() + "/pdfs/" + mPubGuid + "/" + mEditionGuid + "/");
		File part = new File(folder, mHashName + ".part");
		try {
			folder.mkdirs();
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			// Any answer other than 200, redirects included, counts as failure and nothing is
			// written to disk.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;

			// This is -1 when the server sends no length, and then no progress is published.
			int total = connection.getContentLength();
			int done = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					// Checked for each buffer, so a cancel stops the copy within one read;
					// AsyncTask then calls onCancelled instead of onPostExecute.
					if (isCancelled())
						return false;
					out.write(buffer, 0, read);
					done += read;
					// The multiplication is done as a long so large files cannot overflow: 4,096
					// of 8,192 bytes gives 50.
					if (total > 0)
						publishProgress((int) (done * 100L / total));
				}
			}
			return part.renameTo(new File(folder, mHashName));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
			// Removes the leftover part after a failure or cancel; after a successful rename no
			// part file remains.
			part.delete();
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mListener != null)
			mListener.updateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (mListener == null)
			return;
		if (success)
			mListener.finished();
		else
			mListener.interupted();
	}

	@Override
	protected void onCancelled(Boolean result) {
		if (mListener != null)
			mListener.interupted();
	}
}
