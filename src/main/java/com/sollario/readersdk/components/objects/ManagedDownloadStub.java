package com.sollario.readersdk.components.objects;

import com.sollario.readersdk.components.Listeners;

import java.util.ArrayList;

/**
 * All the requests for one URL, sharing one DownloadManager download.
 */
public class ManagedDownloadStub {
	public ArrayList<Listeners.ManagedDownloadListener> mManagedDownloadListeners = new ArrayList<>();
	public ArrayList<ZipDownloadStub> mZipDownloadStubs = new ArrayList<>();
	public long mDownloadId;

	public ManagedDownloadStub() {
	}
}
