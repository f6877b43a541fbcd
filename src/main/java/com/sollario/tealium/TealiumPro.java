/*
 * Builds Tealium-style tracking data from a downloaded config and carries page details from one
 * tracked call to the next. loadConfig resets the page history and, when online, starts the
 * download whose listener stores the config in mConfig and notifies the tracking listener. Each
 * trackEvent or trackState call adds three previous-page placeholders to the caller's params,
 * fills them from mPreviousPagesData, adds device defaults, and saves the current page fields for
 * the next call. trackState also maps the matching state's variables onto the params; the results
 * are logged only in debug builds.
 */
package com.sollario.tealium;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feeds.Downloader_Feed;
import com.sollario.feeds.component.Listeners;
import com.sollario.tealium.component.Downloader_Tealium;
import com.sollario.tealium.component.TealiumListeners;
import com.sollario.tealium.object.TealiumProConfig;
import com.sollario.tealium.object.TealiumState;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.utilities.Consts;
import com.sollario.utilities.MiscUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tracking system for SollaRio events driven by a Tealium config
 *
 */
public class TealiumPro extends TrackingSystem{

	public static final String TEALIUM_MAIN = "main";
	protected TealiumProConfig mConfig;
	protected String mAppId;
	protected HashMap<String, Object> mPreviousData;
	/**
	 * Holds the last page_name, page_type and page_section seen, as strings; loadConfig replaces
	 * it with an empty map, which clears the history.
	 */
	protected HashMap<String, Object> mPreviousPagesData;

