package com.sollario.readersdkv3.core;

import com.sollario.readersdkv3.R;

/**
 * Server addresses of the v3 reader layer, read from the app's resources.
 */
public class PS_URLs {
	/** Folder of the editions' full PDFs: EDITION_URL + editionGuid + "/edition.pdf". */
	public static String EDITION_URL = V3_Application.getInstance() != null ? V3_Application.getInstance().getString(R.string.v3_urls_edition) : null;
}
