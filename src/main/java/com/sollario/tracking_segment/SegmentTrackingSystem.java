/*
 * Connects Segment analytics to the shared tracking framework. A config arrives either through the
 * listener from getDownloadListener or as local text through loadLocalConfig, and is stored in
 * mConfig. loadConfigComplete then builds the Analytics singleton from its Android write key and
 * identifies the device. Event and state calls both go through trackWithSegment, which looks up
 * the configured event, fills property placeholders from the caller's stats, and sends a track or
 * screen call. mTrackingListener also gets ready() when a download fails or local config does not
 * parse, so setup ends either way.
 */
package com.sollario.tracking_segment;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.tracking_segment.component.Downloader_Segment;
import com.sollario.tracking_segment.component.Parser_Segment;
import com.sollario.tracking_segment.component.SegmentListeners;
import com.sollario.tracking_segment.object.SegmentConfig;
import com.sollario.tracking_segment.object.SegmentEvent;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SegmentTrackingSystem extends TrackingSystem {
	protected SegmentConfig mConfig;
	/**
	 * Pattern gives year-month-day, 24-hour time and a numeric zone offset such as +0000.
	 */
	protected String mTimeFormat = "yyyy-MM-dd HH:mm:ss Z";
	
	public SegmentTrackingSystem(Application application) {
		super(application);
	}

	@Override
	public Downloader_Feed getDownloader() {
		// mFeedUrl is copied only when non-empty, because Downloader_Segment's own setFeedUrl sets
		// nothing.
		Downloader_Segment downloader = new Downloader_Segment();
		if(!TextUtils.isEmpty(mFeedUrl))
			downloader.mFeedUrl = mFeedUrl;
		return downloader;
	}
	
	@Override
	public Listeners.Listener_FeedDownloads getDownloadListener() {
		return new SegmentListeners.Listener_Segment() {	
			@Override
			public void downloadComplete(SegmentConfig config) {
				// Must be stored before loadConfigComplete, which reads the write key from
				// mConfig.
				mConfig = config;
				loadConfigComplete();
			}
			
			@Override
			public void downloadFailed() {
				// Setup still reports ready without Segment; while mConfig stays null,
				// trackWithSegment sends nothing.
				if(mTrackingListener != null)
					mTrackingListener.ready();
			}
		};
	}
	
	@Override
	protected void loadLocalConfig(String data) {
		try {
			// The parser returns null for empty, non-object or malformed text, which leads to
			// ready() with no Segment setup.
			SegmentConfig config = new Parser_Segment().parseConfig(data);
			
			if(config != null) {
				mConfig = config;
				loadConfigComplete();
			} else {
				if(mTrackingListener != null)
					mTrackingListener.ready();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void loadConfigComplete() {
		try {
			// Lifecycle events and screen views are then recorded automatically. Any exception
			// while building or installing the singleton is only logged, and setup carries on to
			// the identify step.
			Analytics.Builder builder = new Analytics.Builder(mApplication, mConfig.mAndroidWriteKey);
			builder.trackApplicationLifecycleEvents();
			builder.recordScreenViews();
			builder.logLevel(Analytics.LogLevel.VERBOSE);
			Analytics.setSingletonInstance(builder.build());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// Kept in its own try so a failure here cannot stop ready() below; identify is skipped
		// when the UDID is empty.
		try {
			String udid = DeviceUtils.getUdid(mApplication);
			
			if(!TextUtils.isEmpty(udid)) {
				Analytics.with(mApplication).identify(udid);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		if(mTrackingListener != null)
			mTrackingListener.ready();
	}
	
	@Override
	public void trackEvent(Activity currentActivity, String localeEvent, HashMap<String, Object> stats) {
		// Event and state calls behave the same; whether Segment gets track or screen depends only
		// on the configured event type.
		trackWithSegment(currentActivity, localeEvent, stats);
	}
	
	@Override
	public void trackState(Activity currentActivity, String localeEvent, HashMap<String, Object> stats) {
		trackWithSegment(currentActivity, localeEvent, stats);
	}
	
	protected void trackWithSegment(Activity currentActivity, String localeEvent, HashMap<String, Object> stats) {
		try {
			// localeEvent must match a configKey, since the parser keys mEvents by it; unknown or
			// disabled events are dropped without notice.
			if(mConfig != null && mConfig.mEvents != null && mConfig.mEvents.size() > 0) {
				SegmentEvent event = mConfig.mEvents.get(localeEvent);
				
				if(event != null && event.mIsEnabled) {
					// mIsEvent is false only for eventType "PageView" (any case), and those go to
					// screen instead of track.
					if(event.mIsEvent) {
						HashMap<String, String> props = new HashMap<String, String>();
						// Stays null when the event has no configured properties or no stats are
						// passed, so Segment then gets no properties.
						Properties segProps = null;
						
						// Init the property-list
						if(event.mProperties != null && event.mProperties.size() > 0)
							props.putAll(event.mProperties);
						
						// Determine the exact properties to pass to segment... basically evaluating the key %THIS% values and passing there actual values
						if(props.size() > 0 && stats != null && stats.size() > 0) {
							// Translates the screen name through the config's screen map before
							// matching, and writes it back into the caller's stats map.
							if(stats.containsKey("%SCREEN%"))
								stats.put("%SCREEN%", convertScreen((String)stats.get("%SCREEN%")));
							
							// Example: props {"category":"%SCREEN%","label":"fixed"}, stats
							// {"%SCREEN%":"home"}, screens {"home":"Home Page"} gives category
							// "Home Page". put on an existing key only replaces its value, so
							// doing it while iterating props is allowed.
							Set<Map.Entry<String, String>> newProperties = props.entrySet();
							Set<Map.Entry<String, Object>> sets = stats.entrySet();
							for(Map.Entry<String, String> m : newProperties) {
								for(Map.Entry<String, Object> n : sets) {
									if(n.getKey().equals(m.getValue()))
										props.put(m.getKey(), n.getValue().toString());
								}
							}
							
							segProps = new Properties();
							final Set<Map.Entry<String, String>> fnewProperties = props.entrySet();
							for(Map.Entry<String, String> m : fnewProperties) {
								// Values that still start or end with % are unresolved
								// placeholders and are left out, as are literals like "50%";
								// "fixed" above is kept.
								if(!m.getValue().startsWith("%") && !m.getValue().endsWith("%"))
									segProps.putValue(m.getKey(), m.getValue());
							}
						}
						
						if(Consts.isDebug)
							checkAnalytics(event, segProps);
						
						
						// Segment receives the friendly name, not the config key.
						Analytics.with(mApplication).track(event.mFriendlyName, segProps);
					} else {
						// Screen branch; the property steps are the same as in the track branch.
						HashMap<String, String> props = new HashMap<String, String>();
						Properties segProps = null;
						
						// Init the property-list
						if(event.mProperties != null && event.mProperties.size() > 0)
							props.putAll(event.mProperties);
						
						// Determine the exact properties to pass to segment... basically evaluating the key %THIS% values and passing there actual values
						if(props.size() > 0 && stats != null && stats.size() > 0) {
							if(stats.containsKey("%SCREEN%"))
								stats.put("%SCREEN%", convertScreen((String)stats.get("%SCREEN%")));
							
							Set<Map.Entry<String, String>> newProperties = props.entrySet();
							Set<Map.Entry<String, Object>> sets = stats.entrySet();
							for(Map.Entry<String, String> m : newProperties) {
								for(Map.Entry<String, Object> n : sets) {
									if(n.getKey().equals(m.getValue()))
										props.put(m.getKey(), n.getValue().toString());
								}
							}
							
							segProps = new Properties();
							final Set<Map.Entry<String, String>> fnewProperties = props.entrySet();
							for(Map.Entry<String, String> m : fnewProperties) {
								if(!m.getValue().startsWith("%") && !m.getValue().endsWith("%"))
									segProps.putValue(m.getKey(), m.getValue());
							}
						}
						
						if(Consts.isDebug)
							checkAnalytics(event, segProps);
						
						
						Analytics.with(mApplication).screen(event.mFriendlyName, segProps);
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
    public String convertTimestamp(long unixTime) {
		try {
	        if(!TextUtils.isEmpty(mTimeFormat)) {
	        	// unixTime is in milliseconds. Locale.ENGLISH keeps the output independent of the
	        	// device locale.
	        	Calendar cal = Calendar.getInstance();
		    	cal.setTimeInMillis(unixTime);
		    	return new SimpleDateFormat(mTimeFormat, Locale.ENGLISH).format(cal.getTime());
	        }
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    	// Reached when the pattern is empty or formatting throws.
    	return super.convertTimestamp(unixTime);
    }
	
	protected String convertScreen(String key) {
		try {
			// Unknown keys, or a missing screen map, return the key unchanged.
			if(mConfig.mScreens != null && mConfig.mScreens.containsKey(key))
				return mConfig.mScreens.get(key);
		} catch(Exception ex) {
			ex.printStackTrace();
        }
		return key;
	}
	
	/**
	 * Debug-only dump of the outgoing call and its properties to logcat.
	 */
	protected void checkAnalytics(SegmentEvent event, Properties segProps) {
		try {
			Log.d(TAG, "@@@@@@@@@@");
			Log.d(TAG, "Track: " + event.mFriendlyName + " & Type: " + event.mEventType);
			if(segProps != null) {
				for(Map.Entry<String, Object> props : segProps.entrySet())
					Log.d(TAG, "Property-Name: " + props.getKey() + " & Value: " + props.getValue());
			}
			Log.d(TAG, "@@@@@@@@@@");
		} catch(Exception ex) {
			ex.printStackTrace();
        }
    }
}