	public TealiumPro( Application application, String accountName, String profileName, String mProfileUrl, String appId ) {
		super( application );

		try {
			mAppId = appId;

			if( !TextUtils.isEmpty( accountName ) && !TextUtils.isEmpty( profileName ) && !TextUtils.isEmpty( mProfileUrl ) )
			{
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadConfig() {
		try {
			mPreviousData = new HashMap<>();
			mPreviousPagesData = new HashMap<>();

			// When offline, no download runs, so mConfig stays null and the track calls return
			// early; it still counts as a failed load.
			if( NetworkUtils.isConnected( mApplication ) )
                downloadTrackingConfig( mApplication );
			else loadConfigFailed();

		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadLocalConfig( String configJson ) {
	}

	@Override
	protected void loadConfigComplete() {
		try {
			if( Consts.isDebug )
				Log.i( "TealiumPro", "Tealium config ready" );

			if( mTrackingListener != null )
				mTrackingListener.ready();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public Downloader_Feed getDownloader() {
		return new Downloader_Tealium( mAppId );
	}

	@Override
	public Listeners.Listener_FeedDownloads getDownloadListener() {
		// A failed download still reports ready to the listener, and mConfig keeps its earlier
		// value, so with no earlier config the track methods return at their first check.
		return new TealiumListeners.Listener_Tealium() {
			@Override
			public void downloadFailed() {

				try {
					if( Consts.isDebug )
						Log.e( "TealiumPro", "Tealium download failed" );

					if( mTrackingListener != null )
						mTrackingListener.ready();
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
			}

			@Override
			public void downloadComplete( TealiumProConfig config ) {
				try {
					mConfig = config;
					loadConfigComplete();
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void trackEvent( Activity activity, String event, HashMap<String, Object> params ) {
		try {
			// Returning here, before params is touched, leaves the caller's map unmodified until a
			// config with events has loaded.
			if( mConfig == null || mConfig.mEvents == null || mConfig.mEvents.size() <= 0 )
				return;

			// Each placeholder's value is its own name; loadPreviousStateData matches on that
			// value and swaps in the stored page field or null. Params is changed in place, so the
			// caller sees the added keys, and a null params throws and is caught, so nothing is
			// tracked.
			params.put( "previous_page_name" , "previous_page_name" );
			params.put( "previous_page_section" , "previous_page_section" );
			params.put( "previous_page_type" , "previous_page_type" );
			params = loadPreviousStateData( params );
			params = applyDefaults( params );

			// Saving after loading makes the previous-page values refer to the earlier call, not
			// this one. For example, a call with page_name "Home" followed by one with "Cart"
			// gives the second call previous_page_name "Home".
			savePreviousStateData( params );

			if( Consts.isDebug ) {
				Set<Map.Entry<String, Object>> entries = params.entrySet();
				Log.w( "TealiumPro","****************" );
				for (Map.Entry<String, Object> entry : entries)
					Log.w( "TealiumPro","Event ["+entry.getKey()+"] : ["+entry.getValue()+"]" );
			}

		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void trackState( Activity a , String state, HashMap<String, Object> params ) {
		try {
			if( mConfig == null || mConfig.mEvents == null || mConfig.mEvents.size() <= 0 )
				return;

			params.put( "previous_page_name" , "previous_page_name" );
			params.put( "previous_page_section" , "previous_page_section" );
			params.put( "previous_page_type" , "previous_page_type" );
			params = loadPreviousStateData( params );
			params = applyDefaults( params );

			if( Consts.isDebug ) {
				Set<Map.Entry<String, Object>> entries = params.entrySet();
				Log.w( "TealiumPro","****************" );
				for (Map.Entry<String, Object> entry : entries)
					Log.w( "TealiumPro","State ["+entry.getKey()+"] : ["+entry.getValue()+"]" );
			}

			savePreviousStateData( params );

			// States are looked up in mStates, while only mEvents gates entry; an unknown state
			// ends the call after the history has been saved.
			TealiumState trackState = mConfig.mStates.get( state );
			if( trackState != null ) {
				HashMap<String, Object> TealiumParams = new HashMap<>();

				if( trackState.mVariables != null && trackState.mVariables.size() > 0 )
					TealiumParams.putAll( trackState.mVariables );

				// Extra variables are added second, so they override plain variables that share a
				// key.
				if( trackState.mExtraVariables != null && trackState.mExtraVariables.size() > 0 )
					TealiumParams.putAll( trackState.mExtraVariables );

				if( TealiumParams.size() > 0 ) {

					TealiumParams = populateDefaultParams( TealiumParams );
					if( params != null && params.size() > 0 ) {

						Set<java.util.Map.Entry<String, Object>> tealiumSet = TealiumParams.entrySet();
						Set<java.util.Map.Entry<String, Object>> buildSet = params.entrySet();

						// Replace each placeholder value with the matching tracked param value
						for (java.util.Map.Entry<String, Object> tealiumEntry : tealiumSet) {

							for (java.util.Map.Entry<String, Object> entry : buildSet) {

								// Each Tealium value is treated as the name of a param. For
								// example, "screen" -> "page_name" with params page_name "Cart"
								// becomes "screen" -> "Cart". Putting an existing key only
								// replaces its value, so TealiumParams can be changed while its
								// entry set is being iterated.
								if( entry.getKey().equals( tealiumEntry.getValue() ) )
									TealiumParams.put( tealiumEntry.getKey(), entry.getValue() );
							}
						}
					}

					// Null values, including previous-page fields with no stored history, are
					// collected first and removed after the loop, because removing during
					// iteration of the entry set would throw ConcurrentModificationException.
					ArrayList<String> toRemove = new ArrayList<String>();

					Set<java.util.Map.Entry<String, Object>> set = TealiumParams.entrySet();

					for (java.util.Map.Entry<String, Object> entry : set) {

						if( entry.getValue() == null)
							toRemove.add(entry.getKey());
					}

					if( toRemove.size() > 0 ) {
						for( String removeValue: toRemove )
							TealiumParams.remove( removeValue );
					}

					if( Consts.isDebug ) {
						Set<java.util.Map.Entry<String, Object>> sendSet = TealiumParams.entrySet();

						for (java.util.Map.Entry<String, Object> entry : sendSet)
							Log.w( "TealiumPro","State ["+entry.getKey()+"] : ["+entry.getValue()+"]" );
					}
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on state track to persist some of the data
	 *
	 * @param params
	 */
	protected void savePreviousStateData( HashMap<String, Object> params ) {

		try {
			Set<Map.Entry<String, Object>> entries = params.entrySet();
			for( Map.Entry<String, Object> entry : entries ) {

				String key = entry.getKey();
				if( entry.getValue() != null ) {

					// Values are stored in their toString form; entries with null values are
					// ignored, and so are all keys other than the three page fields.
					String var = entry.getValue().toString();
					switch( key ) {

						case "page_name":
						case "page_type":
						case "page_section":

							mPreviousPagesData.put( key, var );
							break;
					}
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Called to map data to set the previous states
	 *
	 * @param params
	 */
	protected HashMap<String, Object> loadPreviousStateData( HashMap<String, Object> params ) {

		try {
			if( mPreviousPagesData != null ) {

				Set<Map.Entry<String, Object>> entries = params.entrySet();
				for( Map.Entry<String, Object> entry : entries ) {

					String key = entry.getKey();
					// The switch matches on the value, not the key. Replacing an existing key's
					// value does not change the map's structure, so the loop can continue. A null
					// value throws here, and the catch returns params with only the entries
					// handled so far.
					String var = entry.getValue().toString();
					switch( var ) {

						case "previous_page_name":

							// With no stored page field, the key is kept with a null value, which
							// trackState later drops from the Tealium data.
							if( mPreviousPagesData.containsKey( "page_name" ) && mPreviousPagesData.get( "page_name" ) != null )
								params.put( key, mPreviousPagesData.get( "page_name" ).toString() );
							else
								params.put( key, null );
							break;

						case "previous_page_type":

							if( mPreviousPagesData.containsKey( "page_type" ) && mPreviousPagesData.get( "page_type" ) != null )
								params.put( key, mPreviousPagesData.get( "page_type" ).toString() );
							else
								params.put( key, null );
							break;

						case "previous_page_section":

							if( mPreviousPagesData.containsKey( "page_section" ) && mPreviousPagesData.get( "page_section" ) != null )
								params.put( key, mPreviousPagesData.get( "page_section" ).toString() );
							else
								params.put( key, null );
							break;
					}
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Called to apply some default info
	 *
	 * @param params
	 * @return the params with the defaults applied
	 */
	protected HashMap<String, Object> applyDefaults( HashMap<String, Object> params ) {
		try {
			// Any orientation other than portrait, including an undefined one, is reported as
			// landscape.
			if( mApplication.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
				params.put( "orientation", "portrait" );
			else
				params.put( "orientation", "landscape" );

			// A connection other than Wi-Fi reports the network class from NetworkUtils, and no
			// connection at all reports "offline".
			if( NetworkUtils.isConnected( mApplication ) ) {
				if( !NetworkUtils.isConnectedWifi( mApplication ) )
					params.put( "connection_type", NetworkUtils.getNetworkClass( mApplication ) );
				else
					params.put( "connection_type", "wifi" );
			}
			else
				params.put( "connection_type", "offline" );

			params.put( "app_version", "android " + MiscUtils.getAppVersion( mApplication ) );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		return params;
	}
}
