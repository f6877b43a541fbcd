/*
 * Sends tracking through the Adobe Mobile SDK. At construction it chooses a bundled ADBMobile
 * config asset by device type and hands it to the SDK. A separate OmniturePro config, downloaded
 * or passed in as JSON, maps event and state names to variable sets. trackEvent and trackState
 * look a name up in that config. Each merges the fixed variables, adds default params and swaps in
 * caller values, then calls Analytics.trackAction or Analytics.trackState. Listeners get ready()
 * after a download either fails or succeeds, so tracking may start with no config loaded.
 */
package com.sollario.omniture;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.omniture.component.Downloader_Omniture;
import com.sollario.omniture.component.OmnitureListeners;
import com.sollario.omniture.objectified.OmnitureEvent;
import com.sollario.omniture.objectified.OmnitureProConfig;
import com.sollario.omniture.objectified.OmnitureState;
import com.sollario.omniture.parser.OmnitureProParser;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.FileManipUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OmniturePro extends TrackingSystem {

	protected OmnitureProConfig mConfig;
	
	public OmniturePro(Application application) {
		super(application);
		
		try {
			String configString = "";
			
			// Phones load "ADBMobilephone.json", other devices load "ADBMobile.json"; an empty
			// asset leaves the SDK on its own config.
			if(DeviceUtils.isPhone(application)) {
				configString = FileManipUtils.loadAssetTextAsString(application, "ADBMobilephone.json");
			} else {
				configString = FileManipUtils.loadAssetTextAsString(application, "ADBMobile.json");
			}
			
			if(!TextUtils.isEmpty(configString)) {
				//Set Config
				Config.setContext(mApplication);
				Config.overrideConfigStream(new ByteArrayInputStream(configString.getBytes()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	protected void loadLocalConfig(String json) {
		try{
			OmnitureProParser _parser = new OmnitureProParser();
			OmnitureProConfig _config = _parser.parseConfig(json);
			// A parse result of null keeps the previous config, yet ready is still signalled
			// below.
			if(_config != null){
				mConfig = _config;
			}
			
			loadConfigComplete();
		}
		catch(Exception e){
			e.printStackTrace();
		}			
	}
	
	@Override
	protected void loadConfigComplete() {
		try{
			if(mTrackingListener!=null) {
				mTrackingListener.ready();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	@Override
	public Downloader_Feed getDownloader() {
		Downloader_Omniture _downloader = new Downloader_Omniture();
		if(!TextUtils.isEmpty(mFeedUrl)){
			_downloader.mFeedUrl = mFeedUrl;
		}		
		return _downloader;
	}

	@Override
	public Listeners.Listener_FeedDownloads getDownloadListener() {
		return new OmnitureListeners.Listener_Omniture(){

			@Override
			public void downloadFailed() {
				try{
					// Failure still reports ready, so callers are not blocked; tracking calls then
					// find mConfig null or stale and send nothing.
					if(mTrackingListener!=null) {
						mTrackingListener.ready();
					}
					
					if(Consts.isDebug){
						Log.e("Omniture", "Omniture download failed");
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void downloadComplete(OmnitureProConfig config) {
				try{
					OmniturePro.this.mConfig = config;
					loadConfigComplete();
					
					if(Consts.isDebug){
						Log.i("Omniture", "Omniture config ready");
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
		};
	}
	
	@Override
	public void trackEvent(Activity activity, String event, HashMap<String, Object> vars){
		 try{
			 if(mConfig != null && mConfig.mEvents != null && mConfig.mEvents.size() > 0){
				 OmnitureEvent omniEvent = mConfig.mEvents.get(event);
				 if(omniEvent != null){
					 HashMap<String, Object> context = new HashMap<String, Object>();

					 //Add variables
					 if(omniEvent.mVariables != null && omniEvent.mVariables.size() > 0){
						 // Extra variables are added after these, so a key present in both takes
						 // the extra value.
						 context.putAll(omniEvent.mVariables);
					 }

					 //Add Extra Variables
					 if(omniEvent.mExtraVariables != null && omniEvent.mExtraVariables.size() > 0){
						 context.putAll(omniEvent.mExtraVariables);						 
					 }

					 //Check Variables To Verify
					 if(context.size() > 0){
						 //Add Default Params
						 context = populateDefaultParams(context);
						 
						 //Inject Variables
                         if(vars != null && vars.size() > 0){
                             Set<Map.Entry<String, Object>> entrySet = context.entrySet();
                             Set<Map.Entry<String, Object>> varSet = vars.entrySet();
                             for(Map.Entry<String,Object> contextEntry: entrySet){
                                 for(Map.Entry<String,Object> varEntry: varSet){
                                     // Config values act as placeholders named after caller keys,
                                     // e.g. context {"eVar5":"section"} with vars
                                     // {"section":"sport"} becomes {"eVar5":"sport"}. The put only
                                     // replaces an existing key, so the map is not structurally
                                     // changed while its entry set is being iterated.
                                     if(varEntry.getKey().equals(contextEntry.getValue())){
                                         context.put(contextEntry.getKey(), varEntry.getValue());
                                     }
                                 }
                             }                             
                         }
					 }
					 
					 //Output
					 if(Consts.isDebug){
						Set<Map.Entry<String, Object>> entrySet = context.entrySet();
						for(Map.Entry<String,Object> entry: entrySet){
							Log.w("Omniture", "Event [" + entry.getKey() + "] : [" + entry.getValue() + "]");
						}
						Log.w("Omniture", "Event: " + event);
					}
					 
					 //Track Locally 
					 Analytics.trackAction(omniEvent.mName, context);
				 }
			 }
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
	 }

	@Override
	public void trackState(Activity activity, String event, HashMap<String, Object> vars){
		 try{
			
			 // A state with no variables at all is still tracked, under the original name and with
			 // an empty map.
			 if(mConfig != null && mConfig.mStates != null && mConfig.mStates.size() > 0){
				 OmnitureState omniState = mConfig.mStates.get(event);
				 if(omniState != null){
					 HashMap<String, Object> context = new HashMap<String, Object>();
					 
					 //Add variables
					 if(omniState.mVariables != null && omniState.mVariables.size() > 0){
						 context.putAll(omniState.mVariables);
					 }

					 //Add Extra Variables
					 if(omniState.mExtraVariables != null && omniState.mExtraVariables.size() > 0){
						 context.putAll(omniState.mExtraVariables);						 
					 }

					 //Check Variables To Verify
					 if(context.size() > 0){
						 //Add Default Params
						 context = populateDefaultParams(context);

						 //Inject Variables
                         if(vars != null && vars.size() > 0){
                             Set<Map.Entry<String, Object>> entrySet = context.entrySet();
                             Set<Map.Entry<String, Object>> varSet = vars.entrySet();
                             for(Map.Entry<String,Object> contextEntry: entrySet){
                                 for(Map.Entry<String,Object> varEntry: varSet){
                                     if(varEntry.getKey().equals(contextEntry.getValue())){
                                         context.put(contextEntry.getKey(), varEntry.getValue());
                                     }
                                 }
                             }
                         }

						 //Strip empty vars and pagename
						 ArrayList<String> toRemove = new ArrayList<String>();
						 Set<Map.Entry<String, Object>> entrySet = context.entrySet();
						 for(Map.Entry<String,Object> entry: entrySet){
							 if(entry.getValue() == null){
								 toRemove.add(entry.getKey());							 
							 }
							 if(entry.getKey().equals("pageName")) {
								 if(entry.getValue() != null) {
									// A non-null pageName variable becomes the state name sent to
									// Adobe, e.g. {"pageName":"home/news"} tracks state
									// "home/news"; the key itself is never sent as a variable.
									event = entry.getValue().toString();
								 }
								 toRemove.add(entry.getKey());
							 }
						 }
						 
						 if(toRemove.size() > 0){
							 
							 for(String remove:toRemove){
								 context.remove(remove);
							 }
						 }

						 //Output
						 if(Consts.isDebug){
							// Iterates the live entry-set view, so it logs the context after the
							// removals above.
							for(Map.Entry<String,Object> entry: entrySet){
								Log.w("Omniture", "State [" + entry.getKey() + "] : [" + entry.getValue() + "]");
							}
						 }
					 }

					 //Track Locally 
					 Analytics.trackState(event, context);
				 }
			 }
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
	}	
}
