/*
 * Fans the application's analytics events out to whichever trackers the application enables,
 * giving each tracker its own event or screen name and parameter map. The constructor runs one
 * loader per enabled tracker. Each loader reads its keys from string resources or the configs map,
 * hands the tracker the shared ready listener, and adds it to the inherited mTrackingSystems list.
 * A ready counter, guarded by this object's monitor, notifies the caller's listener once, after
 * loading has finished and every registered tracker has reported ready. Each track method walks
 * the list and picks a branch per tracker with instanceof checks or shouldTrackLikeGa. It fills a
 * map with %-placeholder keys plus the login-status defaults, then calls trackEvent or trackState.
 * Overridden methods fall back to the base-class behaviour only when the list is non-empty and no
 * tracker in it took a branch.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.sollario.atinternet.ATInternetTracking;
import com.sollario.cxense.CXenseTrackingSystem;
import com.sollario.facebook.FacebookTracking;
import com.sollario.firebaseanalytics.FirebaseTrackingSystem;
import com.sollario.googleanalytics.GAnalyticsTrackingSystem;
import com.sollario.infinitypro.component.helper.TrackingHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Puzzle;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.netmetrix.NetMetrixTracking;
import com.sollario.omniture.OmniturePro;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.spring.SpringTrackingSystem;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.tealium.TealiumPro;
import com.sollario.tracking.component.Listeners;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.tracking_segment.SegmentTrackingSystem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Replaces the base class's default tracker set with per-application loaders and overrides many of
 * its track methods. The tracker list, the section labels mSectionApp and mSectionReader, and
 * helpers such as convertDateToTimestamp are not declared here, so they come from TrackingHandler.
 * Nothing in this class removes a tracker once it has been added.
 */
public class MixedTrackingHelper extends TrackingHandler {

	/**
	 * Source of the mUses* switches, the string resources, translated strings and the subscription
	 * helper used for login status; it is assigned first in the constructor because every loader
	 * reads it.
	 */
	protected MustacheApplication mApplication;
	/**
	 * Per-tracker configuration keyed by tracker name, such as "Spring", "GoogleAnalytics",
	 * "Facebook", "Netmetrix", "CXense", "ATInternet" and "Segment". Only the Google Analytics
	 * loader tests it for null. With a null map, the other loaders that read it throw inside their
	 * own try. Segment has already been added to the list at that point; the others have not.
	 */
	protected HashMap<String, String> mConfigs;
	/**
	 * One listener instance shared by every tracker; each ready() call on it raises mReadyCount by
	 * one.
	 */
	protected Listeners.Listener_TrackingSystem mTrackingListener;
	/**
	 * Number of ready() callbacks received so far. It is compared for exact equality with the
	 * tracker list size, and it is only touched while holding this object's monitor.
	 */
	protected int mReadyCount = 0;
	/**
	 * True while the constructor is still running loaders. It stops the outer listener from firing
	 * when, say, the first tracker reports ready before the later ones are even registered.
	 */
	private boolean mLoadingTrackers = true;
	/**
	 * Set once the outer listener has fired, so further ready() calls, or a count that matches
	 * again, never notify a second time.
	 */
	private boolean mReadyFired = false;
	
