/*
 * Builds a SegmentConfig from the JSON config text: the appID, the write keys under "setup",
 * events keyed by configKey, a screen-name map and custom dimensions. Only text starting with "{"
 * is parsed; anything else, or any JSON error, yields null. The event, property and screen
 * sub-parsers return null when they find nothing, so the config keeps its default fields.
 */
package com.sollario.tracking_segment.component;

import android.text.TextUtils;

import com.sollario.tracking_segment.object.SegmentConfig;
import com.sollario.tracking_segment.object.SegmentEvent;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser_Segment {
	public SegmentConfig parseConfig(String data) {
		try {
			if(!TextUtils.isEmpty(data)) {
				// Leading whitespace or a top-level array also returns null.
				if(data.startsWith("{")) {
					JSONObject response = new JSONObject(data);
					SegmentConfig config = new SegmentConfig();
					config.mAppID = response.optString("appID");
					
					JSONObject oWriteKeys = response.optJSONObject("setup");
					if(oWriteKeys != null) {
						config.mAndroidWriteKey = oWriteKeys.optString(SegmentConsts.Parser.ANDROIDWRITEKEY);
						config.miOSWriteKey = oWriteKeys.optString(SegmentConsts.Parser.IOSWRITEKEY);
					}
					
					HashMap<String, SegmentEvent> eventList = parseSegmentEventList(response.optJSONArray("events"));
					if(eventList != null)
						config.mEvents = eventList;
						
					HashMap<String, String> screens = parseScreens(response.optJSONObject("screens"));
					if(screens != null)
						config.mScreens = screens;
					
					HashMap<String, String> cDimens = parseCustomDimensions(response.optJSONArray("customDimensions"));
					if(cDimens != null)
						config.mCustomDimensions = cDimens;
					
					return config;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	protected HashMap<String, SegmentEvent> parseSegmentEventList(JSONArray data) {
		if(data != null) {
			try {
				HashMap<String, SegmentEvent> list = new HashMap<String, SegmentEvent>();
				int size = data.length();
				for(int i=0;i<size;i++) {
					// A non-object element throws, and the catch below then discards the whole
					// event list.
					SegmentEvent event = parseSegmentEvent(data.getJSONObject(i));
					
					// Duplicate config keys: the later event replaces the earlier one.
					if(event != null)
						list.put(event.mConfigKey, event);
				}
				
				if(list.size() > 0)
					return list;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	protected SegmentEvent parseSegmentEvent(JSONObject data) {
		if(data != null) {
			try {
				SegmentEvent newEvent = new SegmentEvent();
				newEvent.mFriendlyName = data.optString("friendlyName");
				newEvent.mConfigKey = data.optString("configKey");
				newEvent.mEventType = data.optString("eventType");
				// A missing eventType reads as "", so the event counts as a track event.
				newEvent.mIsEvent = !newEvent.mEventType.equalsIgnoreCase("PageView");
				
				// Attempt to get Properties Data if Available
				HashMap<String, String> properties = parsePropertiesList(data.optJSONObject(SegmentConsts.Parser.PROPERTIES));
				if(properties != null)
					newEvent.mProperties = properties;
				
				// Attempt to get isEnabled, defaults to false when missing
				newEvent.mIsEnabled = data.optBoolean("enabled");
					
				return newEvent;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	protected HashMap<String, String> parsePropertiesList(JSONObject data) {
		if(data != null) {
			try {
				HashMap<String, String> list = new HashMap<String, String>();
				Iterator<?> keys = data.keys();
				while(keys.hasNext()) {
					String key = (String)keys.next();
					Object value = data.get(key);
					
					// Numbers, booleans and nested objects are skipped; only string values are
					// kept.
					if(value instanceof String) {
						list.put(key, (String)value);
					}
				}
				
				if(list.size() > 0)
					return list;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	protected HashMap<String, String> parseScreens(JSONObject data) {
		if(data != null) {
			try {
				HashMap<String, String> list = new HashMap<String, String>();
				Iterator<?> keys = data.keys();
				while(keys.hasNext()) {
					String key = (String)keys.next();
					Object value = data.get(key);
					
					if(value instanceof String) {
						list.put(key, (String)value);
					}
				}
				
				if(list.size() > 0)
					return list;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	protected HashMap<String, String> parseCustomDimensions(JSONArray data) {
		if(data != null) {
			try {
				HashMap<String, String> list = new HashMap<String, String>();
				int size = data.length();
				for(int i=0;i<size;i++) {
					JSONObject itemData = data.optJSONObject(i);
					if(itemData != null) {
						String key;
						String value;
						
						// Example: {"key":3,"value":"x"} gives key "3", which matches the numeric
						// pattern and is stored as "cd3". {"key":"genre","value":"rock"} is stored
						// as "genre". Entries with an empty value are skipped.
						int iKey = itemData.optInt("key", -1);
						key = itemData.optString("key", "");
						value = itemData.optString("value", "");
						
						if(!TextUtils.isEmpty(value))
						{
							if(!TextUtils.isEmpty(key)) {
								// Numeric keys become "cd<index>"
								if(key.matches("\\d+(?:\\.\\d+)?")) {
									key = "cd" + iKey;
								}
								list.put(key, value);
							} else if(iKey != -1) {
								list.put("cd" + iKey, value);
							}
						}
					}
				}
				
				// Unlike the other sub-parsers, this one returns an empty map rather than null
				// when no entry qualifies.
				return list;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
}
