/*
 * Downloads the Tealium feed for one app id and turns it into a TealiumProConfig of event and
 * state entries, each holding two variable maps. The constructor keeps the app id in mFeedUrl, and
 * setFeedUrl swaps it for the configured URL with "{appId}" replaced. parseResult hands the built
 * config to a Listener_Tealium.
 */
package com.sollario.tealium.component;

import android.text.TextUtils;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.tealium.R;
import com.sollario.tealium.object.TealiumProConfig;
import com.sollario.tealium.object.TealiumState;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Loads the app's Tealium feed, {"events":{name:{"variables":{},"extraVariables":{}}},"states":{...}}.
 */
public class Downloader_Tealium extends Downloader_Feed {

	/**
	 * Holds the app id until download() puts it into the feed URL, so an empty id counts as no URL.
	 */
	public Downloader_Tealium(String appId) {
		mFeedUrl = appId;
	}

	@Override
	protected void setFeedUrl() {
		// Reads mFeedUrl as the app id and overwrites it with the full URL, so it relies on
		// running once per instance.
		mFeedUrl = context.getString(R.string.urls_tealium_config).replace("{appId}", mFeedUrl);
	}

	@Override
	protected void parseResult(String result) {
		try {
			// A listener of any other type gets no callback at all, not even downloadFailed.
			if(downloadListener instanceof TealiumListeners.Listener_Tealium) {
				TealiumListeners.Listener_Tealium listener = (TealiumListeners.Listener_Tealium)downloadListener;

				// Only text starting with "{" is parsed; anything else, e.g. an HTML error page,
				// gets downloadFailed.
				if(!TextUtils.isEmpty(result) && result.startsWith("{")) {
					JSONObject response = new JSONObject(result);
					TealiumProConfig config = new TealiumProConfig();
					// A missing "events" or "states" object leaves that map empty.
					parseStates(response.optJSONObject("events"), config.mEvents);
					parseStates(response.optJSONObject("states"), config.mStates);
					downloadWasOk();
					listener.downloadComplete(config);
				} else {
					listener.downloadFailed();
				}
			}
		} catch(Exception ex) {
			// A parse error falls back to the cached copy rather than calling downloadFailed.
			ex.printStackTrace();
			giveCachedCopy();
		}
	}

	protected void parseStates(JSONObject data, HashMap<String, TealiumState> list) throws Exception {
		if(data != null) {
			Iterator<String> keys = data.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				// getJSONObject throws for an entry that is not an object, which aborts the whole
				// parse.
				JSONObject item = data.getJSONObject(key);
				TealiumState state = new TealiumState();
				state.mVariables = parseVariables(item.optJSONObject("variables"));
				state.mExtraVariables = parseVariables(item.optJSONObject("extraVariables"));
				list.put(key, state);
			}
		}
	}

	protected HashMap<String, Object> parseVariables(JSONObject data) {
		HashMap<String, Object> list = new HashMap<String, Object>();
		if(data != null) {
			Iterator<String> keys = data.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				// Each value is kept as its string form, e.g. 3 becomes "3" and true becomes
				// "true"; a later duplicate key replaces the earlier one.
				list.put(key, data.optString(key));
			}
		}
		return list;
	}
}
