/*
 * Watches DownloadManager content changes and turns them into progress and failure callbacks for a
 * single download. Each change URI is read for a numeric download ID, that ID is queried, and the
 * row's status decides the call: a running download reports a percentage through progressUpdate, a
 * failed one calls failed, and other states are ignored. The caller must set both public fields
 * before changes arrive; with no listener every change is a no-op.
 */
package com.sollario.readersdk.components.downloads.manager;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.sollario.readersdk.components.Listeners;
import com.sollario.utilities.Consts;

public class DownloadObserver extends ContentObserver {

	protected static final String TAG = "DownloadObserver";
	public Listeners.DownloadProgressListener mProgressListener;
	public DownloadManager mDownloadManager;
	
	public DownloadObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
			// With a null URI the two-argument overload returns before any query, so this callback
			// never yields progress.
			this.onChange(selfChange, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		Cursor cursor = null;
		boolean running = false;
		long downloadId = 0;
		String uniqueIDKey = null;

		try {
			if (mProgressListener == null)
				return;

			// Only the last path segment is used as the ID; changes for the whole downloads list
			// end in my_downloads and are skipped below.
			String downloadIdString = uri == null ? null : uri.getLastPathSegment();
			
			//Handle states between downloads
			if (downloadIdString == null || downloadIdString.equalsIgnoreCase("my_downloads"))
				return;

			// A non-numeric segment makes parseLong throw, and the outer catch absorbs it.
			downloadId = Long.parseLong(downloadIdString.replace("/", ""));

			//Unique download ID given? Only show progress for that specific download, not others
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);

			cursor = mDownloadManager.query(query);
			if (cursor == null)
				return;
				
			int bytes_so_far = 0;
			int status = 0;
			int reason = 0;
			int col_status = 0;
			int col_bytes_so_far = 0;
			int col_total_size = 0;
			int total_size = 0;
			String local_uri = null;
					
			if (cursor.moveToFirst()) {
				col_status = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				col_bytes_so_far = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				col_total_size = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				
				uniqueIDKey = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
				status = cursor.getInt(col_status);
				reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
				local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				bytes_so_far = cursor.getInt(col_bytes_so_far);
				total_size = cursor.getInt(col_total_size);
				
				// Closed as soon as the values are read; the finally block closes only cursors
				// that early returns or exceptions left open.
				cursor.close();
				
				switch (status) {
					case DownloadManager.STATUS_RUNNING:
						running = true;
						break;
					default:
						//Do Nothing
						break;
					case DownloadManager.STATUS_FAILED: 
						if(Consts.isDebug) {
							// Failure is reported for every reason; insufficient space only
							// changes the debug message.
							Log.e(TAG, "Download failed for [" + (DownloadManager.ERROR_INSUFFICIENT_SPACE == reason ? "Insufficient space2 - " + local_uri : reason) + "]: " + uniqueIDKey); 
						}
						
						mProgressListener.failed(downloadId, uniqueIDKey);
						break;
				}

				if (running) {
					// Example: 250 of 1000 bytes gives 0.25 and progress 25. With an unknown total
					// of -1 and 500 bytes, fraction is -500 and progress -50000, already negative,
					// so the sign check below leaves it unchanged.
					double fraction = bytes_so_far / (double) total_size;
					int dl_progress = (int) Math.round(fraction * 100);

					try {
						if(Consts.isDebug) {
							Log.w(TAG, bytes_so_far + " / " + total_size + " & progress2: " + dl_progress);
						}
						
						if(total_size == -1 && bytes_so_far > 0) {
							//Total size isn't set, although number of bytes downloaded is? Set negative value to use INDETERMINATE.
							if(dl_progress > 0)
								dl_progress = -dl_progress;
						}
						mProgressListener.progressUpdate(downloadId, dl_progress, uniqueIDKey);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
}
