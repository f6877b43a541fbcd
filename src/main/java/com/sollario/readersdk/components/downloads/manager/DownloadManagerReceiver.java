/*
 * Turns a system download-complete broadcast into a call on the SollarioDownloadManager. It looks
 * the download up by id in the DownloadManager. Success is forwarded with the local file URI and
 * the source URL, and failure is forwarded as a cancel with an error. Both fields must be set
 * before any broadcast arrives.
 */
package com.sollario.readersdk.components.downloads.manager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sollario.httputils.DownloaderException;

/**
 * Hands the system DownloadManager's completion broadcasts to the SollarioDownloadManager: a
 * finished download with its local file and the URL it was requested under; a failed one as
 * cancelled with an error.
 */
public class DownloadManagerReceiver extends BroadcastReceiver {

	public DownloadManager mDownloadManager;
	public SollarioDownloadManager mSollaRioDownloadManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		Cursor cursor = null;
		try {
			if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
				return;

			// A missing id gives -1, which matches no row, so the cursor check below returns
			// early.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (cursor == null || !cursor.moveToFirst())
				return;

			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

			// Other statuses, such as pending, running or paused, are ignored.
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				mSollaRioDownloadManager.downloadComplete(downloadId, localUri, url);
			} else if (status == DownloadManager.STATUS_FAILED) {
				mSollaRioDownloadManager.cancelDownload(url, new DownloaderException(DownloaderException.ERROR.EXCEPTION));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every path, the early returns included.
			if (cursor != null)
				cursor.close();
		}
	}
}
