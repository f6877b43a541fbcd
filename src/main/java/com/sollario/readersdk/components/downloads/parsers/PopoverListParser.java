package com.sollario.readersdk.components.downloads.parsers;

import android.text.TextUtils;

import com.sollario.readersdk.components.objects.PopoverStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads an edition's popover list: {"popovers":[{"url","page"}]}, in reading order.
 */
public class PopoverListParser {

	/**
	 * @return the articles (entries without a url are dropped), or null when the text is no list.
	 */
	public static ArrayList<PopoverStub> parsePopoverList(String body) {
		try {
			JSONArray items = new JSONObject(body).getJSONArray("popovers");
			ArrayList<PopoverStub> stubs = new ArrayList<>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if (item == null || TextUtils.isEmpty(item.optString("url")))
					continue;
				PopoverStub stub = new PopoverStub();
				stub.url = item.getString("url");
				stub.parentPageNumber = item.optInt("page");
				stubs.add(stub);
			}
			return stubs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
