/*
 * Sends tracking hits as plain HTTP GETs, with no analytics SDK. At construction it fills a base
 * URL template from string resources and reads a blank list and a user agent. It also builds one
 * response listener and one cookie jar that every hit reuses. Config arrives either through the
 * download listener or through loadLocalConfig, and both paths store mConfig and signal ready.
 * trackEvent and trackState both go through sendTrack, which sends a hit only when the network is
 * up and the named event exists and is enabled in mConfig.
 */
package com.sollario.netmetrix;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.httputils.simple.SimpleGetter;
import com.sollario.httputils.simple.SimpleHttp;
import com.sollario.httputils.simple.SimpleResponse;
import com.sollario.tracking.component.CoreTrackParser;
import com.sollario.tracking.component.Downloader_CoreTrack;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.tracking.object.CoreTrackConfig;
import com.sollario.tracking.object.CoreTrackEvent;
import com.sollario.utilities.Consts;
import com.sollario.utilities.NetworkUtils;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.CookieJar;

public class NetMetrixTracking extends TrackingSystem {

	/**
	 * Shared by every GET that sendTrack builds, so cookies set by one tracking response go out
	 * with later hits.
	 */
	protected CookieJar mCookieJar;
	protected SimpleHttp.HttpResponseListener mResponseListener;
	protected CoreTrackConfig mConfig;
	protected String[] mBlankList;
	protected String mBaseUrl;
	protected String mUserAgent;
			
