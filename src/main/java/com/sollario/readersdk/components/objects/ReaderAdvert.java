package com.sollario.readersdk.components.objects;

import java.io.Serializable;

/**
 * A full-page advert put into the reader after the page offset pageNumber.
 */
public class ReaderAdvert implements Serializable {

	private static final long serialVersionUID = 1L;

	public int pageNumber;
	/** An image URL, or an absolute file path when it starts with "/". */
	public String imageLandscape;
	public String imagePortrait;
	public String userClickUri;
}
