package com.sollario.readersdkv3.activities.sections.reader.pages;

import android.content.Context;
import android.widget.BaseAdapter;

import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the adapters that list an edition's pages; positions are 0-based, pages 1-based.
 */
public abstract class V3_Pages_Adapter extends BaseAdapter {

	protected Context context;
	protected String eGuid;
	protected int pageCount;

	public V3_Pages_Adapter(Context context, String eGuid, int pageCount) {
		this.context = context;
		this.eGuid = eGuid;
		this.pageCount = pageCount;
	}

	/** The page's label: its number. */
	protected String getText(int position) {
		return Integer.toString(position + 1);
	}

	/** The page's image: the edition's page image for that page number. */
	protected String getThumbUrl(int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(EncryptionUtils.ImageURL.IMAGE_URL_EID, eGuid);
		params.put(EncryptionUtils.ImageURL.IMAGE_URL_PNUM, Integer.toString(position + 1));
		return EncryptionUtils.getImageURL(false, params);
	}
}
