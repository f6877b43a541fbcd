/*
 * Implements TrackingSystem on top of Google Analytics. A CoreTrackConfig arrives either from
 * loadLocalConfig or from the listener given by getDownloadListener; both paths set mConfig before
 * calling loadConfigComplete, which creates the tracker and signals ready. trackEvent and
 * trackState both go through track. track looks up the configured event by key, substitutes
 * parameters into its text, attaches custom dimensions and sends a hit. Until mConfig is set,
 * track does nothing, and one Tracker per tracking ID is cached in mTrackers.
 */
package com.sollario.googleanalytics;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.HitBuilder;
import com.google.android.gms.analytics.Tracker;
import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.googleanalytics.component.GAnalyticsConsts;
import com.sollario.tracking.component.CoreTrackParser;
import com.sollario.tracking.component.Downloader_CoreTrack;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.tracking.object.CoreTrackConfig;
import com.sollario.tracking.object.CoreTrackEvent;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.MiscUtils;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class GAnalyticsTrackingSystem extends TrackingSystem{
	
	/**
	 * Filled only by getDefaultTrack, so each tracking ID gets one Tracker and one session-start
	 * hit per instance.
	 */
	public HashMap<String, Tracker> mTrackers = new HashMap<String, Tracker>();
	protected CoreTrackConfig mConfig;
	
	public GAnalyticsTrackingSystem(Application application)
	{
		super(application);
	}

	@Override
	protected void loadLocalConfig(String localData)
	{
		try
		{
			CoreTrackParser parser = new CoreTrackParser();
			CoreTrackConfig config = parser.parseConfig(localData);

			if(config != null)
			{
				// mConfig must be assigned before loadConfigComplete runs, because that method
				// reads mConfig.mTrackingID.
				mConfig = config;
				loadConfigComplete();
			}
			else
				loadConfigFailed();
		}
		catch(Exception ex)
		{
			// An exception here reports neither completion nor failure, so the listener is never
			// told.
			ex.printStackTrace();
		}
	}
	
	@Override
	public Downloader_Feed getDownloader()
	{
		Downloader_Feed downloader = new Downloader_CoreTrack();
		
		// Without mFeedUrl the downloader keeps whatever URL it starts with.
		if(!TextUtils.isEmpty(mFeedUrl))
			downloader.mFeedUrl = mFeedUrl;
		
		return downloader;
	}

	@Override
	public Listeners.Listener_FeedDownloads getDownloadListener() 
	{
		return new com.sollario.tracking.component.Listeners.Listener_CoreTracking() {
			
			@Override
			public void downloadFailed() 
			{
				loadConfigFailed();
			}
			
			@Override
			public void downloadComplete(CoreTrackConfig config) 
			{
				mConfig = config;
				loadConfigComplete();
			}
		};
	}

	@Override
	protected void loadConfigComplete() 
	{
		try
		{
			if(!TextUtils.isEmpty(mConfig.mTrackingID))
			{
				// Creating the tracker here sends the new-session hit when the config loads, not
				// on the first tracked event.
				getDefaultTrack(mConfig.mTrackingID);	
			}

			if(Consts.isDebug)
			Log.i(TAG, "GoogleAnalytics config ready");
			
			if(mTrackingListener != null)
			mTrackingListener.ready();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void trackEvent(Activity contextRef, String eventKey, HashMap<String, Object> paramsMap) 
	{
		track(eventKey, paramsMap);
	}

	@Override
	public void trackState(Activity contextRef, String eventKey, HashMap<String, Object> paramsMap) 
	{
		track(eventKey, paramsMap);
	}

	protected void track(String eventKey, HashMap<String, Object> paramsMap)
	{
		try
		{
			if(mConfig != null)
			{
				if(paramsMap != null)
				{
					Tracker track = getDefaultTrack(mConfig.mTrackingID);

					if(track != null)
					{
						if(mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0)
						{
							// Unknown keys and disabled events send nothing.
							CoreTrackEvent cwEvent = mConfig.mEventList.get(eventKey);

							if(cwEvent != null && cwEvent.mEnabled)
							{
								String orientation = "";

								// Every value other than portrait, including undefined or square,
								// is reported as "landscape".
								switch(mApplication.getResources().getConfiguration().orientation)
								{
									case Configuration.ORIENTATION_PORTRAIT:
									{
										orientation = "portrait";
										break;
									}
									default:
									{
										orientation = "landscape";
										break;
									}
								}

								// This writes into the caller's map, so the caller sees the added
								// key afterwards. It also makes %DEVICE_ORIENTATION% available as
								// a placeholder in templates and dimensions.
								paramsMap.put("%DEVICE_ORIENTATION%", orientation);

								if(cwEvent.mIsEvent)
								{
									String category = cwEvent.mCategory;
									String action = cwEvent.mAction;
									String label = cwEvent.mLabel;

									if(paramsMap.size() > 0)
									{
										Set<Entry<String, Object>> entrySet = paramsMap.entrySet();

										// Each String-valued parameter key is replaced literally
										// wherever it appears in the templates. For example,
										// category "Video %TITLE%" with {"%TITLE%":"Intro"}
										// becomes "Video Intro". Non-string values are ignored,
										// and because HashMap order is unspecified, overlapping
										// keys may substitute in either order.
										for(Entry<String, Object> entry: entrySet)
										{
											Object value = entry.getValue();

											if(value instanceof String)
											{
												String strValue = (String) value;

												if(!TextUtils.isEmpty(category) && category.contains(entry.getKey()))
													category = category.replace(entry.getKey(), strValue);

												if(!TextUtils.isEmpty(action) && action.contains(entry.getKey()))
													action = action.replace(entry.getKey(), strValue);

												if(!TextUtils.isEmpty(label) && label.contains(entry.getKey()))
													label = label.replace(entry.getKey(), strValue);
											}
										}
									}

									// A hit needs both action and category to be non-empty after
									// substitution; the label is optional.
									if(action != null && !TextUtils.isEmpty(action) &&
											category != null && !TextUtils.isEmpty(category))
									{
										EventBuilder builder;
										if(label != null && !TextUtils.isEmpty(label))
										{
											builder = new EventBuilder().setCategory(category).setAction(action).setLabel(label);
										}
										else
										{
											builder = new EventBuilder().setCategory(category).setAction(action);
										}

										// In dev mode hits are only logged; the send below is
										// skipped.
										if(GAnalyticsConsts.GANALYTICS_DEVMODE)
										{
											Log.w(TAG, "Event Category: [" + category + "] & Action: [" + action + "] & Label: [" + label + "]");
										}

										handleCustomDimensions(paramsMap, builder);

										if(!GAnalyticsConsts.GANALYTICS_DEVMODE)
											track.send(builder.build());
									}
								}
								else
								{
									// For non-event entries the label serves as the screen-name
									// template.
									String screenName = cwEvent.mLabel;

									if(paramsMap.size() > 0)
									{
										Set<Entry<String, Object>> entrySet = paramsMap.entrySet();

										for(Entry<String, Object> entry: entrySet)
										{
											String key = entry.getKey();
											Object oValue = entry.getValue();

											if(oValue instanceof String)
												screenName = screenName.replace(key, (String) oValue);
										}
									}

									// The screen name stays on the tracker, so later hits from it
									// also carry this name.
									track.setScreenName(screenName);
									if(GAnalyticsConsts.GANALYTICS_DEVMODE)
									{
										Log.w(TAG, "Screen [" + screenName + "]");
									}

									HitBuilders.ScreenViewBuilder screenParam = new HitBuilders.ScreenViewBuilder();
									handleCustomDimensions(paramsMap, screenParam);

									if(!GAnalyticsConsts.GANALYTICS_DEVMODE)
										track.send(screenParam.build());
								}

							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected void handleCustomDimensions(HashMap<String, Object> paramsMap, HitBuilder builder)
	{
		try
		{
			// Rebuilt for every hit, so %APP_VERSION% and %DEVICE_TYPE% are resolved fresh before
			// the per-hit parameters are applied.
			HashMap<String, String> customDimensions = new HashMap<String, String>();
			
			replaceCustomDimensions(customDimensions);
			
			if(customDimensions.size() > 0)
			{
				Set<Entry<String, String>> cdEntries = customDimensions.entrySet();
				
				for(Entry<String, String> cdEntry: cdEntries)
				{
					String cdKey = cdEntry.getKey();
					String cdValue = cdEntry.getValue();
					
					cdValue = applyParams(cdValue, paramsMap);

					if(!TextUtils.isEmpty(cdKey) && !TextUtils.isEmpty(cdValue))
					{
						// A resolved value of "-1" means no value, and that dimension is left
						// unset.
						if(!cdValue.equalsIgnoreCase("-1"))
						{
							if(GAnalyticsConsts.GANALYTICS_DEVMODE)
							{
								Log.i(TAG, "Custom dimension [" + cdKey + "][" + cdValue + "]");
							}
							
							// Keys must be plain integers. A key like "cd3" throws
							// NumberFormatException, and the catch below then skips every
							// dimension not yet set on this hit.
							builder.setCustomDimension(Integer.parseInt(cdKey), cdValue);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void replaceCustomDimensions(HashMap<String, String> customDims)
	{
		try
		{
			if(mConfig != null && mConfig.mCustomDimensions != null)
			{
				if(mConfig.mCustomDimensions != null && mConfig.mCustomDimensions.size() > 0)
				{
					String versionName = MiscUtils.getAppVersion(mApplication);
					// DeviceUtils.isPhone decides which string resource becomes the device-type
					// label.
					String deviceType = (DeviceUtils.isPhone(mApplication)) ? mApplication.getString(R.string.ga_deviceType_phone) : mApplication.getString(R.string.ga_deviceType_tablet);
					
					Set<Entry<String, String>> cdEntries = mConfig.mCustomDimensions.entrySet();

					for(Entry<String, String> cdEntry: cdEntries)
					{
						String dimKey = cdEntry.getKey();
						String dimValue = cdEntry.getValue();
						
						if(!TextUtils.isEmpty(dimValue))
						{
							if(dimValue.contains("%APP_VERSION%"))
								dimValue = dimValue.replace("%APP_VERSION%", versionName);
							
							if(dimValue.contains("%DEVICE_TYPE%"))
								dimValue = dimValue.replace("%DEVICE_TYPE%", deviceType);
							
							// Only dimensions with a non-empty template reach the per-hit map.
							customDims.put(dimKey, dimValue);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * synchronized makes the check and the put on mTrackers atomic, so concurrent callers cannot
	 * create two trackers for one ID.
	 */
	public synchronized Tracker getDefaultTrack(String UATrackingID) 
	{
		try
		{
			Tracker tracker;
			if (!mTrackers.containsKey(UATrackingID)) 
			{
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(mApplication);
				tracker = analytics.newTracker(UATrackingID);
				tracker.setScreenName("App Session");
				// The first use of an ID sends an "App Session" app view that starts a new
				// session.
				tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
	
				// The dispatch period is in seconds and applies to the shared GoogleAnalytics
				// instance: 1 in dev mode, 20 otherwise.
				if(GAnalyticsConsts.GANALYTICS_DEVMODE)
				GoogleAnalytics.getInstance(mApplication).setLocalDispatchPeriod(1);
				else
				GoogleAnalytics.getInstance(mApplication).setLocalDispatchPeriod(20);
	
				mTrackers.put(UATrackingID, tracker);
			} 
			else 
			{
				tracker = mTrackers.get(UATrackingID);
			}
			
			return tracker;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		 
		// Returns null on failure; track checks for this and sends nothing.
		return null;
	}
}