	/**
	 * Runs the enabled loaders in a fixed order, then clears mLoadingTrackers and checks readiness
	 * itself. That final check covers trackers that reported ready while loading was still going
	 * on. It also covers the case of no trackers at all: both the count and the list size are 0,
	 * so the listener fires from inside the constructor. If a registered tracker never calls
	 * ready(), the outer listener never fires.
	 */
	public MixedTrackingHelper(MustacheApplication application, final HashMap<String, String> configs, final Listeners.Listener_TrackingSystem listener) {
		super(application);
		
		try {
			mApplication = application;
			mConfigs = configs;

			//Initialize listener and callback
			mTrackingListener = new Listeners.Listener_TrackingSystem() {
				@Override
				public void ready() {
					try {
						// The outer listener fires once, after every loader has run, when the
						// count equals the number of registered trackers.
						// Trackers that their loader skipped never count. comScore is never
						// registered and never calls back, so it takes no part in readiness
						// either.
						synchronized (MixedTrackingHelper.this) {
							mReadyCount++;
							// Checking after every increment lets whichever ready() call comes
							// last, during or after construction, be the one that fires the outer
							// listener.
							notifyReadyIfComplete(listener);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			//Default trackers are not loaded; each tracker is loaded only when the application enables it
			if (mApplication.mUsesGAnalytics) {
				loadGoogleAnalytics();
			}
			// comScore is started here under the same switch pattern, but the track methods below
			// only iterate mTrackingSystems.
			if (mApplication.mUsesComScore) {
				loadComScore();
			}
			if (mApplication.mUsesSpring) {
				loadSpring();
			}
			if (mApplication.mUsesTealium) {
				loadTealium();
			}
			if (mApplication.mUsesFacebook) {
				loadFacebook();
			}
			if (mApplication.mUsesNetMetrix) {
				loadNetMetrix();
			}
			// CXense calls the shared ready() from inside its own loader, so its count is already
			// in place before the final check below.
			if (mApplication.mUsesCXense) {
				loadCXense();
			}
			if (mApplication.mUsesATInternet) {
				loadATInternet();
			}
			// On the main thread Firebase finishes loading its config on a worker thread after
			// this returns, while its tracker is already in the list.
			if (mApplication.mUsesFirebase) {
				loadFirebaseAnalytics();
			}
			if (mApplication.mUsesSegment) {
				loadSegment();
			}

			// Uses the same monitor as notifyReadyIfComplete and the ready() callback. A callback
			// arriving from another thread therefore cannot slip in between clearing the flag and
			// running the check.
			synchronized (this) {
				mLoadingTrackers = false;
				notifyReadyIfComplete(listener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overridden as a no-op, so trackers come only from the loaders that the constructor calls
	 * according to the application's switches.
	 */
	@Override
	protected void loadDefaultTrackers() { }

	/**
	 * Fires the outer listener at most once, and only when loading is over, no earlier
	 * notification happened, the ready count equals the number of registered trackers, and a
	 * listener was supplied. Example: with Spring and Segment registered, a second ready() after
	 * the constructor has cleared mLoadingTrackers gives 2 == 2 and fires. A third call then finds
	 * mReadyFired set and does nothing. With a null listener nothing fires and mReadyFired stays
	 * false.
	 */
	private synchronized void notifyReadyIfComplete(Listeners.Listener_TrackingSystem listener) {
		if (!mLoadingTrackers && !mReadyFired && mReadyCount == mTrackingSystems.size() && listener != null) {
			mReadyFired = true;
			listener.ready();
		}
	}

	/**
	 * Skips Spring entirely, neither registering nor counting it, when either the site id or the
	 * application id resource is empty. The tracker is added only after loadConfig returns. A
	 * config step that throws therefore leaves Spring out of both the list and the readiness
	 * count.
	 */
	protected void loadSpring(){
		
		try{			
			String siteId = mApplication.getString(R.string.spring_siteId);
			String appId = mApplication.getString(R.string.spring_applicationId);
			if(TextUtils.isEmpty(siteId) || TextUtils.isEmpty(appId))
				return;

			SpringTrackingSystem tracker = new SpringTrackingSystem(mApplication, siteId, appId);
			// The shared listener is set before loadConfig, so the tracker already holds it when
			// its config is processed.
			tracker.mTrackingListener = mTrackingListener;
			tracker.loadConfig(mConfigs.get("Spring"));
			mTrackingSystems.add(tracker);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The only loader that tests mConfigs for null and returns early. A missing "GoogleAnalytics"
	 * entry still reaches loadConfig as null, and the tracker decides what that means.
	 */
	@Override
	protected void loadGoogleAnalytics()
	{
		try{
			if(mConfigs==null)
				return;
			
			GAnalyticsTrackingSystem tracker = new GAnalyticsTrackingSystem(mApplication);
			tracker.mTrackingListener = mTrackingListener;
			tracker.loadConfig(mConfigs.get("GoogleAnalytics"));
			mTrackingSystems.add(tracker);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a comScore publisher configuration from the c2 and secret resources and starts the
	 * SDK; if either resource is empty, comScore is skipped. The application-name resource is
	 * optional and is set on the builder only when non-empty. Builder methods return the builder,
	 * which is why the result is reassigned.
	 */
	protected void loadComScore(){
			
		try{			
			String comScore_c2 = mApplication.getString(R.string.comscore_custc2);
			String comScore_secret = mApplication.getString(R.string.comscore_pubsecret);
			if(TextUtils.isEmpty(comScore_c2) || TextUtils.isEmpty(comScore_secret))
				return;
			
			 PublisherConfiguration comScoreConfig = null;
			 PublisherConfiguration.Builder configBuilder = new PublisherConfiguration.Builder()
			.publisherId(comScore_c2)
			.publisherSecret(comScore_secret)
			.usagePropertiesAutoUpdateMode(20500);
			
			String appName = mApplication.getString(R.string.comscore_applicationName);
			if (!TextUtils.isEmpty(appName)) {
				configBuilder = configBuilder.applicationName(appName);
			}
			comScoreConfig = configBuilder.build();
	        // The client configuration is registered with the SDK before Analytics.start, so it is
	        // in place when the SDK starts.
	        Analytics.getConfiguration().addClient(comScoreConfig);
			Analytics.start(mApplication);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Needs the account, profile and environment resources, all non-empty, and passes the
	 * application id resource through without checking it. Unlike most loaders, it takes nothing
	 * from mConfigs and calls loadConfig with no argument.
	 */
	protected void loadTealium(){
		
		try{			
			
			String accountId = mApplication.getString(R.string.tealium_accountId);
			String profile = mApplication.getString(R.string.tealium_profile);
			String env = mApplication.getString(R.string.tealium_environment);
			if(TextUtils.isEmpty(accountId)  || TextUtils.isEmpty(profile) || TextUtils.isEmpty(env))
				return;

			String appID = mApplication.getString(R.string.config_applicationId);
			TealiumPro tealiumTracker = new TealiumPro(mApplication, accountId, profile, env, appID);
			tealiumTracker.mTrackingListener = mTrackingListener;
			tealiumTracker.loadConfig();
			mTrackingSystems.add(tealiumTracker);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The app id resource is only tested for presence and is not passed on. The tracker receives
	 * the application and the "Facebook" config entry.
	 */
	protected void loadFacebook(){
		
		try{			
			String appID = mApplication.getString(R.string.facebook_app_id);
			if(TextUtils.isEmpty(appID))
				return;
			
			FacebookTracking fbTracker = new FacebookTracking(mApplication);
			fbTracker.mTrackingListener = mTrackingListener;
			fbTracker.loadConfig(mConfigs.get("Facebook"));
			mTrackingSystems.add(fbTracker);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * No resource check here. Whenever the switch is on, the tracker is built, configured from the
	 * "Netmetrix" entry and registered, unless one of those steps throws.
	 */
	protected void loadNetMetrix(){
		
		try{			
			NetMetrixTracking nmxTracker = new NetMetrixTracking(mApplication);
			nmxTracker.mTrackingListener = mTrackingListener;
			nmxTracker.loadConfig(mConfigs.get("Netmetrix"));
			mTrackingSystems.add(nmxTracker);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Hands its config, the application's getName() result and the "userPreferences" string to the
	 * constructor instead of calling loadConfig. It then calls the shared ready() itself right
	 * after registering, so CXense counts as ready as soon as it is in the list.
	 */
	protected void loadCXense(){
		
		try{
			CXenseTrackingSystem cxenseTracker = new CXenseTrackingSystem(mApplication, mConfigs.get("CXense"), mApplication.getName(), "userPreferences");
			cxenseTracker.mTrackingListener = mTrackingListener;
			mTrackingSystems.add(cxenseTracker);
			// The listener field was assigned in the constructor before any loader ran, so this
			// test only fails if that assignment did not happen.
			if(mTrackingListener!=null){
				mTrackingListener.ready();
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds, configures from the "ATInternet" entry and registers the tracker. Registration
	 * happens only after loadConfig succeeds.
	 */
	protected void loadATInternet(){
		
		try{			
			ATInternetTracking tracker = new ATInternetTracking(mApplication);
			tracker.mTrackingListener = mTrackingListener;
			tracker.loadConfig(mConfigs.get("ATInternet"));
			mTrackingSystems.add(tracker);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Registers the tracker before its config is loaded. On the main thread the asset config is
	 * loaded by a runnable on the reader thread pool, so events can reach the tracker before the
	 * config has been read. Off the main thread it loads inline. Like the others, it counts toward
	 * readiness only when it calls the shared listener.
	 */
	protected void loadFirebaseAnalytics(){
		try{			
			final FirebaseTrackingSystem tracker = new FirebaseTrackingSystem(mApplication);
			tracker.mTrackingListener = mTrackingListener;
			mTrackingSystems.add(tracker);
			// Comparing the current Looper with the main Looper tells whether this call is running
			// on the UI thread.
			if(Looper.myLooper() == Looper.getMainLooper()) {
				ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							tracker.loadConfig("file:///android_asset/ga_config.json");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
			else
			{
				//Already off the main thread
				tracker.loadConfig("file:///android_asset/ga_config.json");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Adds the tracker before loadConfig. If loading its config throws, Segment stays in the list,
	 * and the readiness count still needs a ready() call from it before the outer listener can
	 * fire.
	 */
	protected void loadSegment(){
		try{
			SegmentTrackingSystem tracker = new SegmentTrackingSystem(mApplication);
			tracker.mTrackingListener = mTrackingListener;
			mTrackingSystems.add(tracker);
			tracker.loadConfig(mConfigs.get("Segment"));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Five tracker types share the Google-Analytics-style placeholder parameters: NetMetrix,
	 * Facebook, Spring, Google Analytics and Firebase. Tealium, Segment, ATInternet, CXense and
	 * Omniture are outside this set. The track methods therefore test those types with instanceof,
	 * either before this check or instead of it.
	 */
	private boolean shouldTrackLikeGa(TrackingSystem tracker){
		return (
				tracker instanceof NetMetrixTracking || 
				tracker instanceof FacebookTracking || 
				tracker instanceof SpringTrackingSystem ||
				tracker instanceof GAnalyticsTrackingSystem ||
				tracker instanceof FirebaseTrackingSystem );
	}
	
	/**
	 * String counterpart of the type check, used by getEditionParams to choose a key format from a
	 * tracker id. The names must stay in step with the instanceof list above. A null id throws
	 * NullPointerException.
	 */
	private boolean shouldTrackLikeGa(String parameter){
		return (
				parameter.equals("GoogleAnalytics") ||
				parameter.equals("FirebaseAnalytics") ||
				parameter.equals("Facebook") ||
				parameter.equals("Netmetrix") ||
				parameter.equals("Spring")
				);
	}

	/**
	 * Sends an "ArticleComments" event to the GA-style trackers only. Other trackers get nothing,
	 * and this method has no base fallback. The section key is put before the defaults, so a
	 * default with the same key would win; getDefaultGAParams only sets %LOGIN_STATUS%.
	 */
	public void trackViewComments(Activity activity){
			
		try{
			
			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;
			
			// The defaults are built once per call and copied into a fresh map for each tracker,
			// so entries added for one tracker never appear in another's map.
			HashMap<String, Object> params = getDefaultGAParams();
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
				if(shouldTrackLikeGa(tracker)){
					trackingParams.put("%APP_SECTION%", mSectionApp);
					if(params!=null)
						trackingParams.putAll(params);
					tracker.trackEvent(activity, "ArticleComments", trackingParams);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Same pattern as trackViewComments, with the event "DataCaptureForm": app section plus login
	 * defaults, GA-style trackers only.
	 */
	public void trackViewDataCaptureForm(Activity activity){
		try{

			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;

			HashMap<String, Object> params = getDefaultGAParams();
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
				if(shouldTrackLikeGa(tracker)){
					trackingParams.put("%APP_SECTION%", mSectionApp);
					if(params!=null)
						trackingParams.putAll(params);
					tracker.trackEvent(activity, "DataCaptureForm", trackingParams);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Sends "DataCaptureFormSubmitted" to GA-style trackers with the app section and login
	 * defaults; no other tracker is reached.
	 */
	public void trackDataCaptureFormSubmitted(Activity activity){
		try{

			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;

			HashMap<String, Object> params = getDefaultGAParams();
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
				if(shouldTrackLikeGa(tracker)){
					trackingParams.put("%APP_SECTION%", mSectionApp);
					if(params!=null)
						trackingParams.putAll(params);
					tracker.trackEvent(activity, "DataCaptureFormSubmitted", trackingParams);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Sends "DataCaptureFormSkipped" to GA-style trackers with the app section and login defaults;
	 * no other tracker is reached.
	 */
	public void trackDataCaptureFormSkipped(Activity activity){
		try{

			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;

			HashMap<String, Object> params = getDefaultGAParams();
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
				if(shouldTrackLikeGa(tracker)){
					trackingParams.put("%APP_SECTION%", mSectionApp);
					if(params!=null)
						trackingParams.putAll(params);
					tracker.trackEvent(activity, "DataCaptureFormSkipped", trackingParams);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reaches Tealium only, with a fixed page name, section and type, and no login defaults. If
	 * Tealium is absent the call sends nothing.
	 */
	public void trackViewZonesSelector(Activity activity){
		try{

			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;

			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<>();
				if(tracker instanceof TealiumPro){
					trackingParams.put("page_name", "edition type selection page");
					trackingParams.put("page_section", "edition selection");
					trackingParams.put("page_type", "edition type selection");

					tracker.trackState(activity, "edition type selection page", trackingParams);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Spring is tested before shouldTrackLikeGa because Spring is also in that set. The separate
	 * branch gives Spring the URL without %APP_SECTION%. triggerDefault stays true, and super
	 * runs, only when the list is non-empty and contains no Spring or GA-style tracker. With an
	 * empty list nothing is sent at all.
	 */
	@Override
	public void trackOpenUrl(Activity activity, String link){
				
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof SpringTrackingSystem){
						triggerDefault = false;
						trackingParams.put("%URL%", link);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "URLTapped", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%URL%", link);
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "URLTapped", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackOpenUrl(activity, link);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	


	/**
	 * Same shape as trackOpenUrl, but GA-style trackers get the reader section label. The edition
	 * argument is used only by the base fallback.
	 */
	@Override
	public void trackOpenExternalLink(Activity activity, EditionStub edition, String link){
				
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof SpringTrackingSystem){
						triggerDefault = false;
						trackingParams.put("%URL%", link);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "URLTapped", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%URL%", link);
						trackingParams.put("%APP_SECTION%", mSectionReader);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "URLTapped", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackOpenExternalLink(activity, edition, link);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Tealium gets the "edition starting page" state with fixed page fields and no login defaults.
	 * GA-style trackers get a "Splash" event carrying only the defaults. There is no base
	 * fallback.
	 */
	public void trackViewSplashScreen(Activity activity){
		try{

			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;

			HashMap<String, Object> params = getDefaultGAParams();
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
				if(tracker instanceof TealiumPro){
					trackingParams.put("page_name", "edition starting page");
					trackingParams.put("page_section", "launch and login");
					trackingParams.put("page_type", "intro screen");

					tracker.trackState(activity, "edition starting page", trackingParams);
				}
				else if(shouldTrackLikeGa(tracker)){
					if(params!=null)
						trackingParams.putAll(params);
					tracker.trackEvent(activity, "Splash", trackingParams);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Segment only: records an "OpenContent" state with %SCREEN% set to "HomePage" plus the
	 * defaults.
	 */
	public void trackSimpleHomePage(Activity activity){
					
		try{
			
			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;
			
			HashMap<String, Object> params = getDefaultGAParams();
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
				if(tracker instanceof SegmentTrackingSystem){
					trackingParams.put("%SCREEN%", "HomePage");
					if(params!=null)
						trackingParams.putAll(params);
					tracker.trackState(activity, "OpenContent", trackingParams);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Tealium records the state name "edition starting page" while its page_name field says
	 * "edition selection page". Segment gets the publication name and uses edName as %SCREEN%.
	 * GA-style trackers get the publication name and the defaults.
	 */
	@Override
	public void trackViewHomePage(Activity activity, String appName, String edName){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			

				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof TealiumPro){
						triggerDefault = false;
						trackingParams.put("page_name", "edition selection page");
						trackingParams.put("page_section", "edition selection");
						trackingParams.put("page_type", "homepage");

						tracker.trackState(activity, "edition starting page", trackingParams);
					}
					else if(tracker instanceof SegmentTrackingSystem){
						triggerDefault = false;
						trackingParams.put("%PUBNAME%", appName);
						trackingParams.put("%SCREEN%", edName);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "HomePage", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;

						// Firebase is split out only for its screen name, "Home" instead of
						// "HomePage"; its parameters match the other GA-style trackers.
						if (tracker instanceof FirebaseTrackingSystem) {
							trackingParams.put("%PUBNAME%", appName);
							if (params != null)
								trackingParams.putAll(params);

							tracker.trackState(activity, "Home", trackingParams);
						}
						else
						{
							trackingParams.put("%PUBNAME%", appName);
							if (params != null)
								trackingParams.putAll(params);

							tracker.trackState(activity, "HomePage", trackingParams);
						}
					}
				}
				
				if(triggerDefault){
					super.trackViewHomePage(activity, appName, edName);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * ATInternet gets the app section but no login defaults. Segment sees the login screen as an
	 * "OpenContent" state with %SCREEN% "LoginPage". GA-style trackers get a "LoginPage" event
	 * rather than a state.
	 */
	@Override
	public void trackViewLogin(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof TealiumPro){
						triggerDefault = false;
						trackingParams.put("page_name", "login");
						trackingParams.put("page_section", "launch and login");
						trackingParams.put("page_type", "login");

						tracker.trackState(activity, "login", trackingParams);
					}
					else if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "LoginPage", trackingParams);
					}
					else if(tracker instanceof SegmentTrackingSystem){
						triggerDefault = false;
						trackingParams.put("%SCREEN%", "LoginPage");
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "OpenContent", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "LoginPage", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewLogin(activity);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Sends an empty map, with no section and no login defaults, as the "PaymentsPage" event to
	 * GA-style trackers.
	 */
	public void trackPaymentsPage(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(shouldTrackLikeGa(tracker)){
						tracker.trackEvent(activity, "PaymentsPage", trackingParams);
					}
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Segment only: a "LoginAttempt" event carrying just the login defaults.
	 */
	public void trackLoginAttempt(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof SegmentTrackingSystem){
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "LoginAttempt", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Segment and GA-style trackers both get a "Login" event. Only the GA-style branch adds the
	 * app section. No base fallback exists.
	 */
	public void trackLogin(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){
				
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof SegmentTrackingSystem){
						if(params!=null)
							  trackingParams.putAll(params);
						tracker.trackEvent(activity, "Login", trackingParams);
					} else if(shouldTrackLikeGa(tracker)){
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							trackingParams.putAll(params);
						tracker.trackEvent(activity, "Login", trackingParams);
					}
					
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Segment only; failureResult goes out as %ERROR% alongside the defaults, with no check for
	 * null or empty.
	 */
	public void trackLoginFailed(Activity activity, String failureResult){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){
				
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof SegmentTrackingSystem){
						trackingParams.put("%ERROR%", failureResult);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "LoginFailure", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * paymentSuccess becomes "success" or "failure" in %SUCCESSFUL%. unlock is read only inside
	 * the GA-style branch. A null unlock throws there, the catch ends the loop, and any trackers
	 * later in the list get nothing.
	 */
	public void trackPurchase(Activity activity, ProductUnlock unlock, boolean paymentSuccess){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){
				
				HashMap<String, Object> params = getDefaultGAParams();
				String paymentStatus = paymentSuccess ? "success" : "failure";
				
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(shouldTrackLikeGa(tracker)){
						trackingParams.put("%PRODUCTID%", unlock.productSku);
						trackingParams.put("%SUCCESSFUL%", paymentStatus);
						trackingParams.put("%PRODUCTPRICE%", unlock.productPrice);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "Purchase", trackingParams);
					}
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Every matching tracker records a "SectionFront" state. Spring gets the section name and
	 * defaults but no app section. ATInternet gets only the section name. The other GA-style
	 * trackers get name, app section and defaults.
	 */
	@Override
	public void trackSection(Activity activity, String sectionName){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof SpringTrackingSystem){
						triggerDefault = false;
						trackingParams.put("%SECTIONNAME%", sectionName);
						if(params!=null)
							trackingParams.putAll(params);
						tracker.trackState(activity, "SectionFront", trackingParams);
					}
					else if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%SECTIONNAME%", sectionName);
						tracker.trackState(activity, "SectionFront", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%SECTIONNAME%", sectionName);
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "SectionFront", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackSection(activity, sectionName);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * ATInternet gets the section name as a "SectionFront" state. GA-style trackers record
	 * "Interstitial" with only the login defaults, without the section name.
	 */
	@Override
	public void trackSectionInterstitial(Activity activity, String sectionName){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%SECTIONNAME%", sectionName);
						tracker.trackState(activity, "SectionFront", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;

						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Interstitial", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackSectionInterstitial(activity, sectionName);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * section.isActive maps to "on" or "off". OmniturePro gets one combined value; for example,
	 * mName "Sport" with isActive false gives "Sport - off". GA-style trackers get name and state
	 * as separate keys. A null section throws before the loop, so nothing is sent.
	 */
	public void trackContentSectionChanged(Activity activity, AppConfig_SectionConfig section){
				
		try{
			
			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;
			
			HashMap<String, Object> params = getDefaultGAParams();
			String state = section.isActive ? "on" : "off";
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap trackingParams = new HashMap();
				if(tracker instanceof OmniturePro){
					trackingParams.put("sectionToggleState", section.mName + " - " + state);
					tracker.trackEvent(activity, "sectionToggled", trackingParams);
				}
				else if(shouldTrackLikeGa(tracker)){			
					trackingParams.put("%SECTIONNAME%", section.mName);
					trackingParams.put("%STATE%", state);
					trackingParams.put("%APP_SECTION%", mSectionApp);
					if(params!=null)
						  trackingParams.putAll(params);

					tracker.trackEvent(activity, "SectionToggled", trackingParams);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * ATInternet records "SectionReorder" with only the app section. GA-style trackers record
	 * "Sectionreorder", spelled as written, with the app section and defaults.
	 */
	@Override
	public void trackViewSectionsReorder(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "SectionReorder", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Sectionreorder", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewSectionsReorder(activity);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the app section through mApplication.mTrackingHelper rather than this object's own
	 * field. A null article throws inside the GA-style branch and stops the loop for every later
	 * tracker.
	 */
	@Override
	public void trackArticleShared(Activity activity, Article article){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%HEADLINE%", article.Headline);
						trackingParams.put("%URL%", article.shareLink);
						trackingParams.put("%APP_SECTION%", mApplication.mTrackingHelper.mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "ShareArticle", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackArticleShared(activity, article);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Records an "Article" state for three kinds of tracker. GA-style trackers get a shortened
	 * headline and the app section. CXense gets the share link and the headline as event id.
	 * ATInternet gets the full headline and the article's section.
	 */
	public void trackArticleSwipe(Activity activity, Article article){
						
		try{
			
			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;
			
			HashMap<String, Object> params = getDefaultGAParams();
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
				if(shouldTrackLikeGa(tracker)){
					//Truncate
					String headline = article.Headline;
					// Headlines longer than 80 characters are cut to the first 80 plus "...", so a
					// 100-character headline becomes 83 characters; those of 80 or fewer pass
					// unchanged. A null headline throws here and the catch ends the whole loop.
					if(headline.length()>80){
						headline = headline.substring(0, 80) + "...";
					}
					trackingParams.put("%HEADLINE%", headline);
					trackingParams.put("%APP_SECTION%", mApplication.mTrackingHelper.mSectionApp);
					if(params!=null)
						  trackingParams.putAll(params);

					tracker.trackState(activity, "Article", trackingParams);
				}
				else if(tracker instanceof CXenseTrackingSystem){
					// Only articles with an empty or null parameter reach CXense; any article with
					// a parameter value is skipped for it.
					if(TextUtils.isEmpty(article.parameter)){
						trackingParams.put("cxense_link", article.shareLink);
						trackingParams.put("cxense_eventid", article.Headline);
						tracker.trackState(activity, "Article", trackingParams);
					}
				}
				else if(tracker instanceof ATInternetTracking){
					trackingParams.put("%HEADLINE%", article.Headline);
					trackingParams.put("%SECTIONNAME%", article.Section);
					tracker.trackState(activity, "Article", trackingParams);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void trackArticleTime(Activity activity, Article article){
						
		try{
			
			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;
			
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * query goes out unchanged as %SEARCHTERM% in a "FeedSearch" event, together with the app
	 * section and defaults, to GA-style trackers.
	 */
	@Override
	public void trackArticleSearch(Activity activity, String query){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%SEARCHTERM%", query);
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "FeedSearch", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackArticleSearch(activity, query);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * ATInternet and GA-style trackers both record an "ArticleSearch" state. Only the GA-style
	 * branch adds the login defaults.
	 */
	@Override
	public void trackViewArticleSearch(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "ArticleSearch", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "ArticleSearch", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewArticleSearch(activity);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Bookmarking an article is recorded as a "Saved" state. ATInternet gets just the app section;
	 * GA-style trackers also get the defaults.
	 */
	@Override
	public void trackBookmarkArticle(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "Saved", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Saved", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackBookmarkArticle(activity);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Records a "Weather" state. ATInternet gets the app section only; GA-style trackers get it
	 * plus the login defaults.
	 */
	@Override
	public void trackViewWeather(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "Weather", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Weather", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewWeather(activity);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Viewing help is recorded as a "Tutorial" state, following the same ATInternet and GA-style
	 * split as the other view methods.
	 */
	@Override
	public void trackViewHelp(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "Tutorial", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Tutorial", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewHelp(activity);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Both branches send the puzzle title as %PUZZLE%. A null puzzle throws in the first branch
	 * that reads it, which ends the loop.
	 */
	@Override
	public void trackViewPuzzle(Activity activity, Puzzle puzzle){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%PUZZLE%", puzzle.mTitle);
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "Puzzle", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%PUZZLE%", puzzle.mTitle);
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Puzzle", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewPuzzle(activity, puzzle);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Records a "Puzzles" state: app section for ATInternet, and app section plus defaults for
	 * GA-style trackers.
	 */
	@Override
	public void trackViewPuzzles(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "Puzzles", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Puzzles", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewPuzzles(activity);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Segment sees settings as an "OpenContent" state with %SCREEN% "Settings". ATInternet and
	 * GA-style trackers record a "Settings" state.
	 */
	@Override
	public void trackViewSettings(Activity activity){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "Settings", trackingParams);
					}
					else if(tracker instanceof SegmentTrackingSystem){
						triggerDefault = false;
						trackingParams.put("%SCREEN%", "Settings");
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "OpenContent", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Settings", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewSettings(activity);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Tealium only; the event name and its event_navigation_name field carry the same fixed text.
	 */
	public void trackLogoutStart(Activity activity){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof TealiumPro){
						trackingParams.put("event_navigation_name", "logout : start");

						tracker.trackEvent(activity, "logout : start", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Tealium only, like trackLogoutStart, with the confirmation text.
	 */
	public void trackLogoutConfirmed(Activity activity){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof TealiumPro){
						trackingParams.put("event_navigation_name", "logout : confirmation");

						tracker.trackEvent(activity, "logout : confirmation", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Tealium only, like trackLogoutStart, with the abort text.
	 */
	public void trackLogoutAborted(Activity activity){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof TealiumPro){
						trackingParams.put("event_navigation_name", "logout : abort");

						tracker.trackEvent(activity, "logout : abort", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The Tealium event name is built once; menu text "Help" gives "settings panel : selection :
	 * Help". Segment gets the menu text and screenLabel. GA-style trackers get mAction, not the
	 * text, under %itemName%. A null menuItem throws before the loop, so nothing is sent.
	 */
	public void trackMenuItemClicked(Activity activity, AppConfig_MenuTabItem menuItem, String screenLabel){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				HashMap<String, Object> params = getDefaultGAParams();
				String eventName = "settings panel : selection : " + menuItem.mText;
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof TealiumPro){
						trackingParams.put("event_navigation_name", eventName);
						tracker.trackEvent(activity, eventName, trackingParams);
					}
					else if(tracker instanceof SegmentTrackingSystem){
						trackingParams.put("%MENUITEMTEXT%", menuItem.mText);
						trackingParams.put("%SCREEN%", screenLabel);
						if(params!=null)
							trackingParams.putAll(params);

						tracker.trackEvent(activity, "MenuItemSelected", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						trackingParams.put("%itemName%", menuItem.mAction);

						if(params!=null)
							trackingParams.putAll(params);

						tracker.trackEvent(activity, "MenuItemSelected", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void trackEditionMenuItemClicked(Activity activity, AppConfig_MenuTabItem menuItem, EditionStub edition){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof SegmentTrackingSystem){
						trackingParams.put("%MENUITEMTEXT%", menuItem.mText);
						trackingParams.put("%EDNAME%", edition.mName);
						trackingParams.put("%SCREEN%", "ReaderPage");
						// The edition date is read with the pattern dd/MM/yyyy and turned into the
						// tracker's own date string. An empty result leaves %EDDATE% out rather
						// than sending an empty value.
						String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
						if(!TextUtils.isEmpty(date)){
							trackingParams.put("%EDDATE%", date);
						}
						if(params!=null)
							trackingParams.putAll(params);

						tracker.trackEvent(activity, "EditionMenu", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Segment only: edition name, optional date and publication name, with no login defaults.
	 */
	public void trackReaderNowBtnClicked(Activity activity, EditionStub edition){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof SegmentTrackingSystem){
						trackingParams.put("%EDNAME%", edition.mName);
						String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
						if(!TextUtils.isEmpty(date)){
							trackingParams.put("%EDDATE%", date);
						}
						trackingParams.put("%PUBNAME%", edition.mPubName);
						tracker.trackEvent(activity, "ReadNowClicked", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Same fields as trackReaderNowBtnClicked, sent under the event name "DownloadClicked".
	 */
	public void trackDownloadBtnClicked(Activity activity, EditionStub edition){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof SegmentTrackingSystem){
						trackingParams.put("%EDNAME%", edition.mName);
						String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
						if(!TextUtils.isEmpty(date)){
							trackingParams.put("%EDDATE%", date);
						}
						trackingParams.put("%PUBNAME%", edition.mPubName);
						tracker.trackEvent(activity, "DownloadClicked", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Both edition and page may be null; each only adds its own keys. The page number is
	 * stringified, so 12 becomes "12".
	 */
	public void trackEditionDownloadOpened(Activity activity, EditionStub edition, SavedReaderPage page){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof SegmentTrackingSystem){
						if(edition!=null){
							trackingParams.put("%EDNAME%", edition.mName);
							String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
							if(!TextUtils.isEmpty(date)){
								trackingParams.put("%EDDATE%", date);
							}
						}
						if(page!=null){
							trackingParams.put("%PAGENUM%", Integer.toString(page.pageNumber));
						}
						if(params!=null)
							trackingParams.putAll(params);

						tracker.trackState(activity, "DownloadOpened", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Same null handling as trackEditionDownloadOpened, recorded under the state "BookmarkOpened".
	 */
	public void trackEditionBookmarkOpened(Activity activity, EditionStub edition, SavedReaderPage page){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof SegmentTrackingSystem){
						if(edition!=null){
							trackingParams.put("%EDNAME%", edition.mName);
							String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
							if(!TextUtils.isEmpty(date)){
								trackingParams.put("%EDDATE%", date);
							}
						}
						if(page!=null){
							trackingParams.put("%PAGENUM%", Integer.toString(page.pageNumber));
						}
						if(params!=null)
							trackingParams.putAll(params);

						tracker.trackState(activity, "BookmarkOpened", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void trackEditionPageChange(Activity activity, EditionStub edition, int pageIndex, String componentName, String pageNumber, String publicationName, ArrayList<InfinityReaderSection> pageSections) {
		try {

			if (mTrackingSystems != null && mTrackingSystems.size() > 0) {

				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				// Built once for Tealium. If R.string.page translates to "Page" and pageNumber is
				// "4", the title is "Page 4".
				String pageNameTitle = mApplication.getTranslatedString(R.string.page) + " " + pageNumber;
				for (TrackingSystem tracker : mTrackingSystems) {

					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					// Tealium's section comes from the page-section lookup; a null or unmatched
					// result is stored as null under page_section.
					if(tracker instanceof TealiumPro){
						triggerDefault = false;
						trackingParams.put("page_name", pageNameTitle);
						trackingParams.put("page_section", getEditionPageSection(pageNumber, pageSections));
						trackingParams.put("page_type", "edition content page");
						tracker.trackState(activity, pageNameTitle, trackingParams);
					}
					else if (tracker instanceof ATInternetTracking) {
						triggerDefault = false;
						// The map from getEditionParams replaces the empty one, and %APP_SECTION%
						// is set again on it. ATInternet gets no login defaults.
						trackingParams = getEditionParams(pageNumber, pageIndex, "ATInternet", edition, pageSections);

						trackingParams.put("%APP_SECTION%", mSectionReader);

						tracker.trackState(activity, "EditionPage", trackingParams);
					}
					else if (shouldTrackLikeGa(tracker)) {
						triggerDefault = false;
						trackingParams = getEditionParams(pageNumber, pageIndex, "GoogleAnalytics", edition, pageSections);

						trackingParams.put("%APP_SECTION%", mSectionReader);
						if (params != null)
							trackingParams.putAll(params);

						tracker.trackState(activity, "EditionPage", trackingParams);
					}
				}
				if (triggerDefault) {
					super.trackEditionPageChange(activity, edition, pageIndex, componentName, pageNumber, publicationName, pageSections);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Segment only; %PAGENUM% is the page label exactly as passed in, alongside edition name,
	 * optional date and defaults.
	 */
	public void trackEditionNextPage(Activity activity, EditionStub edition, String pageNumber, int pageIndex){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof SegmentTrackingSystem){
						trackingParams.put("%EDNAME%", edition.mName);
						String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
						if(!TextUtils.isEmpty(date)){
							trackingParams.put("%EDDATE%", date);
						}
						trackingParams.put("%PAGENUM%", pageNumber);
						if(params!=null)
							trackingParams.putAll(params);


						tracker.trackState(activity, "NextPage", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Mirror of trackEditionNextPage, recorded under the state "PreviousPage".
	 */
	public void trackEditionPreviousPage(Activity activity, EditionStub edition, String pageNumber, int pageIndex){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof SegmentTrackingSystem){
						trackingParams.put("%EDNAME%", edition.mName);
						String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
						if(!TextUtils.isEmpty(date)){
							trackingParams.put("%EDDATE%", date);
						}
						trackingParams.put("%PAGENUM%", pageNumber);
						if(params!=null)
							trackingParams.putAll(params);

						tracker.trackState(activity, "PreviousPage", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Records a "Print" state for ATInternet and GA-style trackers. Both get edition params only,
	 * with no login defaults. The tracker id passed to getEditionParams decides which key set is
	 * produced.
	 */
	@Override
	public void trackEditionPrintPage(Activity activity, String pageNumber, int pageIndex, EditionStub edition, ArrayList<InfinityReaderSection> pageSections){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				boolean triggerDefault = true;
				// Each tracker gets its own map with the edition params for its tracker id.
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						HashMap<String, Object> moreParams = getEditionParams(pageNumber, pageIndex, "ATInternet", edition, pageSections);
						if(moreParams!=null)
							trackingParams.putAll(moreParams);

						tracker.trackState(activity, "Print", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						HashMap<String, Object> moreParams = getEditionParams(pageNumber, pageIndex, "GoogleAnalytics", edition, pageSections);
						if(moreParams!=null)
							trackingParams.putAll(moreParams);

						tracker.trackState(activity, "Print", trackingParams);
					}
				}

				if(triggerDefault){
					super.trackEditionPrintPage(activity, pageNumber, pageIndex, edition, pageSections);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * edition may be null; the publication and edition names are then left out. ATInternet skips
	 * the login defaults that GA-style trackers receive.
	 */
	@Override
	public void trackViewReaderBookmarks(Activity activity, EditionStub edition){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(edition!=null){
							trackingParams.put("%PUBNAME%", edition.mPubName);
							trackingParams.put("%EDNAME%", edition.mName);
						}
						tracker.trackState(activity, "Bookmarks", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(edition!=null){
							trackingParams.put("%PUBNAME%", edition.mPubName);
							trackingParams.put("%EDNAME%", edition.mName);
						}
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Bookmarks", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewReaderBookmarks(activity, edition);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Records a "Downloads" state. The edition argument is used only when the base fallback runs.
	 */
	@Override
	public void trackViewSavedEditions(Activity activity, EditionStub edition){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						tracker.trackState(activity, "Downloads", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionApp);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Downloads", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewSavedEditions(activity, edition);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Segment only. This method has no triggerDefault, so the base version is never called from
	 * here.
	 */
	@Override
	public void trackEditionSearch(Activity activity, String query){
				
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof SegmentTrackingSystem){
						trackingParams.put("%SEARCHTERM%", query);

						if(params!=null)
							trackingParams.putAll(params);

						tracker.trackState(activity, "EditionSearch", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Edition "Main" gives the Tealium event "sun edition : Main", sent together with the fixed
	 * home page fields.
	 */
	public void trackEditionOpenClick(Activity activity, EditionStub edition){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				String eventName = "sun edition : " + edition.mName;
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof TealiumPro){
						trackingParams.put("event_navigation_name", eventName);

						trackingParams.put("page_name", "edition selection page");
						trackingParams.put("page_section", "edition selection");
						trackingParams.put("page_type", "homepage");

						tracker.trackEvent(activity, eventName, trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Tealium gets a "download" event whose name encodes manual or automatic and the edition. Its
	 * page fields are added only when the edition selection page was not skipped. GA-style
	 * trackers get a "DownloadEdition" event. edition is read before the loop, so a null edition
	 * sends nothing at all.
	 */
	@Override
	public void trackEditionDownloadStart(Activity activity, EditionStub edition, boolean skipEditionSelectionPage, boolean isAutomatic){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();

				String downloadEventName = isAutomatic ? "automatic download" : "manual download";
				// isAutomatic picks the wording: edition "Main" with isAutomatic true
				// gives "sun edition : automatic download : Main".
				downloadEventName = "sun edition : " + downloadEventName + " : " + edition.mName;

				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof TealiumPro){

						triggerDefault = false;
						trackingParams.put("event_download_action", "download");
						trackingParams.put("event_download_name", downloadEventName);

						if(!skipEditionSelectionPage) {
							trackingParams.put("page_name", "edition selection page");
							trackingParams.put("page_section", "edition selection");
							trackingParams.put("page_type", "homepage");
						}

						tracker.trackEvent(activity, "download", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						
						trackingParams.put("%APP_SECTION%", mSectionReader);
						trackingParams.put("%PUBNAME%", edition.mPubName);
						trackingParams.put("%EDNAME%", edition.mName);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "DownloadEdition", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackEditionDownloadStart(activity, edition, skipEditionSelectionPage, isAutomatic);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Segment only. When a page is given, its editionName overwrites the %EDNAME% set from the
	 * edition.
	 */
	public void trackEditionDownloadDeleted(Activity activity, EditionStub edition, SavedReaderPage page){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof SegmentTrackingSystem){
						if(edition!=null) {
							String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
							if(!TextUtils.isEmpty(date)){
								trackingParams.put("%EDDATE%", date);
							}
							trackingParams.put("%EDNAME%", edition.mName);
						}

						// Defaults to "1" when no page is given; a page numbered 7 gives "7".
						String pageNumber = Integer.toString(1);
						if(page!=null){
							trackingParams.put("%EDNAME%", page.editionName);
							pageNumber = Integer.toString(page.pageNumber);
						}

						trackingParams.put("%PAGENUM%", pageNumber);

						if(params!=null)
							trackingParams.putAll(params);

						tracker.trackEvent(activity, "DownloadDeleted", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * ATInternet gets edition params without the login defaults. Segment builds its own map, and
	 * its page number is index + 1, so index 0 gives "1", rather than the pageNumber label.
	 * GA-style trackers get edition params plus defaults. All three record the state "Bookmark".
	 */
	@Override
	public void trackReaderBookmark(Activity activity, EditionStub edition, String pageNumber, int index, ArrayList<InfinityReaderSection> pageSections){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					String bookmarkName = "Bookmark";
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams = getEditionParams(pageNumber, index, "ATInternet", edition, pageSections);
						tracker.trackState(activity, bookmarkName, trackingParams);
					}
					else if(tracker instanceof SegmentTrackingSystem){
						triggerDefault = false;
						String displayPage = Integer.toString(index+1);
						trackingParams.put("%EDNAME%", edition.mName);
						String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
						if(!TextUtils.isEmpty(date)){
							trackingParams.put("%EDDATE%", date);
						}
						trackingParams.put("%PAGENUM%", displayPage);

						tracker.trackState(activity, bookmarkName, trackingParams);
					} else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams = getEditionParams(pageNumber, index, "GoogleAnalytics", edition, pageSections);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, bookmarkName, trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackReaderBookmark(activity, edition, pageNumber, index, pageSections);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Lacks the size check the other methods have. An empty list simply skips the loop, and a null
	 * list throws into the catch. Segment only, with no login defaults.
	 */
	public void trackReaderBookmarkDeleted(Activity activity, EditionStub edition, String pageNumber){
		
		try{

			HashMap<String, Object> params = getDefaultGAParams();
			for(TrackingSystem tracker : mTrackingSystems){					
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
				if(tracker instanceof SegmentTrackingSystem){
					trackingParams.put("%EDNAME%", edition.mName);
					String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
					if(!TextUtils.isEmpty(date)){
						trackingParams.put("%EDDATE%", date);
					}
					trackingParams.put("%PAGENUM%", pageNumber);
					tracker.trackState(activity, "BookmarkDeleted", trackingParams);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * One map is built before the loop and shared by every tracker, holding the defaults and the
	 * edition params. The GA-style branch writes %EDNAME% and %PAGENUM% into that shared map, so
	 * those keys are also present for any tracker later in the list. ATInternet receives the login
	 * defaults here, unlike in most methods.
	 */
	@Override
	public void trackEditionDownloadPage(Activity activity, String page, int position, EditionStub edition, ArrayList<InfinityReaderSection> pageSections){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){
				
				boolean triggerDefault = true;
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();	
				HashMap<String, Object> params = getDefaultGAParams();
				if(params!=null)
					  trackingParams.putAll(params);
				
				// The page label and the page number give the edition params, so %PAGENUM%
				// carries the page label.
				HashMap<String, Object> morParams = getEditionParams(page, position, "ATInternet", edition, pageSections);
				if(morParams!=null)
					  trackingParams.putAll(morParams);

				for(TrackingSystem tracker : mTrackingSystems){
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						tracker.trackState(activity, "DownloadPage", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%EDNAME%", edition.mName);
						trackingParams.put("%PAGENUM%", page);
						tracker.trackState(activity, "DownloadPage", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackEditionDownloadPage(activity, page, position, edition, pageSections);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * ATInternet and GA-style trackers record "Archive" with the publication name and reader
	 * section; only GA-style trackers add the defaults. Segment gets two calls.
	 */
	@Override
	public void trackViewEditionArchive(Activity activity, EditionStub edition){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%PUBNAME%", edition.mPubName);
						trackingParams.put("%APP_SECTION%", mSectionReader);
						tracker.trackState(activity, "Archive", trackingParams);
					}
					else if(tracker instanceof SegmentTrackingSystem){
						triggerDefault = false;
						trackingParams.put("%PUBNAME%", edition.mPubName);
						trackingParams.put("%SCREEN%", "Archive");
						// The same map object is passed to both Segment calls. The edition name
						// and date are added between them, so "OpenContent" also carries the
						// "Archive" call's keys.
						tracker.trackState(activity, "Archive", trackingParams);

						trackingParams.put("%EDNAME%", edition.mName);
						String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
						if(!TextUtils.isEmpty(date)){
							trackingParams.put("%EDDATE%", date);
						}
						tracker.trackState(activity, "OpenContent", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%PUBNAME%", edition.mPubName);
						trackingParams.put("%APP_SECTION%", mSectionReader);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Archive", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewEditionArchive(activity, edition);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Segment sees supplements as "OpenContent"; a non-empty supplementName is sent under
	 * %PAGENUM%. Other trackers record "Supplements" with the reader section.
	 */
	@Override
	public void trackViewEditionSupplements(Activity activity, EditionStub edition, String supplementName){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(tracker instanceof ATInternetTracking){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionReader);
						tracker.trackState(activity, "Supplements", trackingParams);
					}
					else if(tracker instanceof SegmentTrackingSystem){
						triggerDefault = false;
						trackingParams.put("%SCREEN%", "Supplements");
						if(edition!=null){
							trackingParams.put("%EDNAME%", edition.mName);
							String date = tracker.convertTimestamp(convertDateToTimestamp(edition.mDate, "dd/MM/yyyy"));
							if(!TextUtils.isEmpty(date)){
								trackingParams.put("%EDDATE%", date);
							}
						}
						if(!TextUtils.isEmpty(supplementName)){
							trackingParams.put("%PAGENUM%", supplementName);
						}
						tracker.trackState(activity, "OpenContent", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
						trackingParams.put("%APP_SECTION%", mSectionReader);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackState(activity, "Supplements", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackViewEditionSupplements(activity, edition, supplementName);
				}
			}
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void trackZonesChanged(Activity activity, String zoneName){

		try{

			if(mTrackingSystems==null || mTrackingSystems.size()<=0)
				return;

			// Zone "North" gives "edition type : selection North". Only Tealium receives it, with
			// the fixed edition type selection page fields.
			String eventName = "edition type : selection " + zoneName;
			for(TrackingSystem tracker : mTrackingSystems){
				HashMap<String, Object> trackingParams = new HashMap<String, Object>();
				if(tracker instanceof TealiumPro) {
					trackingParams.put("event_navigation_name", eventName);
					trackingParams.put("page_name", "edition type selection page");
					trackingParams.put("page_section", "edition selection");
					trackingParams.put("page_type", "edition type selection");
					tracker.trackEvent(activity, eventName, trackingParams);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Only Tealium is sent a "download complete" event. A GA-style tracker in the list sends
	 * nothing here but still clears triggerDefault, so the base version does not run.
	 */
	@Override
	public void trackEditionDownloaded(Activity activity, EditionStub edition){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				boolean triggerDefault = true;
				String downloadEventName = "sun edition : " + edition.mName;
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof TealiumPro){
						triggerDefault = false;
						trackingParams.put("event_download_action", "download complete");
						trackingParams.put("event_download_name", downloadEventName);
						tracker.trackEvent(activity, "download complete", trackingParams);
					}
					else if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;
					}
				}

				if(triggerDefault){
					super.trackEditionDownloaded(activity, edition);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void trackReaderThumbnailClicked(Activity activity, EditionStub edition, String pageNumber){

		try{

			if(mTrackingSystems!=null && mTrackingSystems.size()>0){

				// The page number is appended with no space, so "5" gives "stories panel :
				// selection : page5".
				String eventName = "stories panel : selection : page" + pageNumber;
				for(TrackingSystem tracker : mTrackingSystems){

					HashMap<String, Object> trackingParams = new HashMap<>();
					if(tracker instanceof TealiumPro){
						trackingParams.put("event_navigation_name", eventName);
						trackingParams.put("article_parent_name", edition.mName);
						tracker.trackEvent(activity, eventName, trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * GA-style trackers only. A null edition or popover throws inside the branch and ends the
	 * loop.
	 */
	public void trackPopupArticleShared(Activity activity, EditionStub edition, Popover popover){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){
				
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){					
					HashMap<String, Object> trackingParams = new HashMap<String, Object>();
					if(shouldTrackLikeGa(tracker)){
						trackingParams.put("%PUBNAME%", edition.mPubName);
						trackingParams.put("%EDNAME%", edition.mName);
						trackingParams.put("%HEADLINE%", popover.headline);
						trackingParams.put("%URL%", popover.shareLink);
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "SharePopupArticle", trackingParams);
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * newSize is used only by the base fallback; GA-style trackers receive a "FontResize" event
	 * carrying just the defaults.
	 */
	@Override
	public void trackFontSizeChanged(Activity activity, int newSize){
		
		try{
			
			if(mTrackingSystems!=null && mTrackingSystems.size()>0){			
				
				boolean triggerDefault = true;
				HashMap<String, Object> params = getDefaultGAParams();
				for(TrackingSystem tracker : mTrackingSystems){
					HashMap<String, Object> trackingParams = new HashMap<>();
					if(shouldTrackLikeGa(tracker)){
						triggerDefault = false;						
						if(params!=null)
							  trackingParams.putAll(params);

						tracker.trackEvent(activity, "FontResize", trackingParams);
					}
				}
				
				if(triggerDefault){
					super.trackFontSizeChanged(activity, newSize);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds edition and page keys in the format the tracker id asks for. "Omniture" gets named
	 * fields. Any id in the GA-style string set, and "ATInternet", get the same %-placeholder
	 * keys. Any other id gets an empty map. Example for a GA-style id with edition "Main" and page
	 * "2-3": %PAGENUM% is "2-3", %PAGESTRING% is "Main - 2&3", and %EDITION_SECTION% is added when
	 * a section covers page 2. On any exception the base class's result is returned instead.
	 */
	@Override
    public HashMap<String, Object> getEditionParams(String page, int pageIndex, String trackerID, EditionStub edition, ArrayList<InfinityReaderSection> pageSections){
        HashMap<String,Object> params = new HashMap<>();
        try{
            String pageDisplay = edition.mName + " - page - " + page;
            pageDisplay = pageDisplay + " - " + edition.mName;
            String publication = edition.mPubName + " " + edition.mName;

            if(trackerID.equals("Omniture")){
                params.put("pageName", pageDisplay);
                params.put("pageType", "Digital Edition");
                params.put("publication", publication);
                params.put("pageNumber", edition.mName + " - " + page);
                // On the first page (index 0) the key is stored with a null value rather than left
                // out.
                params.put("Beyondfirstpage", (pageIndex>0 ? "beyond first page" : null));
            }
			else if(shouldTrackLikeGa(trackerID)){
				params.put("%PUBNAME%", edition.mPubName);
				params.put("%EDNAME%", edition.mName);
				params.put("%PAGENUM%", page);
				// Hyphens in the page label become "&" only in this string; %PAGENUM% keeps the
				// label as given.
				params.put("%PAGESTRING%", edition.mName + " - " + page.replace("-", "&"));
				params.put("%APP_SECTION%", mSectionReader);

				if(pageSections!=null) {
					String pageSection = getEditionPageSection(page, pageSections);
					if(!TextUtils.isEmpty(pageSection))
						params.put("%EDITION_SECTION%", pageSection);
				}
			}
			else if(trackerID.equals("ATInternet")){
				params.put("%PUBNAME%", edition.mPubName);
				params.put("%EDNAME%", edition.mName);
				params.put("%PAGENUM%", page);
				params.put("%PAGESTRING%", edition.mName + " - " + page.replace("-", "&"));
				params.put("%APP_SECTION%", mSectionReader);

				if(pageSections!=null) {
					String pageSection = getEditionPageSection(page, pageSections);
					if(!TextUtils.isEmpty(pageSection))
						params.put("%EDITION_SECTION%", pageSection);
				}
			}
            return params;
        } catch(Exception ex){
            ex.printStackTrace();
            return super.getEditionParams(page, pageIndex, trackerID, edition, pageSections);
        }
    }

    /**
     * Returns the name of the section whose page range holds the page, or null for an empty list,
     * a null list or an unparseable label. Sections are read in list order, each covering pages
     * from its own pageNumber up to the next section's pageNumber. Example: with sections at 1
     * "News", 5 "Sport" and 9 "Business", page "6" gives "Sport" and page "12" gives "Business".
     */
    protected String getEditionPageSection(String cleanPage, ArrayList<InfinityReaderSection> sections) {
        String section = null;
        try{
            int pageCount = sections.size();
            if(pageCount>0) {
                // Only the part before the first hyphen counts, so a spread "6-7" is looked up as
                // page 6. A non-numeric label throws, and the method returns null.
                String[] parts = cleanPage.split("-");
                int pageNumber = Integer.parseInt(parts[0].trim());
                for (int i = 0; i < pageCount; i++) {
                    InfinityReaderSection pageSection = sections.get(i);
                    InfinityReaderSection nextPageSection = null;
                    if(i+1<pageCount) {
                        nextPageSection = sections.get(i+1);
                    }

                    // Reaching the last section returns it unconditionally. Any page not matched
                    // by an earlier range, including pages before the first section, gets the last
                    // section's name.
                    if(nextPageSection==null){
                        return pageSection.sectionName;
                    }
                    else if(pageSection.pageNumber<=pageNumber&&pageNumber<nextPageSection.pageNumber)
                        return pageSection.sectionName;
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return section;
    }

	/**
	 * Returns a map holding at most %LOGIN_STATUS%, and an empty map when the application has no
	 * subscription services. "noLogin", matched case-insensitively, gives "Logged out". Otherwise
	 * canAccessArticles() picks between paid and no paid access. If hasLogin() returns null, the
	 * comparison throws and the base class's defaults are returned instead.
	 */
	@Override
	public HashMap<String, Object> getDefaultGAParams(){

		try{

			HashMap<String, Object> params = new HashMap<String, Object>();
			if(mApplication.mSubscriptionsHelper!=null && mApplication.mSubscriptionsHelper.mServices!=null && mApplication.mSubscriptionsHelper.mServices.size()>0) {

				if (mApplication.mSubscriptionsHelper.hasLogin().equalsIgnoreCase("noLogin")) {
					params.put("%LOGIN_STATUS%", "Logged out");
				} else {
					if (mApplication.mSubscriptionsHelper.canAccessArticles()) {
						params.put("%LOGIN_STATUS%", "Logged in - paid access");
					} else {
						params.put("%LOGIN_STATUS%", "Logged in - no paid access");
					}
				}
			}
			return params;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return super.getDefaultGAParams();
		}
	}
}
