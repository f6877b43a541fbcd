package com.sollario.readersdk.components.objects;

/**
 * One row of the DownloadManager (or of the downloads table).
 */
public class DownloadStub {
	public long id;
	public String uri;
	public String description;
	public String localUri;
	public String title;
	public int status;

	public DownloadStub() {
	}
}
