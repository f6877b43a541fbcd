/*
 * An AsyncTask that does the fetching or rendering on a worker thread and reports on the main
 * thread. doInBackground returns the final path or null. onPostExecute turns null into cancelled()
 * and a path into finished(), and onCancelled also calls cancelled(). Bytes are written under a
 * .part name and get the final name only after they decode as an image.
 */
package com.sollario.readersdkv3.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.sollario.utilities.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an overlay object's image into the cache folder (cache/atex/&lt;md5 of url&gt;.&lt;ext&gt;) and
 * tells the listener the file's path; an image already there is not fetched again. A url that is no
 * web address names a drawable of the app, which is saved as PNG. Anything that isn't an image
 * ends in cancelled().
 */
public class PS_AtexBitmapRetriever extends AsyncTask<Void, Void, String> {

	public interface AtexBitmapRetrieverListener {
		void finished(String file);

		void cancelled();
	}

	protected Context mContext;
	protected String mUrl;
	protected String mFileExt;
	protected AtexBitmapRetrieverListener mListener;

	public PS_AtexBitmapRetriever(Context context, String url, String fileExt, AtexBitmapRetrieverListener listener) {
		mContext = context;
		mUrl = url;
		mFileExt = fileExt;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// With no context or url nothing is written, and the listener hears cancelled().
			if (mContext == null || mUrl == null) {
				return null;
			}
			File folder = new File(mContext.getCacheDir(), "atex");
			folder.mkdirs();
			// The name depends only on the url, so every task for the same url shares one file. A
			// null or empty extension becomes "img".
			File file = new File(folder, MiscUtils.makeMd5(mUrl) + "." + (mFileExt == null || mFileExt.length() == 0 ? "img" : mFileExt));
			// A zero-length file left from an earlier run is not reused and is fetched again.
			if (file.exists() && file.length() > 0) {
				return file.getPath();
			}
			File temp = new File(folder, file.getName() + ".part");
			if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
				HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
				connection.setInstanceFollowRedirects(true);
				try {
					// Any status outside 200–299 gives null; for example, 404 / 100 is 4.
					if (connection.getResponseCode() / 100 != 2) {
						return null;
					}
					InputStream in = connection.getInputStream();
					try {
						OutputStream out = new FileOutputStream(temp);
						try {
							byte[] buffer = new byte[8192];
							int n;
							// read returns -1 at the end of the stream, which ends the loop.
							while ((n = in.read(buffer)) > 0) {
								out.write(buffer, 0, n);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} finally {
					connection.disconnect();
				}
			} else {
				// getIdentifier returns 0 when the app has no drawable of that name.
				int id = mContext.getResources().getIdentifier(mUrl, "drawable", mContext.getPackageName());
				Bitmap drawable = id == 0 ? null : BitmapFactory.decodeResource(mContext.getResources(), id);
				if (drawable == null) {
					return null;
				}
				OutputStream out = new FileOutputStream(temp);
				drawable.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// Only the header is read, so the check costs no full bitmap. outWidth is not positive
			// when the bytes are no image.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(temp.getPath(), bounds);
			// A failed rename also counts as failure, and the part file is removed either way.
			if (bounds.outWidth <= 0 || !temp.renameTo(file)) {
				temp.delete();
				return null;
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String file) {
		if (mListener != null) {
			if (file != null) {
				mListener.finished(file);
			} else {
				mListener.cancelled();
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.cancelled();
		}
	}
}
