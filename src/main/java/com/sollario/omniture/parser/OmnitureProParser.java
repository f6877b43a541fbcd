/*
 * Parses the analytics JSON config into an OmnitureProConfig of events and states, reading each
 * entry's variable maps through parseVariables. Malformed input gives null rather than an
 * exception.
 */
package com.sollario.omniture.parser;

import android.text.TextUtils;

import com.sollario.omniture.objectified.OmnitureEvent;
import com.sollario.omniture.objectified.OmnitureProConfig;
import com.sollario.omniture.objectified.OmnitureState;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Reads {"events":{"appEvent":{"name","variables":{},"extraVariables":{}}},"states":{"appState":{"variables":{},"extraVariables":{}}}}.
 * A variable's value names the app param that fills it.
 */
public class OmnitureProParser {

	public OmnitureProConfig parseConfig(String data) {
		try {
			// Text that does not start with '{', including text with leading whitespace, is
			// rejected without parsing and gives null.
			if(!TextUtils.isEmpty(data) && data.startsWith("{")) {
				JSONObject response = new JSONObject(data);
				OmnitureProConfig config = new OmnitureProConfig();

				JSONObject events = response.optJSONObject("events");
				if(events != null) {
					Iterator<String> keys = events.keys();
					while(keys.hasNext()) {
						String key = keys.next();
						// getJSONObject throws if an entry is not an object, which ends the whole
						// parse with null instead of skipping that entry.
						JSONObject item = events.getJSONObject(key);
						OmnitureEvent event = new OmnitureEvent();
						// With no "name", the event takes its key, so {"pageView":{}} gives mName
						// "pageView".
						event.mName = item.optString("name", key);
						// A missing variables object gives an empty map, never null.
						event.mVariables = parseVariables(item.optJSONObject("variables"));
						event.mExtraVariables = parseVariables(item.optJSONObject("extraVariables"));
						config.mEvents.put(key, event);
					}
				}

				JSONObject states = response.optJSONObject("states");
				if(states != null) {
					Iterator<String> keys = states.keys();
					while(keys.hasNext()) {
						String key = keys.next();
						JSONObject item = states.getJSONObject(key);
						OmnitureState state = new OmnitureState();
						state.mVariables = parseVariables(item.optJSONObject("variables"));
						state.mExtraVariables = parseVariables(item.optJSONObject("extraVariables"));
						config.mStates.put(key, state);
					}
				}
				return config;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Every value is stored as a string, so {"a":5} maps a to "5". A null argument gives an empty
	 * map.
	 */
	public static HashMap<String, Object> parseVariables(JSONObject data) {
		HashMap<String, Object> list = new HashMap<String, Object>();
		if(data != null) {
			Iterator<String> keys = data.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				list.put(key, data.optString(key));
			}
		}
		return list;
	}
}
