/*
 * Turns the tracking feed text into a CoreTrackConfig. The public parseConfig checks and parses
 * the text, then the protected overload fills in the setup IDs, the events keyed by config key and
 * the custom dimensions. A missing section leaves the config's defaults.
 */
package com.sollario.tracking.component;

import android.text.TextUtils;

import com.sollario.tracking.object.CoreTrackConfig;
import com.sollario.tracking.object.CoreTrackEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the common tracking feed: {"setup":{"trackingID","profileID"}, "customDimensions":[{"key","value"}],
 * "events":[{"configKey","eventType","category","action","label","enabled"}]}.
 */
public class CoreTrackParser {

	/**
	 * Returns null unless data starts with "{" and parses.
	 */
	public CoreTrackConfig parseConfig(String data) {
		// Any exception, such as malformed JSON, is printed and gives null, which callers treat as
		// a failed download.
		try {
			if(!TextUtils.isEmpty(data) && data.startsWith("{")) {
				CoreTrackConfig config = new CoreTrackConfig();
				parseConfig(new JSONObject(data), config);
				return config;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	protected void parseConfig(JSONObject response, CoreTrackConfig config) {
		JSONObject setup = response.optJSONObject(CoreTrackConsts.Parser.SETUP);
		if(setup != null) {
			// optString gives "" for a missing ID, matching the config's defaults.
			config.mTrackingID = setup.optString(CoreTrackConsts.Parser.TRACKINGID);
			config.mProfileID = setup.optString(CoreTrackConsts.Parser.PROFILEID);
		}

		JSONArray events = response.optJSONArray(CoreTrackConsts.Parser.EVENTS);
		if(events != null) {
			for(int i=0;i<events.length();i++) {
				// Entries that are not objects give null and are skipped; events sharing a
				// configKey keep the last one, and an event without a key is stored under "".
				CoreTrackEvent event = parseEvent(events.optJSONObject(i));
				if(event != null)
					config.mEventList.put(event.mConfigKey, event);
			}
		}

		JSONArray dimens = response.optJSONArray(CoreTrackConsts.Parser.CUSTOMDIMENS);
		if(dimens != null) {
			for(int i=0;i<dimens.length();i++) {
				JSONObject item = dimens.optJSONObject(i);
				if(item != null) {
					// Keys stay as given: Google Analytics reads them as dimension indexes.
					String key = item.optString(CoreTrackConsts.Parser.KEY);
					String value = item.optString(CoreTrackConsts.Parser.VALUE);
					// Pairs with an empty key or value are dropped; a repeated key keeps the last
					// value.
					if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
						config.mCustomDimensions.put(key, value);
				}
			}
		}
	}

	protected CoreTrackEvent parseEvent(JSONObject data) {
		if(data == null)
			return null;

		CoreTrackEvent event = new CoreTrackEvent();
		// Missing fields become "" through optString, so the equalsIgnoreCase below never sees
		// null.
		event.mConfigKey = data.optString(CoreTrackConsts.Parser.CONFIGKEY);
		event.mEventType = data.optString(CoreTrackConsts.Parser.EVENTTYPE);
		event.mCategory = data.optString(CoreTrackConsts.Parser.CATEGORY);
		event.mAction = data.optString(CoreTrackConsts.Parser.ACTION);
		event.mLabel = data.optString(CoreTrackConsts.Parser.LABEL);
		// Anything but "PageView" is an event; a missing "enabled" means disabled.
		event.mIsEvent = !event.mEventType.equalsIgnoreCase(CoreTrackConsts.ConfigKeys.PAGEVIEW);
		// optBoolean also accepts the string form, e.g. "enabled":"true" enables the event.
		event.mEnabled = data.optBoolean(CoreTrackConsts.Parser.ENABLED);
		return event;
	}
}
