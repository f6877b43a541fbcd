/*
 * Sends tracked app events and states to Spring as one "ac" path built from a configured category,
 * action and label. The config comes either from a local JSON string through loadLocalConfig or
 * from a download set up by getDownloader and getDownloadListener. Both routes store it in mConfig
 * and then call loadConfigComplete, which notifies the tracking listener. trackEvent and
 * trackState share the same lookup-and-substitute path, and neither does anything until the Spring
 * helper exists and the config has a non-empty event list.
 */
package com.sollario.spring;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.tracking.component.CoreTrackParser;
import com.sollario.tracking.component.Downloader_CoreTrack;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.tracking.object.CoreTrackConfig;
import com.sollario.tracking.object.CoreTrackEvent;
import com.sollario.utilities.Consts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tracking system that sends SollaRio events to Spring
 *
 */
public class SpringTrackingSystem extends TrackingSystem {

	/**
	 * Stays null if initInstance throws in the constructor, in which case every track call is
	 * skipped.
	 */
	protected SpringMobileHelper mSpringHelper;
	/**
	 * Set by the local parse or by a completed download, whichever runs last.
	 */
	protected CoreTrackConfig mConfig;

	public SpringTrackingSystem( Application app, String zoneKey, String placeKey ) {
		super( app );
		try {
			// The exception is swallowed, so construction always completes even without a helper.
			mSpringHelper = SpringMobileHelper.initInstance( zoneKey, placeKey, mApplication );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadLocalConfig( String configJson ) {
		try {
			CoreTrackParser parser = new CoreTrackParser();
			// A null parse result is reported as a failed load; an exception during parsing is
			// only printed, and neither completion nor failure is signalled.
			CoreTrackConfig aConfig = parser.parseConfig( configJson );
			if ( aConfig != null ) {
				mConfig = aConfig;
				loadConfigComplete();
			}
			else {
				loadConfigFailed();
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadConfigComplete() {
		try {
			if( Consts.isDebug )
				Log.i( TAG, getClass().getSimpleName() + " config ready" );

			if( mTrackingListener != null )
				mTrackingListener.ready();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public Downloader_Feed getDownloader() {
		Downloader_Feed aDownloader = new Downloader_CoreTrack();
		// Keeps the downloader's own URL when no feed URL has been set here.
		if( !TextUtils.isEmpty( mFeedUrl ) )
            aDownloader.mFeedUrl = mFeedUrl;
		return aDownloader;
	}

	@Override
	public Listeners.Listener_FeedDownloads getDownloadListener() {
		Listeners.Listener_FeedDownloads aListener = new com.sollario.tracking.component.Listeners.Listener_CoreTracking() {
			@Override
			public void downloadComplete( CoreTrackConfig config ) {
				// The config is stored before readiness is signalled, so track calls made from the
				// ready callback already see it.
				mConfig = config;
				loadConfigComplete();
			}

			@Override
			public void downloadFailed() {
				loadConfigFailed();
			}
		};
		return aListener;
	}

	@Override
	public void trackEvent( Activity activity, String event, HashMap<String, Object> params ) {
		try {
			if( mSpringHelper != null && mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0 ) {
				// The event name is the key into the config's event list; unknown or disabled
				// events are dropped without any message.
				CoreTrackEvent aEvent = mConfig.mEventList.get( event );
				if( aEvent != null && aEvent.mEnabled ) {

					String category = aEvent.mCategory;
					String action = aEvent.mAction;
					String label = aEvent.mLabel;

					// Each param key is replaced as a plain substring wherever it occurs in
					// category, action or label; for example, category "Play_ID" with params
					// {"ID": "42"} becomes "Play_42". Only String values are applied, and entries
					// are visited in HashMap order, so when one key contains another the result
					// can depend on that order.
					if( params != null && params != null && params.size() > 0 ) {
						Set<Map.Entry<String, Object>> entries = params.entrySet();

						Iterator iterator = entries.iterator();
						while ( iterator.hasNext() ) {
							Map.Entry mapping = (Map.Entry)iterator.next();
							String key = (String)mapping.getKey();
							Object value = mapping.getValue();

							if( !( value instanceof String ) )
								continue;

							String valToApply = null;
							if( value instanceof String )
								valToApply = ( String )value;

							if( !TextUtils.isEmpty(category) && category.contains( key ) )
								category = category.replace( key, valToApply );
							if( !TextUtils.isEmpty(action) && action.contains( key ) )
								action = action.replace( key, valToApply );
							if( !TextUtils.isEmpty(label) && label.contains( key ) )
								label = label.replace( key, valToApply );
						}
					}

					// Category and action must both be non-empty after substitution; a null label
					// still goes into the path as the text "null".
					if( action != null && !TextUtils.isEmpty( action ) && category != null && !TextUtils.isEmpty( category ) ) {
						HashMap trackData = new HashMap<>();
						trackData.put( "ac", category + "/" + action + "/" + label );
						mSpringHelper.spring.commit( trackData );
					}
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void trackState( Activity activity, String state, HashMap<String, Object> params ) {
		try {
			if( mSpringHelper != null && mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0 ) {
				// Same lookup as trackEvent, using the state name as the key into the same event
				// list.
				CoreTrackEvent aEvent = mConfig.mEventList.get( state );
				if( aEvent != null && aEvent.mEnabled ) {

					String category = aEvent.mCategory;
					String action = aEvent.mAction;
					String label = aEvent.mLabel;

					if( params != null && params.size() > 0 ) {
						Set<Map.Entry<String, Object>> entries = params.entrySet();

						for ( Map.Entry<String, Object> entry : entries ) {
							Object value = entry.getValue();
							String key = entry.getKey();

							if( !( value instanceof String ) )
								continue;

							String valToApply = ( String )value;

							if( !TextUtils.isEmpty(category) && category.contains( key ) )
								category = category.replace( key, valToApply );
							if( !TextUtils.isEmpty(action) && action.contains( key ) )
								action = action.replace( key, valToApply );
							if( !TextUtils.isEmpty(label) && label.contains( key ) )
								label = label.replace( key, valToApply );
						}
					}

					if( action != null && !TextUtils.isEmpty( action ) && category != null && !TextUtils.isEmpty( category ) ) {
						HashMap trackData = new HashMap<>();
						trackData.put( "ac", category + "/" + action + "/" + label );
						mSpringHelper.spring.commit( trackData );
					}
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

}