	public NetMetrixTracking(Application application) {
		super(application);
		try {
			// Filled once here; sendTrack later fills only the {pageName} and {rnd} placeholders.
			mBaseUrl = getBaseUrl();
			mBlankList = application.getResources().getStringArray(R.array.netmetrix_blankList);
			mUserAgent = application.getString(R.string.netmetrix_userAgent);

			// Only logs the status code in debug builds; the response body is not used.
			mResponseListener = new SimpleHttp.HttpResponseListener() {
				@Override
				public void finished(SimpleResponse response) {
					try {
						if(Consts.isDebug) {
							if(response != null) {
								Log.w("Robin", "Result: " + response.mStatusCode);
							}
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void cancelled() {
					
				}
			};
			
			mCookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(mApplication));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void loadConfig(String feedUrl) {
		try{
			// Stored before the download starts; getDownloader copies this field into each
			// downloader it builds.
			mFeedUrl = feedUrl;
			downloadTrackingConfig(mApplication);		
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public Downloader_Feed getDownloader() {	
		try{
			Downloader_CoreTrack _downloader = new Downloader_CoreTrack();
			// With an empty URL the downloader keeps whatever feed URL it set itself.
			if(!TextUtils.isEmpty(mFeedUrl)){
				_downloader.mFeedUrl = mFeedUrl;
			}		
			return _downloader;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Listeners.Listener_FeedDownloads getDownloadListener() {
		return new com.sollario.tracking.component.Listeners.Listener_CoreTracking(){
			@Override
			public void downloadComplete(
					CoreTrackConfig config) {
				try{
					// The downloaded config replaces any earlier one before listeners are told it
					// is ready.
					NetMetrixTracking.this.mConfig = config;
					loadConfigComplete();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void downloadFailed() {
				loadConfigFailed();
			}			
		};
	}

	@Override
	protected void loadLocalConfig(String json) {
		try{
			CoreTrackParser _parser = new CoreTrackParser();
			CoreTrackConfig _config = _parser.parseConfig(json);
			// Unlike the download path, a JSON string that parses to null reports failure and
			// leaves the previous mConfig in place.
			if(_config != null){
				mConfig = _config;
				loadConfigComplete();
			}
			else{
				loadConfigFailed();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}

	@Override
	protected void loadConfigComplete() {
		try{
            if(Consts.isDebug){
                Log.i(TAG, this.getClass().getSimpleName() + " config ready");
            }
            if(mTrackingListener != null){
                mTrackingListener.ready();
            } 
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	@Override
	public void trackEvent(Activity activity, String event, HashMap<String, Object> vars){
		// The activity and vars are ignored; only the name picks the configured event.
		sendTrack(event);
	}	
	
	@Override
	public void trackState(Activity activity, String event, HashMap<String, Object> vars){
		sendTrack(event);
	}	
		
	public void sendTrack(String name){
		try{
			if(NetworkUtils.isConnected(mApplication)){
				if(!TextUtils.isEmpty(mBaseUrl) && !TextUtils.isEmpty(name)){

					// An empty or missing event list means nothing is tracked, even for names that
					// look valid.
					if(mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0){
					
						//Get CoreTrackEvent
                    	CoreTrackEvent event = mConfig.mEventList.get(name);
						if(event != null && event.mEnabled){
							
							// Cache-buster from 0 to 1000000, e.g. 0.4273 × 1000000 rounds to
							// "427300".
							String rnd = Long.toString(Math.round(Math.random() * 1000000));
							// For a base such as "x?p={pageName}&r={rnd}" and a blank-listed name
							// "Home", this yields "x?p=/home/all&r=427300"; a name not in the
							// blank list gives "x?p=&r=427300".
							String url = mBaseUrl.replace("{pageName}", getPageName(name));
							url = url.replace("{rnd}", rnd);
							
							if(!TextUtils.isEmpty(url)){
								
								if(Consts.isDebug){
				    				Log.w(TAG, "Sending track:  " + url);
				    			}
								
								//GET Object
								SimpleGetter getter = new SimpleGetter();
								getter.setCookieJar(mCookieJar);
								getter.mListener = mResponseListener;
								
								//Add Headers
								getter.mCustomHeaders = new HashMap<String, String>();										
								getter.mCustomHeaders.put("User-Agent", mUserAgent);	

								//Add Url to GET
								getter.mUrl = url;
								//Do the GET
								getter.execute();
							}									
						}
						else{
							
							if(Consts.isDebug){
				    			Log.w(TAG, "[" + name + "] has nothing to track");
				    		}								
						}
					}
					else{
						
						if(Consts.isDebug){
			    			Log.w(TAG, "Not tracked - nothing configured to track");
			    		}									
					}
				}		
				else{
					
					if(Consts.isDebug){
		    			Log.w(TAG, "Not tracked - [" + mBaseUrl + "] or [" + name + "]");
		    		}									
				}
			}
			else{
				
				if(Consts.isDebug){
	    			Log.w(TAG, "Not tracked - no network");
	    		}									
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected String getPageName(String name){
		try{
			if(mBlankList != null && mBlankList.length > 0){
				for(String title: mBlankList){
					if(title.equalsIgnoreCase(name)){
						// Matching ignores case, but the path is built from the lowercased name in
						// the device's default locale.
						return "/" + name.toLowerCase(Locale.getDefault()) + "/all";
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		// Names not in the blank list fill {pageName} with an empty string.
		return "";
	}
	public String getBaseUrl() {
		try {
			String url = mApplication.getString(R.string.urls_netmetrix_base);
			
			if(!TextUtils.isEmpty(url)) {
				String offerKey = mApplication.getString(R.string.netmetrix_offerKey);
				String appName = mApplication.getString(R.string.netmetrix_appName);
				String platform = mApplication.getString(R.string.netmetrix_platform);
				String device = mApplication.getString(R.string.netmetrix_device);
				
				// All four values must be non-empty; otherwise the URL is returned with its
				// placeholders untouched.
				if(!TextUtils.isEmpty(offerKey) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(platform) && !TextUtils.isEmpty(device)) {
					url = url.replace("{appName}", appName);
					url = url.replace("{device}", device);
					url = url.replace("{offerKey}", offerKey);
					url = url.replace("{platform}", platform);
				}
			}
			return url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
