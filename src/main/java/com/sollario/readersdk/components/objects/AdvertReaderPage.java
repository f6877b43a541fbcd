package com.sollario.readersdk.components.objects;

/**
 * A pager group that shows an advert instead of a page.
 */
public class AdvertReaderPage extends ReaderPage {

	private static final long serialVersionUID = 1L;

	public boolean isAdvert;
	public ReaderAdvert readerAdvert;
}
