package com.sollario.readersdk.components.downloads.parsers;

import android.text.TextUtils;

import com.sollario.readersdk.components.objects.EditionStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the editions feed of a publication:
 * {"editions":[{"guid","pubGuid","name","pubName","date":"dd/MM/yyyy","pageCount","encrypted","accountGuid"}]},
 * newest first. The single-edition feed is {"edition":{...}} with the same keys.
 */
public class EditionsParser {

	/**
	 * @return the editions in feed order (the first is the default edition), or null when the feed
	 * is not an editions feed. Entries without a guid are dropped; an entry without a publication
	 * guid belongs to pubGuid.
	 */
	public static ArrayList<EditionStub> parse(String body, String pubGuid) {
		try {
			JSONArray editions = new JSONObject(body).getJSONArray("editions");
			ArrayList<EditionStub> stubs = new ArrayList<>();
			for (int i = 0; i < editions.length(); i++) {
				EditionStub stub = parseEdition(editions.optJSONObject(i), pubGuid);
				if (stub != null)
					stubs.add(stub);
			}
			return stubs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static EditionStub parseSingleEdition(String body) {
		try {
			return parseEdition(new JSONObject(body).getJSONObject("edition"), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected static EditionStub parseEdition(JSONObject item, String pubGuid) {
		if (item == null || TextUtils.isEmpty(item.optString("guid")))
			return null;

		EditionStub stub = new EditionStub();
		stub.mEditionGuid = item.optString("guid");
		stub.mPubGuid = item.optString("pubGuid", pubGuid);
		stub.mName = item.optString("name", null);
		stub.mPubName = item.optString("pubName", null);
		stub.mDate = item.optString("date", null);
		stub.mPageCount = item.has("pageCount") ? item.optString("pageCount") : null;
		stub.mIsEncrypted = item.optBoolean("encrypted", false);
		stub.mAccountGuid = item.optString("accountGuid", null);
		return stub;
	}
}
