package com.sollario.readersdk.components.objects;

import java.util.ArrayList;

/**
 * One file fetched through the system DownloadManager: where it comes from, where it goes, and its
 * progress.
 */
public class ZipDownloadStub {
	public String mFileName;
	public String mZipUrl;
	public EditionStub mEditionStub;
	public long mDownloadId;
	public int mProgress;
	public ArrayList<String> mCookies;

	public ZipDownloadStub() {
	}
}
