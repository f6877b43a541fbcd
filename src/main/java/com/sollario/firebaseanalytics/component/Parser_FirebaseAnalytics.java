/*
 * Turns a JSON configuration string into a Config_FirebaseAnalytics that holds custom dimensions
 * and a map of events keyed by each event's configKey. parseConfig reads the top-level object. It
 * hands the "customDimensions" array to parseCustomDimensions and each entry of "events" to
 * parseEvent. Both helpers return null for null input, and each catches its own exceptions. A
 * failure while parsing the top-level object makes parseConfig return null rather than a partial
 * config.
 */
package com.sollario.firebaseanalytics.component;

import android.text.TextUtils;

import com.sollario.firebaseanalytics.object.Config_FirebaseAnalytics;
import com.sollario.firebaseanalytics.object.FirebaseEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser_FirebaseAnalytics {

	public Config_FirebaseAnalytics parseConfig(String jsonConfig)
	{
		try 
		{
			// Empty input, or input not starting with "{" (leading whitespace included), skips
			// parsing and falls through to return null.
			if(!TextUtils.isEmpty(jsonConfig) && jsonConfig.startsWith("{"))
			{
				JSONObject jobject = new JSONObject(jsonConfig);
				
				Config_FirebaseAnalytics config = new Config_FirebaseAnalytics();
				
				HashMap<String, String> customDimensions = parseCustomDimensions(jobject.optJSONArray("customDimensions"));
				
				// A missing "customDimensions" array leaves mCustomDimensions unassigned rather
				// than set to null.
				if(customDimensions != null)
				config.mCustomDimensions = customDimensions;
				
				JSONArray jsonEvents = jobject.optJSONArray("events");
				if(jsonEvents != null)
				{
					int nbrEvents = jsonEvents.length();
					HashMap<String, FirebaseEvent> eventsMap = new HashMap<String, FirebaseEvent>();
					
					for(int i=0; i < nbrEvents; i++)
					{
						FirebaseEvent ftEvent = parseEvent(jsonEvents.optJSONObject(i));
						if(ftEvent != null)
						{
							// Events sharing a configKey overwrite each other, so the later one in
							// the array wins; events with no configKey all share the key "".
							eventsMap.put(ftEvent.configKey, ftEvent);
						}
					}
					
					config.mEvents = eventsMap;
				}
				
				return config;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected FirebaseEvent parseEvent(JSONObject jEvent) 
	{
		if(jEvent != null)
		{
			try 
			{
				FirebaseEvent event = new FirebaseEvent();
				event.action = jEvent.optString("action");
				event.category = jEvent.optString("category");
				event.label = jEvent.optString("label");
				event.configKey = jEvent.optString("configKey");
				event.eventType = jEvent.optString("eventType");
				event.friendlyName = jEvent.optString("friendlyName");
				// optBoolean defaults to false, so an event without "enabled" is parsed as
				// disabled.
				event.isEnabled = jEvent.optBoolean("enabled");
				// Any eventType other than "PageView" (ignoring case) counts as an event,
				// including "" when the field is missing.
				event.isEvent = !event.eventType.equalsIgnoreCase("PageView");

				return event;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}

	protected HashMap<String, String> parseCustomDimensions(JSONArray jCustomDimensions)
	{
		if(jCustomDimensions != null)
		{
			try 
			{
				HashMap<String, String> customDimensions = new HashMap<String, String>();
				int nbrCustomDims = jCustomDimensions.length();
				
				for(int i=0; i < nbrCustomDims; i++)
				{
					JSONObject jCustomDim = jCustomDimensions.optJSONObject(i);
					if(jCustomDim != null)
					{
						// "key" is read twice, once as an int (-1 if absent) and once as a string.
						// For example, {"key":3,"value":"x"} gives the string "3", which matches
						// the numeric pattern and is stored as "cd3"; {"key":"brand","value":"x"}
						// is stored under "brand".
						int dimIndex = jCustomDim.optInt("key", -1);
						String key = jCustomDim.optString("key", "");
						String value = jCustomDim.optString("value", "");
						
						// Entries with an empty or missing value are dropped, whatever their key.
						if(!TextUtils.isEmpty(value))
						{
							//Numeric keys are stored as "cd" + index.
							if(!TextUtils.isEmpty(key))
							{
								if(key.matches("\\d+(?:\\.\\d+)?"))
								{
									key = "cd" + dimIndex;
								}
								customDimensions.put(key, value);
							}
							else if(dimIndex != -1)
							{
								customDimensions.put("cd" + dimIndex, value);
							}
						}
					}
				}
				
				return customDimensions;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
