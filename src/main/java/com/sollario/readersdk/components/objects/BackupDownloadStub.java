package com.sollario.readersdk.components.objects;

import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;

/**
 * An edition zip fetched by the app's own downloader instead of the system DownloadManager.
 */
public class BackupDownloadStub {
	public PS_LastModifiedDownloader mDownloader;
	public PS_LastModifiedDownloader.PS_BinaryFileProgressListener mListener;
	public EditionStub mEditionStub;

	public BackupDownloadStub() {
	}
}
