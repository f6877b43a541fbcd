package com.sollario.readersdkv3.json;

import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON feeds of the reader.
 */
public class PS_JSONParser {

	/**
	 * Reads a search response: {"count":N,"results":[{"eid":"...","pnum":3,"name":"...","text":"..."}]}.
	 * Hits without an edition id or a page number are left out; a missing count is the number of hits
	 * read. A body that is not such an object gives no hits and a count of 0.
	 */
	public PS_SearchResults parseSearchResultsResponse(String response) {
		PS_SearchResults searchResults = new PS_SearchResults();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray results = json.optJSONArray("results");
			if (results != null) {
				for (int i = 0; i < results.length(); i++) {
					JSONObject item = results.optJSONObject(i);
					if (item == null || item.optString("eid", "").length() == 0 || !item.has("pnum")) {
						continue;
					}
					PS_SearchResult result = new PS_SearchResult();
					result.eid = item.optString("eid");
					result.pnum = item.optInt("pnum", -1);
					if (result.pnum < 0) {
						continue;
					}
					result.name = item.optString("name", "");
					result.text = item.optString("text", "");
					searchResults.results.add(result);
				}
			}
			searchResults.count = json.optInt("count", searchResults.results.size());
			if (searchResults.results.isEmpty()) {
				searchResults.count = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return searchResults;
	}
}
