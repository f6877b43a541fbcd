package com.sollario.readersdk.components.downloads.parsers;

import android.text.TextUtils;

import com.sollario.readersdk.components.objects.Popover;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads one article popover {"headline","body","shareLink"} and an edition's popover asset list
 * {"assets":["url",...]}.
 */
public class PopoverParser {

	/**
	 * @return the asset URLs, or null when the text is no asset list.
	 */
	public static ArrayList<String> parseAssetsList(String body) {
		try {
			JSONArray items = new JSONObject(body).getJSONArray("assets");
			ArrayList<String> assets = new ArrayList<>();
			for (int i = 0; i < items.length(); i++) {
				String url = items.optString(i);
				if (!TextUtils.isEmpty(url))
					assets.add(url);
			}
			return assets;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return the article, or null when it has no body.
	 */
	public static Popover parsePopover(String body) {
		try {
			JSONObject item = new JSONObject(body);
			if (TextUtils.isEmpty(item.optString("body")))
				return null;
			Popover popover = new Popover();
			popover.body = item.getString("body");
			popover.headline = item.optString("headline", null);
			popover.shareLink = item.optString("shareLink", null);
			return popover;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
