package com.sollario.readersdk.components.objects;

import java.io.Serializable;

/**
 * One printed page of an edition as the page-group feed lists it.
 */
public class ReaderPage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The page PDF; a spread holds "url1,url2". */
	public String pdfUrl;
	/** The page number as a decimal string. */
	public String pageNum;
	/** Thumbnail image URL. */
	public String preview;
	public String pageIdentifier;
	public String thumbnailPageIdentifier;
	public String suggestDpsMode;
	public String viewId;
	public String pageCount;
	public String sectionString;
}
