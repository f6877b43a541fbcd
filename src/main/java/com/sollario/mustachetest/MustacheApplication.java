/*
 * Sets up and holds app-wide state for the host app, and routes most screen launches through
 * methods that build Intents, usually for a shared fragment-holder activity that reads the
 * "loadThisFragment" extra. Startup goes through initApplication, which moves itself off the main
 * thread and then runs init to create the cache, font, zone, translation, memory, weather, config
 * and navigation helpers. The public boolean fields come from build-flag resources in
 * updateBuildFlags, and subscription callbacks can later switch them on. Editions, downloads,
 * comments and supplements pass through requiresPurchase, readerRequiresLogin and checkExemptPub,
 * and then either open, verify a login, or show a login or purchase screen. Most methods catch
 * every exception and print it.
 */
package com.sollario.mustachetest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.dynamicmenu.interfaces.helpers.IColorHelper;
import com.sollario.images.component.Listeners.Listener_ImageLoader;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.activity.Activity_PhotoGallery;
import com.sollario.infinitypro.activity.Activity_Puzzles;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.activity.Activity_Mixed_Articles;
import com.sollario.mustachetest.activity.Activity_Mixed_Bookmarked;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.Activity_Mixed_RelatedArticle;
import com.sollario.mustachetest.activity.Activity_Mixed_SavedArticles;
import com.sollario.mustachetest.activity.Activity_Mixed_Settings;
import com.sollario.mustachetest.activity.Activity_Search_Articles;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.component.Listeners.Listener_ArticleDeepLink;
import com.sollario.mustachetest.component.Listeners.Listener_NightMode;
import com.sollario.mustachetest.component.Listeners.Listener_ProductsDone;
import com.sollario.mustachetest.component.Listeners.Listener_SearchLoginComplete;
import com.sollario.mustachetest.component.Listeners.Listener_Splash;
import com.sollario.mustachetest.component.Listeners.Listener_String;
import com.sollario.mustachetest.component.Listeners.Listener_TranslationsLoaded;
import com.sollario.mustachetest.component.Listeners.Listener_Zones;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.component.PublicKey;
import com.sollario.mustachetest.component.download.feed.Downloader_DeepLinkArticle;
import com.sollario.mustachetest.component.download.feed.Downloader_SupplementsFeed;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.component.helper.AccuWeatherHelper;
import com.sollario.mustachetest.component.helper.CacheHelper;
import com.sollario.mustachetest.component.helper.ConfigHelper;
import com.sollario.mustachetest.component.helper.FontsHelper;
import com.sollario.mustachetest.component.helper.MemoryHandler;
import com.sollario.mustachetest.component.helper.MixedNavigationHelper;
import com.sollario.mustachetest.component.helper.MixedPaymentHelper;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.helper.MixedSubscriptionsHelper;
import com.sollario.mustachetest.component.helper.MixedTrackingHelper;
import com.sollario.mustachetest.component.helper.TranslationsHelper;
import com.sollario.mustachetest.component.helper.WeatherHelper;
import com.sollario.mustachetest.component.helper.ZoneHelper;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.fragment.Fragment_DeepLink;
import com.sollario.mustachetest.fragment.Fragment_ImageEdit;
import com.sollario.mustachetest.fragment.Fragment_ImageGallery;
import com.sollario.mustachetest.fragment.Fragment_ViewPager;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.fragment.Fragment_WebViewStaticContent;
import com.sollario.mustachetest.fragment.commenting.Fragment_Commenting;
import com.sollario.mustachetest.fragment.commenting.Fragment_MuutCommenting;
import com.sollario.mustachetest.fragment.datacapture.Fragment_DataCaptureForm;
import com.sollario.mustachetest.fragment.datacapture.Fragment_DataCapturePlus;
import com.sollario.mustachetest.fragment.ratings.Fragment_Rating;
import com.sollario.mustachetest.fragment.ratings.Fragment_Ratings;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_EditionArchivePro;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_SearchContainerPro;
import com.sollario.mustachetest.fragment.rssfeed.Fragment_RssList;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubScriptionLogin_SollaRioCustom;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_AlreadySubscribed;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_SollaRioCustom_WithSubs;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_WithPurchases;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionPurchase;
import com.sollario.mustachetest.fragment.subscription.Fragment_Subscription_NoLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionsLogin_WithSubscribe;
import com.sollario.mustachetest.fragment.subscription.thirdparty.Fragment_WebViewLogin_MG2;
import com.sollario.mustachetest.fragment.subscription.thirdparty.Fragment_WebViewLogin_PianoSdk;
import com.sollario.mustachetest.fragment.subscription.thirdparty.oauth.Fragment_Oauth_Piano;
import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Phone;
import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Tablet;
import com.sollario.mustachetest.fragment.supplements.vulcan.Fragment_SupplementsContainer_Vulcan_Phone;
import com.sollario.mustachetest.fragment.supplements.vulcan.Fragment_SupplementsContainer_Vulcan_Tablet;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.Image;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.mustachetest.object.config.AppConfig_Weather;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuLogout;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.ratings.AppConfig_Rating;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;
import com.sollario.pushsuite.InfinityPushSDK;
import com.sollario.pushsuite.InfinityPushSuiteSDK;
import com.sollario.pushsuite.component.Foreground;
import com.sollario.pushsuite.component.Interfaces;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.Listeners.EditionsDownloadListener;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;
import com.sollario.tracking.component.Listeners.Listener_TrackingSystem;
import com.sollario.utilities.ColourUtils;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.Listeners.CompleteFailedListener;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MustacheApplication is the implementing application class for each application.
 * All custom methods and functional classes, application wide are added to this class.
 */
public class MustacheApplication extends InfinityProApplication implements IColorHelper  {
	
	//Flags
	public boolean mUsesComScore = false;
	/**
	 * These tracking provider flags, together with mUsesComScore and the inherited
	 * mUsesGAnalytics, are read from build resources in updateBuildFlags. checkTrackingSetup ORs
	 * them together to decide whether a MixedTrackingHelper is created at all.
	 */
	public boolean mUsesSpring = false;
	public boolean mUsesTealium = false;
	public boolean mUsesFacebook = false;
	public boolean mUsesNetMetrix = false;
	public boolean mUsesCXense = false;
	public boolean mUsesATInternet = false;
	public boolean mUsesFirebase = false;
	/**
	 * Never read from resources. checkTrackingSetup sets it to the OR of every provider flag, so
	 * it stays false until that method has run off the main thread. Each track call in this class
	 * checks it before using mTrackingHelper.
	 */
	public boolean mUsesTracking = false;
	public boolean mUsesWeather = false;
	public boolean mUsesMuut = false;
	/**
	 * Switched on only by the usesSubscriptions callback of the listener from
	 * getSubscriptionsListener. Nothing in this class sets it back to false. showLogin needs it,
	 * together with mUsesPayments, before it picks any of the combined payments-and-subscriptions
	 * login fragments.
	 */
	public boolean mUsesSubscriptions = false;
	/**
	 * Filled first from the buildFlag_loginUsesSubscriptions resource in updateBuildFlags. It can
	 * then be forced to true by the hasPayments subscription callback. loadEdition reads it before
	 * it tries to verify a product SKU.
	 */
	public boolean mUsesPayments = false;
	public boolean mUsesSollaRioCustom = false;
	public boolean mUsesMG2 = false;
	public boolean mUsesSegment = false;
	public boolean mUsesWebLogin = false;
	public boolean mIncludesRatings = false;
	public boolean mHideShareAndPrintButtons = false;
	/**
	 * Set only inside the readerRequiresLogin subscription callback, from its own build flag. It
	 * therefore stays false for apps whose subscription service never reports that the reader
	 * needs a login.
	 */
	public boolean mReaderSavedRequiresLogin = false;
	public boolean mAppRequiresLogin = false;
	public boolean mArticlesRequiresLogin = false;
	public boolean mCommentsRequiresLogin = false;
	public boolean mRegisterAfterPayment = false;
	public boolean mDisableReaderSharing = false;
	public boolean mDisableReaderBookmarks = false;
	public boolean mDisableReaderSections = false;
	public boolean mDisableReaderTodaysPaper = false;
	public boolean mDisableReaderDownloadEdition = false;
	public boolean mDisableReaderHelp = false;
	public boolean mDisableDateConversion = false;
	public boolean mEditionBroadsheetImage = false;
	public boolean mEnableForceRefresh = false;
	public boolean mEnableReaderPopupPrinting = false;
	public boolean mUsesSinglePageReaderHelp = false;
	public boolean mDisableImmediateGoogleAccountRequest = false;
	public boolean mReaderCapitaliseHelp = false;
	public boolean mSubscriptionsUseHeroImage = false;
	public boolean mSectionsAllowReordering = false;
	public boolean mReaderUsesCustomCancel = false;
	public boolean mReaderHideStartEnd = false;
	public boolean mReaderHideNextPrevious = false;
	public boolean mReaderHideToggleDps = false;
	public boolean mReaderHideToggleDpsOnPhones = false;
	public boolean mReaderDpsByDefault = false;
	/**
	 * Defaults to true, but updateBuildFlags overwrites it with the buildFlag_readermenuandroid
	 * resource. The default only lasts if reading that resource throws.
	 */
	public boolean mReaderMenuAndroidVer = true;
	public boolean mReaderUsesFrontCoverLabel = false;
	public boolean mReaderRememberLastPage = false;
	public boolean mReaderToolbarToggleEnabled = false;
	/**
	 * Chooses between the two edition zip paths in getEditionZipUrl. updateBuildFlags fills it
	 * from the buildFlag_reader_usesHTTPSurls resource.
	 */
	public boolean mUsesV2Zip = true;
	public boolean mSectionsUsesNewContent = true;
	public boolean mSectionsTintNewContentWithSectionColour = false;
	public boolean mSettingsIncludeClearEditionsDefault = false;
	public boolean mSettingsClearCacheIncludesClearEditions = false;
	public boolean mSubscriptionsUsesLegacyLayout = false;
	/**
	 * Has no initializer, so it is false until updateBuildFlags reads it. showLogin adds the
	 * transparent toolbar extras when this is true, or when the legacy subscriptions layout is
	 * off.
	 */
	public boolean mSubscriptionsUseTransparentToolbar;
	public boolean mUsesUnifiedPaymentsLayout = true;
	public boolean mReaderUsesSinglePdfEdition = false;
	public boolean mUseConfigTabTextFormatting = false;
	/**
	 * Re-entry guard for showLogin: while it is true, further showLogin calls do nothing.
	 * showLogin sets it when it starts a login screen and clears it only if building the Intent
	 * throws. loadEdition clears it when the reader opens or a login verification fails.
	 */
	public boolean mIsShowingLogin = false;
	/**
	 * Loaded from the "isNightMode" preference in loadUserPreferences. switchNightMode flips it
	 * and writes it back.
	 */
	public boolean mIsNightMode;
	public boolean mAllowScreenshots = true;
	public boolean mMobileAdsInitialized = false;
	public boolean mReaderEnableOverlayClose = true;

	/**
	 * Measured in hours. checkLoginStillValid multiplies it by 3,600,000 ms, so the default of 2
	 * gives a 7,200,000 ms window after launch before a forced restart.
	 */
	public int mForceRefreshInterval = 2;

	/**
	 * Remembers whether the last checkLoginLogoutNavigation call removed the logout item. That
	 * method compares the new state with this value and returns a menu only when the two differ.
	 */
	protected boolean mNavigationChanged = false;

	//Layout Values
	public int fullMargin;
	/**
	 * Both margins, including fullMargin above, are pixel sizes read in init from the item_offset
	 * and item_halfOffset dimension resources. They stay 0 until init has run.
	 */
	public int halfMargin;

	//Lists
	public Set<String> mLockedPublications_Subs;
	/**
	 * These two sets hold publication GUIDs, lower-cased, that the subscription callbacks report
	 * as locked, split by whether the lock comes from payments or from subscriptions. createArrays
	 * creates them. readerRequiresLogin, checkExemptPub and
	 * publicationIsExemptFromSpecificPaymentLocks look editions up in them.
	 */
	public Set<String> mLockedPublications_Payments;

	//Strings
	public String mCacheDir;

	//Objects
	public Handler mUiHandler;
	public Activity mContext;
	/**
	 * Parsed app configuration. getFlatPlan, isCustomFlatPlan, getAllPublications and the advert
	 * and data capture helpers read it directly, so those methods need it assigned first.
	 */
	public AppConfig_Root mAppConfigRoot;
	public CacheHelper mCacheHelper;
	public FontsHelper mFontsHelper;
	public ZoneHelper mZoneHelper;
	public WeatherHelper mWeatherHelper;
	public AccuWeatherHelper mAccuWeatherHelper;
	public TranslationsHelper mTranslationsHelper;
	/**
	 * Registered for component callbacks in init. checkLoginStillValid reads its isBackground flag
	 * and resets it to tell a return from the background apart from an ordinary resume.
	 */
	public MemoryHandler mMemoryHandler;
	public MixedNavigationHelper mNavigationHelper;
	public ConfigHelper mConfigHelper;
	/**
	 * Holds the tab and item positions of the logout menu entry. checkLoginLogoutNavigation uses
	 * them to remove that entry when no service is logged in.
	 */
	public AppConfig_MenuLogout mMenuLogout;
	/**
	 * Static, so it is shared by every caller in the process. updateEditionsForLoginChanged
	 * rewrites it on each call and passes it to buildEditionsUrl to choose the preview value.
	 */
	public static SollaRioService.LoginState mIFJLoginState;
	/**
	 * A concurrent queue, so listeners can be added or removed while switchNightMode is iterating
	 * without a ConcurrentModificationException.
	 */
	public ConcurrentLinkedQueue<Listener_NightMode> mNightModeListeners;
	/**
	 * Private fallback used by readerRequiresLogin(EditionStub) when no publication-specific locks
	 * exist. Only the subscription callback sets it, and only to true.
	 */
	private boolean mReaderRequiresLogin = false;
	public MixedTrackingHelper mTrackingHelper;
	/**
	 * The last article fetched by downloadRelatedArticle. Only its MongoID goes into the Intent,
	 * so the opened activity has to read the full object from this field.
	 */
	public Article mDeepLinkArticle;

	//Runnables
	public Runnable mAfterLoginRunner;

	//Listeners
	public Listener_Splash mSplashListener;
	/**
	 * Called after a confirmed logout in promptForLogout so the drawer can refresh its
	 * subscription state. When it is null the call is skipped.
	 */
	public Listeners.Listener_AlarmTriggered mDrawerLayoutSubscriptionChecker;

	/**
	 * Set only as the last step of init, so it stays false if any earlier step threw.
	 */
	public boolean mIsInitialised = false;

	/**
	 * Passes the chosen rating to Fragment_Rating through the application rather than through the
	 * Intent. loadRating writes it just before starting the activity.
	 */
	public AppConfig_Rating mSelectedRating = null;

	/**
	 * Wall-clock time of the last init, in milliseconds. checkLoginStillValid compares it with the
	 * current time to decide whether a forced restart is due.
	 */
	protected long mLaunchTimeStamp;

	/**
	 * Casts the parent's static application reference. A ClassCastException follows if that
	 * reference holds any other application type.
	 */
	public static MustacheApplication getInstance() {
		return ((MustacheApplication)application);
	}

	/**
	 * From API 22 the cookie store is cleared with the asynchronous removeAllCookies and then
	 * flushed to disk. Older versions go through CookieSyncManager, which has to be started around
	 * the removal and synced afterwards for the change to persist.
	 */
	public static void clearCookies(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	/**
	 * Runs init off the main thread. A call on the main thread only queues a Runnable on the
	 * reader thread pool, which calls this method again and then removes itself from the pool.
	 * When that second call is not on the main thread it runs init and then listener.complete(),
	 * so the listener fires on the pool thread. A call made directly from a worker thread runs
	 * init inline.
	 */
	public void initApplication(final Activity activity, final CompleteFailedListener listener) {
		try {
			if(Looper.myLooper() == Looper.getMainLooper()) {
				// A Handler created without arguments binds to the current looper, which here is
				// the main one. init later replaces it with the image handler's UI handler.
				mUiHandler = new Handler();

				ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							initApplication(activity, listener);
							ReaderThreadPoolManager.getInstance().removeRunnable(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else {
				// The config-change listener is passed as null, so the parent's init gets no
				// callback for config changes from this path.
				init(activity, null);
				if(listener != null) {
					listener.complete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here: super.init has to run first, because the image handler and style handler
	 * it sets up are used straight after. Everything after it shares one catch, so a failure part
	 * way leaves later helpers null and mIsInitialised false.
	 */
	@Override
	public void init(Activity activity, Listeners.Listener_ConfigChanges listener) {
		super.init(activity, listener);
		try {
			Consts.isDebug = true;

			// Reuses the image handler's UI handler, so posts from this class and from image
			// loading go to the same thread.
			mUiHandler = mImageHandler.mUiHandler;

			// Foreground.init is posted instead of called directly, because init normally runs on
			// a pool thread and this keeps the call on the UI handler's thread.
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Foreground.init(getInstance());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			//Record the app launch time
			mLaunchTimeStamp = System.currentTimeMillis();

			//Create cache helper
			mCacheHelper = new CacheHelper(this, activity);

			//Layout values
			fullMargin = getResources().getDimensionPixelSize(R.dimen.item_offset);
			halfMargin = getResources().getDimensionPixelSize(R.dimen.item_halfOffset);

			//Operating system
			mOperatingSystem = isKindle ? "amazon":"google";

			//Set cache directory
			mCacheDir = getCacheDir().getAbsolutePath();

			//Set font helper
			mFontsHelper = new FontsHelper(this);

			// An empty custom font resource leaves whatever typeface the style handler already
			// had. A non-empty one is loaded through the reader's FontCache.
			String defaultFont = getString(R.string.customFonts_regular);
			if (!TextUtils.isEmpty(defaultFont)) {
				mStyleHandler.mAppTypeface = FontCache.get(defaultFont, this, true);
			}
			
			//Set zones helper
			mZoneHelper = new ZoneHelper(this);
			
			//Create translations helper
			mTranslationsHelper = new TranslationsHelper(this);
			// When translations arrive, the reader's share, loading and page labels and the push
			// SDK's dialog texts are replaced with translated strings. The reader labels are
			// looked up using their current values as keys.
			mTranslationsHelper.mListener = new Listener_TranslationsLoaded() {
				@Override
				public void translationsLoaded() {
					try {
						// getTranslatedString(String) goes through mTranslationsHelper once it
						// exists, so these lookups use the translations that have just loaded.
						ReaderManager.mTranslatedShareTitle = getTranslatedString(ReaderManager.mTranslatedShareTitle);
						ReaderManager.mTranslatedShareContent = getTranslatedString(ReaderManager.mTranslatedShareContent);
						ReaderManager.mTranslatedLoading = getTranslatedString(ReaderManager.mTranslatedLoading);
						ReaderManager.mTranslatedPage = getTranslatedString(ReaderManager.mTranslatedPage);
						
						//Set sdk strings for dialogs and locked text
						if(mPaymentsHelper != null) {
							mPaymentsHelper.mBillingNotSupported = getTranslatedString(R.string.str_failed_to_initialize);
							mPaymentsHelper.mBillingNotSupportedForGoogle = getTranslatedString(R.string.str_failed_to_initialize_google);
							mPaymentsHelper.mSelectPrimaryGoogleAccount = getTranslatedString(R.string.play_services_selectPrimary);
						}
				
						// Only done in this callback, so the push SDK keeps its own default texts
						// until translations load.
						InfinityPushSDK.mUnsupported = getTranslatedString(R.string.unsupported);
						InfinityPushSDK.mRegisterFailed = getTranslatedString(R.string.could_not_register);
						InfinityPushSDK.mRegisterSuccessful = getTranslatedString(R.string.successful_register);
						InfinityPushSDK.mUnregisterFailed = getTranslatedString(R.string.could_not_unregister);
						InfinityPushSDK.mUnregisterSuccessful = getTranslatedString(R.string.successful_unregister);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			//Create memory handler
			mMemoryHandler = new MemoryHandler();
			// Gives MemoryHandler the app's component callbacks. Its isBackground flag is what
			// checkLoginStillValid reads.
			registerComponentCallbacks(mMemoryHandler);

			// mUsesWeather has to hold its build-flag value before this point, otherwise
			// mWeatherHelper is never created. No other method in this class creates it.
			if (mUsesWeather) {
				mWeatherHelper = new WeatherHelper(this);
			}
			
			mConfigHelper = new ConfigHelper(this);
			
			mNavigationHelper = new MixedNavigationHelper(this);

			// Writes a 100 by 100 solid black JPEG into the cache directory under a fixed name on
			// every init, replacing any earlier copy.
			UpdatedStaticUtils.saveImage(getCacheDir() + "/", "videoPlaceHolderImage.jpg", UpdatedStaticUtils.createSolidColorImage(100, 100, getResources().getColor(android.R.color.black)));

			mIsInitialised = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The parent creates its own collections first. These sets and the listener queue then exist
	 * before any subscription callback tries to add to them.
	 */
	@Override
	protected void createArrays() {
		super.createArrays();
		
		try {
			mLockedPublications_Subs = new HashSet<String>();
			mLockedPublications_Payments = new HashSet<String>();

			// Created empty here, so switchNightMode can iterate it without a null check.
			mNightModeListeners = new ConcurrentLinkedQueue<Listener_NightMode>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads "userPreferences", the same file switchNightMode, getUserId_2, checkDataCapturePlus
	 * and clearAppCache use.
	 */
	@Override
	protected void loadUserPreferences() {
		super.loadUserPreferences();
		
		try {
			SharedPreferences prefs = getSharedPreferences("userPreferences", MODE_PRIVATE);
			mIsNightMode = prefs.getBoolean("isNightMode", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies build-time boolean resources into the flag fields after the parent has loaded its
	 * own. A missing resource throws, and the remaining flags in the sequence keep their defaults.
	 */
	@Override
	protected void updateBuildFlags() {
		super.updateBuildFlags();
		
		try {
			mReaderUsesSinglePdfEdition = getResources().getBoolean(R.bool.buildFlag_reader_singlePdfEdition);
			mUsesGAnalytics = getResources().getBoolean(R.bool.buildFlag_usesGoogleAnalytics);
			mUsesComScore = getResources().getBoolean(R.bool.buildFlag_usesComScore);
			mUsesSpring = getResources().getBoolean(R.bool.buildFlag_usesSpring);
			mUsesTealium = getResources().getBoolean(R.bool.buildFlag_usesTealium);
			mUsesFacebook = getResources().getBoolean(R.bool.buildFlag_usesFacebook);
			mUsesNetMetrix = getResources().getBoolean(R.bool.buildFlag_usesNetMetrix);
			mUsesCXense = getResources().getBoolean(R.bool.buildFlag_usesCXense);
			mUsesATInternet = getResources().getBoolean(R.bool.buildFlag_usesATInternet);
			mUsesMuut = getResources().getBoolean(R.bool.buildFlag_usesMuut);
			mUsesSegment = getResources().getBoolean(R.bool.buildFlag_usesSegment);
			mIncludesRatings = getResources().getBoolean(R.bool.buildFlag_includesRatings);
			mRegisterAfterPayment = getResources().getBoolean(R.bool.buildFlag_registerAfterPurchase);
			// mUsesPayments comes from the loginUsesSubscriptions flag. The hasPayments
			// subscription callback can still turn it on later.
			mUsesPayments = getResources().getBoolean(R.bool.buildFlag_loginUsesSubscriptions);
			mUsesSollaRioCustom = getResources().getBoolean(R.bool.buildFlag_usesSollaRioCustomService);
			mUsesSinglePageReaderHelp = getResources().getBoolean(R.bool.buildFlag_usesSinglePageReaderHelp);
			mUsesMG2 = getResources().getBoolean(R.bool.buildFlag_usesMG2Service);
			mDisableReaderSharing = getResources().getBoolean(R.bool.buildFlag_disableReaderSharing);
			mDisableReaderBookmarks = getResources().getBoolean(R.bool.buildFlag_disableReaderBookmarks);
			mDisableReaderSections = getResources().getBoolean(R.bool.buildFlag_disableReaderSections);
			mDisableReaderTodaysPaper = getResources().getBoolean(R.bool.buildFlag_disableReaderTodaysPaper);
			mDisableReaderDownloadEdition = getResources().getBoolean(R.bool.buildFlag_disableReaderDownloadEdition);
			mDisableReaderHelp = getResources().getBoolean(R.bool.buildFlag_disableReaderHelp);
			mReaderEnableOverlayClose = getResources().getBoolean(R.bool.buildFlag_readerEnableOverlayClose);
			mDisableDateConversion = getResources().getBoolean(R.bool.buildFlag_disableDateConversion);
			mEditionBroadsheetImage = getResources().getBoolean(R.bool.buildFlag_editionbroadsheetimage);
			mEnableForceRefresh = getResources().getBoolean(R.bool.buildFlag_enableForceRefresh);
			mEnableReaderPopupPrinting = getResources().getBoolean(R.bool.buildFlag_reader_enablePopupPrinting);
			mDisableImmediateGoogleAccountRequest = getResources().getBoolean(R.bool.buildFlag_subscriptions_disableImmediateGoogleAccountRequest);
			mReaderCapitaliseHelp = getResources().getBoolean(R.bool.buildFlag_reader_capitaliseHelp);
			mSubscriptionsUseHeroImage = getResources().getBoolean(R.bool.buildFlag_subscriptions_useHeroImage);
			mSectionsAllowReordering = getResources().getBoolean(R.bool.buildFlag_sections_allowReordering);
			mReaderUsesCustomCancel = getResources().getBoolean(R.bool.buildFlag_reader_downloadPromptHasCustomCancel);
			mReaderHideNextPrevious = getResources().getBoolean(R.bool.buildFlag_reader_hideNextPrevious);
			mReaderHideStartEnd = getResources().getBoolean(R.bool.buildFlag_reader_hideStartEnd);
			mReaderHideToggleDps = getResources().getBoolean(R.bool.buildFlag_reader_hideToggleDps);
			mReaderDpsByDefault = getResources().getBoolean(R.bool.buildFlag_reader_DpsByDefault);
			mReaderMenuAndroidVer = getResources().getBoolean(R.bool.buildFlag_readermenuandroid);
			// The HTTPS-URLs flag drives mUsesV2Zip, which getEditionZipUrl uses to choose between
			// the V2 and legacy zip paths.
			mUsesV2Zip = getResources().getBoolean(R.bool.buildFlag_reader_usesHTTPSurls);
			mSubscriptionsUseTransparentToolbar = getResources().getBoolean(R.bool.buildFlag_subscriptions_transparentToolbar);
			mSectionsUsesNewContent = getResources().getBoolean(R.bool.buildFlag_sections_usesNewContent);
			mSectionsTintNewContentWithSectionColour = getResources().getBoolean(R.bool.buildFlag_sections_tintNewContentViewWithSectionColour);
			mSettingsIncludeClearEditionsDefault = getResources().getBoolean(R.bool.buildFlag_settings_includeClearEditionsDefault);
			mSettingsClearCacheIncludesClearEditions = getResources().getBoolean(R.bool.buildFlag_settings_clearCacheIncludesClearEditions);
			mUsesWeather = getResources().getBoolean(R.bool.buildFlag_usesWeather);
			mSubscriptionsUsesLegacyLayout = getResources().getBoolean(R.bool.buildFlag_subscriptions_usesLegacyLayout);
			mUsesUnifiedPaymentsLayout = getResources().getBoolean(R.bool.buildFlag_subscriptions_usesUnifiedPaymentsLayout);
			mReaderUsesFrontCoverLabel = getResources().getBoolean(R.bool.buildFlag_reader_usesFrontCoverLabel);
			mReaderRememberLastPage = getResources().getBoolean(R.bool.buildFlag_reader_enableRememberPage);

			// Article scrolling stops when the popover toolbar is disabled or when popup swiping
			// is not allowed. The field is only ever set to true here.
			if (getResources().getBoolean(R.bool.buildFlag_disableReaderPopoverToolbar) || !getResources().getBoolean(R.bool.buildFlag_reader_allowPopupSwiping)) {
				mStopArticleScroll = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The style handler has to be a MixedStyleHandler, because getMixedStyleHandler casts it back
	 * to that type.
	 */
	@Override
	protected void createStyleHandler() {
		try {
			mStyleHandler = new MixedStyleHandler(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void createSectionsHandler() {
		try {
			mSectionsHandler = new MixedSectionsHandler(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the single-PDF URL when that build flag is set. Without V2 zips, each "/SDKZipsV2/" in
	 * the URL becomes "/SDKZips/", so ".../SDKZipsV2/abc" turns into ".../SDKZips/abc". A resource
	 * failure falls back to the parent's URL.
	 */
	@Override
	public String getEditionZipUrl() {
		try {
			String url_editionZip = getString(R.string.urls_editionZip);
			if  (mReaderUsesSinglePdfEdition) {
				url_editionZip = getString(R.string.urls_editionZip_singlePdf);
			}
			url_editionZip = mUsesV2Zip ? url_editionZip:url_editionZip.replace("/SDKZipsV2/", "/SDKZips/");
			return url_editionZip;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getEditionZipUrl();
	}

	/**
	 * Returns null when construction throws. The translations callback and isAccessAllowed check
	 * for null, but loadEdition and showLogin use it directly.
	 */
	@Override
	protected PaymentsHelper loadPaymentsHelper() {
		try {
			return new MixedPaymentHelper(this);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets the payments helper and the subscriptions listener from fields, so both have to be set
	 * before this is called. Either one may be null if its own creation failed.
	 */
	@Override
	protected SubscriptionsHelper loadSubscriptionsHelper() {
		try {
			return new MixedSubscriptionsHelper(this, mPaymentsHelper, mSubscriptionsListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Passes the push settings to setPushSuiteConfig only when the loaded config has a push
	 * section. Otherwise push stays unconfigured.
	 */
	public void checkPush() {
		try {
			if (mAppConfigRoot != null && mAppConfigRoot.mPush != null) {
				setPushSuiteConfig(mAppConfigRoot.mPush);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each callback only turns a flag on or adds a GUID to a locked set. Nothing here turns them
	 * off again, so the values add up over the process lifetime.
	 */
	@Override
	protected Listener_Services getSubscriptionsListener() {
		return new Listener_Services() {
			@Override
			public void ready() {
				try {
					// Tells the splash screen that the subscription check has finished. When no
					// splash listener is registered the event is dropped.
					if (mSplashListener != null) {
						mSplashListener.subscriptionsChecked();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void usesSubscriptions() {
				try {
					mUsesSubscriptions = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void hasPayments() {
				try {
					mUsesPayments = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Besides the main reader lock, this reads whether saved editions also need a login.
			// That flag is only read when the reader itself is locked.
			@Override
			public void readerRequiresLogin() {
				try {
					mReaderRequiresLogin = true;
					mReaderSavedRequiresLogin = getResources().getBoolean(R.bool.buildFlag_readersavedrequireslogin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void articlesRequireLogin() {
				try {
					mArticlesRequiresLogin = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void appRequiresLogin() {
				try {
					mAppRequiresLogin = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void commentsRequiresLogin() {
				try {
					mCommentsRequiresLogin = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// isPayments picks which locked set gets the GUID. A null GUID throws, and the
			// exception is caught and printed.
			@Override
			public void specificPublicationRequiresLogin(String pubGuid, boolean isPayments) {
				try {
					if(isPayments) {
						if(mLockedPublications_Payments != null) {
							// Stored in lower case so the lookups in checkExemptPub,
							// readerRequiresLogin and publicationIsExemptFromSpecificPaymentLocks,
							// which also lower-case the GUID, match regardless of case.
							mLockedPublications_Payments.add(pubGuid.toLowerCase());
						}
					} else {
						if(mLockedPublications_Subs != null) {
							mLockedPublications_Subs.add(pubGuid.toLowerCase());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void usesWebLogin() {
				try {
					mUsesWebLogin = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Rebuilds the reader's editions URL from mCustomEditionsUrl so the preview value matches the
	 * login state. It does nothing when no custom URL is set. When there is no login it looks at a
	 * SollaRio service from the service map; otherwise it looks at the logged-in service, if it is
	 * a SollaRio one.
	 */
	public void updateEditionsForLoginChanged() {
		try {
			if(!TextUtils.isEmpty(mCustomEditionsUrl)) {
				boolean usesEarlyAccess = false;
				SubscriptionService service = null;
				// A null or empty service map skips both lookups, so the URL is built with the
				// NORMAL state.
				if(mSubscriptionsHelper.mServices != null && !mSubscriptionsHelper.mServices.isEmpty()) {
					String serviceKey = mSubscriptionsHelper.hasLogin();
					// hasLogin returns the key of the logged-in service, or "noLogin" when none is
					// logged in.
					if(serviceKey.equalsIgnoreCase("noLogin")) {
						//Only the first SollaRio service is checked
						for(String key : mSubscriptionsHelper.mServices.keySet()) {
							service = mSubscriptionsHelper.mServices.get(key);
							if(service instanceof SollaRioService) {
								SollaRioService ps = (SollaRioService) service;
								if(ps != null && ps.earlyAccess != null) {
									if(ps.earlyAccess.equals(SollaRioService.LoginState.NORMAL) || ps.earlyAccess.equals(SollaRioService.LoginState.EARLY)) {
										usesEarlyAccess = true;
										mIFJLoginState = ps.earlyAccess;
									}
								}
								break;
							}
						}
					} else if (mSubscriptionsHelper.mServices.containsKey(serviceKey)) {
						// Used only when the logged-in key is in the service map. A non-SollaRio
						// service leaves usesEarlyAccess false.
						service = mSubscriptionsHelper.mServices.get(serviceKey);
						if(service instanceof SollaRioService) {
							SollaRioService ps = (SollaRioService) service;
							if(ps != null && ps.earlyAccess != null) {
								if(ps.earlyAccess.equals(SollaRioService.LoginState.NORMAL) || ps.earlyAccess.equals(SollaRioService.LoginState.EARLY)) {
									usesEarlyAccess = true;
									mIFJLoginState = ps.earlyAccess;
								}
							}
						}
					}
				}

				// The state is always reset to NORMAL first and replaced only when a SollaRio
				// service reported NORMAL or EARLY. This means a value from an earlier call never
				// carries over.
				mIFJLoginState = SollaRioService.LoginState.NORMAL;
				if(usesEarlyAccess) {
					// usesEarlyAccess is only set while service holds a SollaRioService, so this
					// cast always matches.
					mIFJLoginState = ((SollaRioService)service).earlyAccess;
				}

				// The GUID comes from getDefaultInfinityPublication, so it follows the selected
				// zone when zones are configured.
				ReaderManager.mEditionsUrl = buildEditionsUrl(mCustomEditionsUrl, getDefaultInfinityPublication().mPublicationGuid, mIFJLoginState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces three placeholder tokens read from string resources. The publication token becomes
	 * pubGuid, the month token is removed, and the preview token becomes "true" only for EARLY,
	 * otherwise "false". A null URL or state throws and null is returned.
	 */
	public String buildEditionsUrl(String originalEditionsUrl, String pubGuid, SollaRioService.LoginState lvl) {
		try {
			return originalEditionsUrl.replace(getString(R.string.ifj_pubguid), pubGuid)
					.replace(getString(R.string.ifj_month) , "")
					.replace(getString(R.string.ifj_preview) , String.valueOf(lvl.equals(SollaRioService.LoginState.EARLY)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true when the edition is null or no subscription locks exist. Otherwise it returns
	 * whether the edition's publication is in the locked set. loadEdition and downloadEdition open
	 * the content when this is false and show the purchase screen when it is true.
	 */
	public boolean checkExemptPub(EditionStub edition) {
		try {
			if (edition != null && mLockedPublications_Subs != null && !mLockedPublications_Subs.isEmpty()) {
				return mLockedPublications_Subs.contains(edition.mPubGuid.toLowerCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Once any publication-specific lock exists, only membership in that set counts and the global
	 * mReaderRequiresLogin flag is ignored. For example, with locks {"a"}, an edition from "b"
	 * needs no login even when the global flag is true.
	 */
	public boolean readerRequiresLogin(EditionStub edition) {
		try {
			if(edition != null && mLockedPublications_Subs != null && !mLockedPublications_Subs.isEmpty()) {
				return mLockedPublications_Subs.contains(edition.mPubGuid.toLowerCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mReaderRequiresLogin;
	}

	/**
	 * With no payment locks this returns false, so requiresPurchase goes on to the full access
	 * checks. With locks {"a"}, an edition from "b" returns true and is treated as verified, while
	 * one from "a" returns false. A null edition throws and ends as false.
	 */
	public boolean publicationIsExemptFromSpecificPaymentLocks(EditionStub edition) {
		try {
			if(mLockedPublications_Payments != null && !mLockedPublications_Payments.isEmpty()) {
				return !mLockedPublications_Payments.contains(edition.mPubGuid.toLowerCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks up a two-level map of publication, then zone, then a list of flat plans, and falls
	 * back to the "Default" zone entry when the zone has none. It returns the first plan in the
	 * list. An empty list throws inside the try and ends as null.
	 */
	public AppConfig_FlatPlan getFlatPlan(String pubGuid, String zoneguid) {
		try {

			if(mAppConfigRoot.mFlatplans != null && mAppConfigRoot.mFlatplans.size() > 0) {
				HashMap<String, ArrayList<AppConfig_FlatPlan>> pubFlatPlan = mAppConfigRoot.mFlatplans.get(pubGuid);
				if(pubFlatPlan != null) {
					ArrayList<AppConfig_FlatPlan> list = pubFlatPlan.get(zoneguid);
					if(list == null) {
						// The fallback key is exactly "Default", with case kept, because the
						// lookup is a plain map get.
						list = pubFlatPlan.get("Default");
					}
					if(list != null) {
						return list.get(0);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only an entry for this exact zone counts, so a publication served by the "Default" fallback
	 * in getFlatPlan reports false. It has no try block, so a null mAppConfigRoot throws to the
	 * caller.
	 */
	public boolean isCustomFlatPlan(String pubGuid, String zoneguid) {
		boolean useCustomFlatPlan = false;
		if(mAppConfigRoot.mFlatplans != null && mAppConfigRoot.mFlatplans.size() > 0) {
			HashMap<String, ArrayList<AppConfig_FlatPlan>> pubFlatPlan = mAppConfigRoot.mFlatplans.get(pubGuid);
			if(pubFlatPlan != null) {
				if(pubFlatPlan.get(zoneguid) != null) {
					useCustomFlatPlan = true;
				}
			}
		}
		return useCustomFlatPlan;
	}

	/**
	 * The load is tracked before the article activity starts. The article goes in as a Parcelable
	 * extra, so a non-Parcelable Article fails the cast and nothing opens.
	 */
	@Override
	public void loadArticle(android.app.Activity activity, Article article) {
		try {
			//Track article
			if (mTrackingHandler != null) {
				mTrackingHandler.trackLoadArticle(activity, article);
			}

			Intent intent = new Intent(activity, Activity_Mixed_Articles.class);
			intent.putExtra("article", (Parcelable) article);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same path as loadArticle, but the article opens in the saved-articles activity.
	 */
	@Override
	public void loadSavedArticle(android.app.Activity activity, Article article) {
		try {
			//Track article
			if (mTrackingHandler != null) {
				mTrackingHandler.trackLoadArticle(activity, article);
			}

			Intent intent = new Intent(activity, Activity_Mixed_SavedArticles.class);
			intent.putExtra("article", (Parcelable) article);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When comments need a login the user does not have, the login screen opens with request code
	 * 1014. Otherwise an article without an ExternalId opens nothing. Muut gets the raw ID, and
	 * other setups get the commenting URL with {ARTICLE_ID} replaced, so ID 42 gives ".../42/..."
	 * wherever the token was.
	 */
	public void loadComments(Activity activity, Article article) {
		try {
			// mSubscriptionsHelper is only used when mCommentsRequiresLogin is true, because the
			// && stops evaluation early.
			if (mCommentsRequiresLogin && !mSubscriptionsHelper.canAccessComments()) {
				showLogin(activity, null, 1014);
			} else {
				if (!TextUtils.isEmpty(article.ExternalId)) {
					//Track
					if (mUsesTracking) {
						mTrackingHelper.trackViewComments(activity);
					}
					
					Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
					if (mUsesMuut) {
						intent.putExtra("loadThisFragment", Fragment_MuutCommenting.class.getName());
						intent.putExtra("articleId", article.ExternalId);
					} else {
						intent.putExtra("loadThisFragment", Fragment_Commenting.class.getName());
						intent.putExtra("url", getString(R.string.urls_commenting).replace("{ARTICLE_ID}", article.ExternalId));
					}
					intent.putExtra("fragmentTitle", getString(R.string.translations_comments));
					activity.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the article's share link rather than its ExternalId. Nothing opens when the link is
	 * empty or the Facebook commenting URL resource is empty.
	 */
	public void loadFacebookComments(Activity activity, Article article) {
		try {
			if (mCommentsRequiresLogin && !mSubscriptionsHelper.canAccessComments()) {
				showLogin(activity, null, 1015);
			} else {
				if (!TextUtils.isEmpty(article.shareLink)) {
					//Track
					if (mUsesTracking) {
						mTrackingHelper.trackViewComments(activity);
					}
					
					Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
					intent.putExtra("loadThisFragment", Fragment_Commenting.class.getName());
					String url = getString(R.string.urls_commenting_facebook);
					// The {URL} token in the resource is replaced by the share link exactly as it
					// is, without URL encoding.
					if (!TextUtils.isEmpty(url)) {
						url = url.replace("{URL}", article.shareLink);
						intent.putExtra("fragmentTitle", getString(R.string.translations_comments));
						intent.putExtra("url", url);
						activity.startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadVideo(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setDataAndType(Uri.parse(url), "video/*");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The article itself is not put in the Intent. It is stored in DataHandler under uniqueId
	 * followed by Section, and only that key is passed, inside a nested Bundle under
	 * "selectedArticle". The gallery has to read the Bundle first and then look the key up.
	 */
	public void loadArticleGallery(Context context, Article article) {
		try {
			Intent gallery = new Intent(context, Activity_PhotoGallery.class);
			Bundle b = new Bundle();
			String articleUnique = article.uniqueId+article.Section;
			DataHandler.getInstance().save(articleUnique, article);
			b.putString("selectedArticle", articleUnique);
			gallery.putExtra("selectedArticle", b);
			context.startActivity(gallery);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when mUsesPuzzles is false.
	 */
	public void loadPuzzles(Activity activity) {
		try {
			if (mUsesPuzzles) {
				activity.startActivity(new Intent(activity, Activity_Puzzles.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void openUrl(Activity activity, String url) {
		try {
			//Tracking
			if (mUsesTracking) {
				mTrackingHelper.trackOpenUrl(activity, url);
			}
			
			String fullUrl = null;
			
			//Check to see if it's a facebook URL
			if (url.contains("facebook.com")) {
				// Asks the package manager for the Facebook app by its package name.
				// NameNotFoundException is swallowed so the plain-URL path carries on.
				PackageManager packageManager = getPackageManager();
	            try {
	                PackageInfo info = packageManager.getPackageInfo("com.facebook.katana", 0);
	                if (info != null) {
	                	// Installed versions at or above this version code get the facewebmodal
	                	// URI that wraps the full link. Older ones get the page URI with the link
	                	// appended.
	                	if (info.versionCode >= 3002850) {
	                		fullUrl = "fb://facewebmodal/f?href=" + url;
	                	} else {
	                		fullUrl = "fb://page/" + url;
	                	}
	                }
	            } catch (PackageManager.NameNotFoundException e) {}
			}
			
			Intent urlIntent = new Intent(Intent.ACTION_VIEW);
			if (!TextUtils.isEmpty(fullUrl)) {
				urlIntent.setData(Uri.parse(fullUrl));
			} else {
				urlIntent.setData(Uri.parse(url));
			}
			// The chooser title is the translated chooser label followed by the ellipsis resource.
			activity.startActivity(Intent.createChooser(urlIntent, getTranslatedString(R.string.chooser_urls) + getString(R.string.ellipsis)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the URL in Fragment_WebView inside Activity_FragmentHolderPro. Any displayMode other
	 * than "fullScreen", compared without case and including null, shows it as a fixed-size dialog
	 * with a close button and no back button.
	 */
	public void openWebBrowser(Activity activity, String fragmentTitle, String url, String displayMode) {
		try {
			//Tracking
			if (mUsesTracking) {
				mTrackingHelper.trackOpenUrl(activity, url);
			}
			
			Intent urlIntent = new Intent(activity, Activity_FragmentHolderPro.class);
			urlIntent.putExtra("loadThisFragment", Fragment_WebView.class.getName());
			urlIntent.putExtra("fragmentTitle", fragmentTitle);
			urlIntent.putExtra("url", url);
			// The equalsIgnoreCase call is made on the constant, so a null displayMode does not
			// throw and counts as non-full-screen.
			if (!"fullScreen".equalsIgnoreCase(displayMode)) {
				urlIntent.putExtra("isDialog", true);
				urlIntent.putExtra("suppressBackButton", true);
				urlIntent.putExtra("showCloseButton", true);
				urlIntent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_width));
				urlIntent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_height));
			}
			activity.startActivity(urlIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows static HTML instead of a URL and uses the same "fullScreen" rule as openWebBrowser. It
	 * starts from a plain Context, which may be an activity or the application.
	 */
	public void openHtmlContent(Context context, String fragmentTitle, String htmlContent, String displayMode) {
		try {
			Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
			intent.putExtra("loadThisFragment", Fragment_WebViewStaticContent.class.getName());
			if (!"fullScreen".equalsIgnoreCase(displayMode)) {
				intent.putExtra("isDialog", true);
				intent.putExtra("suppressBackButton", true);
				intent.putExtra("showCloseButton", true);
				intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_width));
				intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_height));
			}
			intent.putExtra("fragmentTitle", fragmentTitle);
			intent.putExtra(Fragment_WebViewStaticContent.ARGS_HTML_CONTENT, htmlContent);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * cachingObject is not used, so every web link goes through openUrl and its chooser.
	 */
	@Override
	public void loadWebLink(Activity activity, final String url, Parcelable cachingObject) {
		try {
			openUrl(activity, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a feedback email and opens it through a chooser. The recipient is the argument if
	 * given, then the config's support email, then the settings_feedback_emailAddress resource.
	 * The body is the HTML content turned into plain text, followed by the device details from
	 * getFeedbackDeviceInfo.
	 */
	public void sendFeedback(Context context, String emailAddress, String emailSubject, String emailContent) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			
			// Reading the support email goes through mAppConfigRoot.mSettings without checks. If
			// either is null the exception ends the method and no email opens.
			if (TextUtils.isEmpty(emailAddress)) {
				emailAddress = mAppConfigRoot.mSettings.mSupportEmail;
				if (TextUtils.isEmpty(emailAddress)) {
					emailAddress = getString(R.string.settings_feedback_emailAddress);
				}
			}
			
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress.trim()});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			
			// Html.fromHtml removes the markup before the device block is appended, so a body of
			// "<b>Hi</b>" becomes "Hi" followed by the App, App version, Dev version and Device
			// type lines.
			String emailText = Html.fromHtml(emailContent).toString() + getFeedbackDeviceInfo();
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
			// The MIME type is the string "plain/text" as written. It is not "text/plain".
			emailIntent.setType("plain/text");
			
			context.startActivity(Intent.createChooser(emailIntent, getTranslatedString(R.string.send_reportUsing)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a fixed block of lines: app name, app version, a fixed build label and manufacturer
	 * with model. The Bluetooth device name line is added when one can be read. The version lookup
	 * and the Bluetooth lookup each fail on their own and leave an empty value.
	 */
	private String getFeedbackDeviceInfo() {
		String bluetoothName = "";
		String appVersionName = "";

		try {
			PackageInfo mPInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionName = mPInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// getDefaultAdapter returns null on devices without Bluetooth. The getName call then
			// throws NullPointerException, the generic catch handles it, and the name line is left
			// out.
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			bluetoothName = bluetoothAdapter.getName();
		} catch (SecurityException e) {
			Log.w(MustacheApplication.class.getSimpleName(), "Failed to get device name, do you have BLUETOOTH permission?");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String feedbackText = "";
		feedbackText += "\nApp: " + getName() + "";
		feedbackText += "\nApp version: " + appVersionName;
		feedbackText += "\nDev version: BuildServer a4a2c50f";
		feedbackText += "\nDevice type: " + Build.MANUFACTURER + " " + Build.MODEL;
		
		// The device name line is only added when the Bluetooth name was read and is not empty.
		if (!TextUtils.isEmpty(bluetoothName)) {
			feedbackText += "\nDevice name: " + bluetoothName;
		}
		
		return feedbackText;
	}
	
	/**
	 * Shares the store link made from the urls_googlePlayPackage resource followed by this app's
	 * package name, with no subject.
	 */
	public void share(Activity activity) {
		try {
			String url = getString(R.string.urls_googlePlayPackage) + getApplicationInfo().packageName;
			share(activity, url, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With a subject, the text becomes the subject, a space, then the link, so "Read" and link L
	 * give "Read L", and the subject extra is set too. Without one, only the link is sent.
	 */
	public void share(Activity activity, String link, String subject) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			if (!TextUtils.isEmpty(subject)) {
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, subject+" "+link);
			} else {
				intent.putExtra(android.content.Intent.EXTRA_TEXT, link);
			}
			activity.startActivity(Intent.createChooser(intent, getTranslatedString(R.string.chooser_shareVia) + getString(R.string.ellipsis)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	
	/**
	 * Flips the stored mode, saves it, then tells every registered listener.
	 */
	@SuppressLint("ApplySharedPref")
	public void switchNightMode() {
		try {
			mIsNightMode = !mIsNightMode;
			SharedPreferences prefs = getSharedPreferences("userPreferences", MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("isNightMode", mIsNightMode);
			// commit() writes synchronously, so the new value is saved before any listener reacts.
			prefsEditor.commit();

			// Listeners run on the calling thread, one after another, in queue order. An exception
			// from one stops the rest.
			if(mNightModeListeners.size()>0) {
				for(Listener_NightMode listener : mNightModeListeners) {
					listener.nightModeChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the ratings list fragment with the ratings_title resource as its title.
	 */
	public void loadRatings(Activity activity) {
		try {
			String fragmentTitle = activity.getResources().getString(R.string.ratings_title);
			Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			intent.putExtra("loadThisFragment", Fragment_Ratings.class.getName());
			intent.putExtra("fragmentTitle", fragmentTitle);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The chosen rating goes into mSelectedRating, not into the Intent, so it has to be set before
	 * the activity starts.
	 */
	public void loadRating(Activity activity, AppConfig_Rating rating) {
		try {
			mSelectedRating = rating;
			String fragmentTitle = activity.getResources().getString(R.string.rating_title);
			Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			intent.putExtra("loadThisFragment", Fragment_Rating.class.getName());
			intent.putExtra("fragmentTitle", fragmentTitle);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a publication's default edition. When no edition is known locally, a non-cancelable
	 * progress dialog is shown, a one-shot editions listener is put on ReaderManager, and the
	 * editions list is downloaded. The first edition in the result is then opened. An empty GUID
	 * does nothing.
	 */
	public void loadPublication(final Activity activity, String publicationGuid) {
		try {
			if (!TextUtils.isEmpty(publicationGuid)) {
				// getDefaultEdition returns null when there are no downloaded editions for this
				// publication, which triggers the download path.
				EditionStub editionStub = ReaderManager.getDefaultEdition(publicationGuid);
				//We don't have any downloaded editions for this publication
				if (editionStub == null) {
					final ProgressDialog progressDialog = getProgressDialog(activity);
					// ReaderManager holds one static listener. Each callback clears it before
					// doing anything else, so the listener handles only this download.
					ReaderManager.mEditionsDownloadlistener = new EditionsDownloadListener() {
						@Override
						public void editionsDownloaded(ArrayList<EditionStub> editionList) {
							try {
								ReaderManager.mEditionsDownloadlistener = null;
								progressDialog.dismiss();

								if (editionList != null && editionList.size() > 0) {
									// The first edition of the downloaded list is opened through
									// loadEdition, so it still passes the connection and access
									// checks.
									loadEdition(activity, editionList.get(0));
								} else {
									Toast.makeText(activity, getTranslatedString(R.string.toast_noEditionsAvailable), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void editionsFailed() {
							try {
								ReaderManager.mEditionsDownloadlistener = null;
								progressDialog.dismiss();
								Toast.makeText(activity, getTranslatedString(R.string.error_offline), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};

					// The dialog is shown before the download starts, so even an immediate
					// callback has a dialog to dismiss.
					progressDialog.show();
					ReaderManager.downloadEditions(publicationGuid);
				} else {
					//Fine to load reader
					loadEdition(activity, editionStub);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shorthand with no listener and pageToShow 0. Unless single-PDF editions are on, that reaches
	 * the reader as page -1.
	 */
	public void loadEdition(Activity activity, EditionStub edition) {
		loadEdition(activity, edition, null, 0);
	}

	/** @see MustacheApplication#loadEdition(Activity, EditionStub, Listener_SearchLoginComplete, int, boolean)
	 * 	isFromSearch will be false.
	 */
	public void loadEdition(Activity activity, EditionStub edition, Listener_SearchLoginComplete listener, int pageToShow) {
		loadEdition(activity, edition, listener, pageToShow, false);
	}

	/**
	 * @param isFromSearch passed to the reader as "isfromsearch"
	 */
	public void loadEdition(final Activity activity, final EditionStub edition, final Listener_SearchLoginComplete listener, final int pageToShow, final boolean isFromSearch) {
		// Opens an edition after checking access. Offline editions that are not downloaded get a
		// toast. VERIFIED or downloaded editions open, or complete the listener. NOT_LOGGED_IN
		// shows login, product verification or purchase, and saves a retry. Any other status, such
		// as ACCESS_EXPIRED, verifies the login for the edition's publication and tries again
		// after 2 seconds.
		try {
			//Make sure we have a connection
			if (!NetworkUtils.isConnected(this) && !ReaderManager.isDownloadedEdition(edition.mEditionGuid)) {
				Toast.makeText(activity, getTranslatedString(R.string.reader_notAvailableOffline), Toast.LENGTH_SHORT).show();
			} else {
				//Check if we're allowed access to the reader
				SubscriptionsHelper.LOGIN_STATUS loginStatus = requiresPurchase(edition);
				// A downloaded edition opens even when requiresPurchase says no, so earlier
				// downloads stay readable after access ends.
				if(loginStatus == SubscriptionsHelper.LOGIN_STATUS.VERIFIED || ReaderManager.isDownloadedEdition(edition.mEditionGuid)) {
					mIsShowingLogin = false;
					if(listener == null) {
						Intent intent = new Intent(activity, Activity_Mixed_Reader.class);
						// With pageToShow 5, the reader receives 4 when single-PDF editions are
						// off and 5 when they are on.
						intent.putExtra("edition", (Parcelable) edition);
						// Subtract one from the page number unless the reader uses a single PDF edition
						intent.putExtra("editionPage", pageToShow - (!mReaderUsesSinglePdfEdition ? 1:0));
						intent.putExtra("isfromsearch", isFromSearch);
						activity.startActivity(intent);
					} else {
						// With a listener, nothing opens here. The listener's complete() is the
						// only signal that access was granted.
						listener.complete();
					}
				}
				else if(loginStatus == SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN) {
					// Stores a retry in mAfterLoginRunner for after login. It first runs the
					// data-capture check. When that shows the form, the return happens before the
					// try, so the finally does not run and the runner stays stored for another
					// attempt. Otherwise it completes the listener or calls loadEdition again and
					// then clears itself.
					mAfterLoginRunner = new Runnable() {
						@Override
						public void run() {

							// checkDataCapturePlus has a side effect: when it returns false it has
							// already opened the data-capture form with request code 1061.
							if (!checkDataCapturePlus(activity)) {
								return;
							}

							try {
								//User is logged in now, try again to load the edition
								if(listener != null) {
									listener.complete();
								} else {
									loadEdition(activity, edition, listener, pageToShow, isFromSearch);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								mAfterLoginRunner = null;
							}
						}
					};
					// The locked path tries to unlock the edition with a product purchase before
					// falling back to the login screen. Unlocked publications go to the exemption
					// check instead.
					if (readerRequiresLogin(edition)) {
						// Product verification is only tried when payments are on and the payments
						// helper has an unlock products object. Otherwise the login screen opens
						// directly.
						if (mUsesPayments && mPaymentsHelper.mProductsUnlock != null) {
							// An edition with no matching SKU has nothing to verify and goes
							// straight to login.
							String productSku = mPaymentsHelper.getProductSku(edition.mEditionGuid);

							if (!TextUtils.isEmpty(productSku)) {
								ArrayList<String> skus = new ArrayList<>();
								skus.add(productSku);
								final ProgressDialog progressDialog = getProgressDialog(activity);
								progressDialog.show();
								// Both verification outcomes wait 2000 ms on the UI handler before
								// dismissing the progress dialog and deciding what to do next.
								mConfigHelper.mProductsHelper.verifyProducts(skus, new Listener_ProductsDone() {
									@Override
									public void ready() {
										try {

											mUiHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													try {
														progressDialog.dismiss();

														// hasUpdated is cleared before the retry so that the
														// retried loadEdition does not read the same update
														// again and loop. Without an update, the login
														// screen follows.
														if (mPaymentsHelper.mProductsUnlock.hasUpdated) {
															mPaymentsHelper.mProductsUnlock.hasUpdated = false;
															loadEdition(activity, edition, listener, pageToShow, isFromSearch);
														} else {
															showLogin(activity, edition, 1008);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}, 2000);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void failed() {
										try {

											mUiHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													try {

														progressDialog.dismiss();
														// A failed product check also falls back to the
														// login screen, with the same request code as the
														// other edition paths.
														showLogin(activity, edition, 1008);

													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}, 2000);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

							} else {
								showLogin(activity, edition, 1008);
							}
						} else {
							showLogin(activity, edition, 1008);
						}
					} else if (!checkExemptPub(edition)) {
						// checkExemptPub returned false, so this edition is opened as if it were
						// verified and the login guard is cleared.
						mIsShowingLogin = false;
						if(listener == null) {
							Intent intent = new Intent(activity, Activity_Mixed_Reader.class);
							intent.putExtra("edition", (Parcelable) edition);
							// Subtract one from the page number unless the reader uses a single PDF edition
							intent.putExtra("editionPage", pageToShow - (!mReaderUsesSinglePdfEdition ? 1:0));
							intent.putExtra("isfromsearch", isFromSearch);
							activity.startActivity(intent);
						} else {
							listener.complete();
						}
					} else {
						// A publication in the locked subscription set goes to the purchase
						// screen, titled with the drawer_subscriptions string.
						showSubscriptionsPurchase(activity, edition, getString(R.string.drawer_subscriptions), 1008);
					}
				} else {
					//Verify the login for this user
					final ProgressDialog progressDialog = getProgressDialog(activity);
					// On success, loadEdition runs again after 2000 ms so requiresPurchase can see
					// the refreshed state. On failure, FAILED_RELOG_REQUIRED opens the login
					// screen. Other failures show a dialog with a translated custom message when
					// FAILED_CUSTOM carries one, and a generic login-failed text otherwise.
					Listener_SubscriptionLogin loginListener = new Listener_SubscriptionLogin() {
						@Override
						public void successful() {
							try {
								// postDelayed needs mUiHandler, which is set by init, so this path
								// depends on init having run.
								mUiHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											progressDialog.dismiss();
											loadEdition(activity, edition, listener, pageToShow, isFromSearch);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 2000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void failed(final SubscriptionService.LOGIN_FAILURE failure, final String errorMessage) {
							try {
								mUiHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											mIsShowingLogin = false;
											progressDialog.dismiss();

											if(failure == SubscriptionService.LOGIN_FAILURE.FAILED_RELOG_REQUIRED) {
												showLogin(activity, edition, 1008);
											} else {
												AlertDialog.Builder builder = new AlertDialog.Builder(activity);
												// A custom message is used as a translation key, so
												// a server text with no translation falls through to
												// whatever getTranslation returns for an unknown
												// key.
												builder.setMessage(((failure == SubscriptionService.LOGIN_FAILURE.FAILED_CUSTOM && !TextUtils.isEmpty(errorMessage)) ? getTranslatedString(errorMessage):getTranslatedString(R.string.login_failed)));
												builder.setPositiveButton(getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														try {
															dialog.dismiss();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
												builder.show();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 2000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					// The dialog is shown before verifyLogin, so a synchronous callback can still
					// dismiss it.
					progressDialog.show();
					// Verification is limited to the edition's publication GUID. downloadEdition
					// calls the overload without one.
					mSubscriptionsHelper.verifyLogin(loginListener, edition.mPubGuid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a non-cancelable, indeterminate dialog with the translated loading text and an
	 * ellipsis, but does not show it. It returns null on failure, and callers that then call
	 * show() end in their own catch.
	 */
	public ProgressDialog getProgressDialog(Activity activity) {
		ProgressDialog progressDialog = null;
		try {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return progressDialog;
	}
	
	/**
	 * Decides edition access in order: no subscription config, then exemption from payment locks,
	 * then expired access, then app-only access, then edition or publication access. The first
	 * three checks that pass return VERIFIED or ACCESS_EXPIRED. Anything else, including an
	 * exception, returns NOT_LOGGED_IN.
	 */
	public SubscriptionsHelper.LOGIN_STATUS requiresPurchase(EditionStub edition) {
		try {

			// With no subscriptions section in the config, every edition is open and none of the
			// later helper calls are made.
			if(mAppConfigRoot.mSubscriptions == null) {
				return SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
			}

			//Publications outside the specific payment locks don't need a purchase
			if(publicationIsExemptFromSpecificPaymentLocks(edition)) {
				// Uses the payment-lock exemption. With locks present, a publication outside them
				// needs no purchase here.
				return SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
			}

			//As someone that is currently logged in, are we no longer allowed access?
			if(mSubscriptionsHelper.hasAccessExpired()) {
				// Checked before any access grant, so a logged-in user whose access ran out gets
				// ACCESS_EXPIRED. loadEdition then verifies their login again.
				return SubscriptionsHelper.LOGIN_STATUS.ACCESS_EXPIRED;
			}
			
			// Despite the variable name, this holds the result of canAccessReader and is used as
			// the reader-access flag in the checks below.
			boolean readerAccessNeedsVerifying = mSubscriptionsHelper.canAccessReader();
			
			//If we're allowed app access, but not reader access, don't care about anything else, we can view the edition
			if(mSubscriptionsHelper.canAccessApp() && !readerAccessNeedsVerifying) {
				// App access is enough only when reader access is false. When both are true, the
				// edition and publication checks below still decide.
				return SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
			}
			
			// Both results are computed first. Access to the specific edition or to its whole
			// publication gives VERIFIED in either branch below.
			boolean canAccessEdition = mSubscriptionsHelper.canAccessEdition(edition.mEditionGuid);
			boolean canAccessPublication = mSubscriptionsHelper.canAccessPublication(edition.mPubGuid);
			
			if(readerAccessNeedsVerifying) {
				if((canAccessEdition || canAccessPublication)) {
					return SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
				}	
			} else {
				if(canAccessEdition || canAccessPublication) {
					return SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached when no check granted access or an exception was thrown, so a failure is treated
		// as not logged in.
		return SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN;
	}
	
	/**
	 * Only the "webview" weather type does anything here. The config's meta value is used as the
	 * page URL, and the redirect prompt is turned off. A null mType throws and nothing opens.
	 */
	public void loadWeather(Activity activity) {
		try {
			AppConfig_Weather weather = mAppConfigRoot.mWeather;
			//If our weather object is valid
			if (weather != null) {
				// The type is compared without case, so "WebView" matches too.
				if (weather.mType.equalsIgnoreCase("webview")) {
					//Track
					if (mUsesTracking) {
						mTrackingHelper.trackViewWeather(activity);
					}
					
					Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
					intent.putExtra("loadThisFragment", Fragment_WebView.class.getName());
					intent.putExtra("fragmentTitle", getString(R.string.translations_weather));
					intent.putExtra("url", weather.mMeta);
					intent.putExtra("disableRedirectPrompt", true);
					activity.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses a login fragment from the payment, subscription and service flags, adds dialog or
	 * toolbar extras for the device, and starts it for a result. mIsShowingLogin stops a second
	 * screen from opening while one is shown.
	 */
	public void showLogin(final Activity activity, final EditionStub singleEdition, final int requestCode) {
		try {
			// Calls made while a login screen is already showing are dropped, so they neither
			// start a screen nor report anything.
			if(!mIsShowingLogin) {
				mIsShowingLogin = true;
				
				Intent loginViewIntent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);

				// The payments helper is dereferenced without a check, so a null helper throws
				// here and resets the guard in the catch.
				boolean hasPaymentsProducts = (mPaymentsHelper.mProductsUnlock != null);
				boolean hasSubscribePlans = (mAppConfigRoot != null && mAppConfigRoot.mSubscriptions != null && !TextUtils.isEmpty(mAppConfigRoot.mSubscriptions.mPurchaseURL));

				// Payments and subscriptions both on, with unlock products or a purchase URL,
				// leads to the combined fragments. Payments with products alone leads to the
				// no-login fragment. Anything else leads to a login fragment for the configured
				// service.
				if(mUsesPayments && mUsesSubscriptions && (hasPaymentsProducts || hasSubscribePlans)) {
					// hasLogin gives the logged-in service key. The check below looks for the
					// "Payments" key, unless the config says payment logins should be ignored.
					String loggedInService = mSubscriptionsHelper.hasLogin();
					// The subscriptions section is read again with a null check, although
					// hasSubscribePlans above already required it.
					boolean ignorePayments = mAppConfigRoot.mSubscriptions != null ? mAppConfigRoot.mSubscriptions.mIgnorePaymentLogin:false;
					//Do we have payments options with a logged in user?
					if(loggedInService == "Payments" && !ignorePayments) {
						//Display subscription manger
						loginViewIntent.putExtra("loadThisFragment", Fragment_SubscriptionLogin_AlreadySubscribed.class.getName());
					} else {
						//We're not logged in or have non-payment subs login with a payments account to control
						if(mUsesSollaRioCustom) {
							// The SollaRio custom service has its own combined fragment and takes
							// priority over the unified payments layout.
							loginViewIntent.putExtra("loadThisFragment", Fragment_SubscriptionLogin_SollaRioCustom_WithSubs.class.getName());
						} else {
							// The purchases layout needs unlock products and the unified payments
							// flag. Otherwise the subscribe-plans layout is used.
							if (hasPaymentsProducts && mUsesUnifiedPaymentsLayout) {
								loginViewIntent.putExtra("loadThisFragment", Fragment_SubscriptionLogin_WithPurchases.class.getName());
							} else{
								loginViewIntent.putExtra("loadThisFragment", Fragment_SubscriptionsLogin_WithSubscribe.class.getName());
							}
						}
					}
				} else if (mUsesPayments && hasPaymentsProducts) {
					// Products without subscriptions lead to a purchase screen that does not ask
					// for a login.
					loginViewIntent.putExtra("loadThisFragment", Fragment_Subscription_NoLogin.class.getName());
				} else {
					// For login without payments, SollaRio custom wins first, then a web login
					// service, then an Oauth service, then the plain subscription login fragment.
					if (mUsesSollaRioCustom) {
						loginViewIntent.putExtra("loadThisFragment", Fragment_SubScriptionLogin_SollaRioCustom.class.getName());
					} else if (mUsesWebLogin) {
						//Look for a web login service
						Class fragment = null;
						String loginUrl = null;
						// The first service key that matches "PianoSDK" or "MG2", compared without
						// case, wins, in the map's iteration order.
						for (String key : mSubscriptionsHelper.mServices.keySet()) {
							if (key.equalsIgnoreCase("PianoSDK")) {
								fragment = Fragment_WebViewLogin_PianoSdk.class;
								// The publication GUID comes from singleEdition. A null edition
								// throws, the catch resets mIsShowingLogin, and no screen opens.
								loginUrl = getString(R.string.urls_subscriptions_piano_gateway_endpoint).replace("{{{PUBGUID}}}", singleEdition.mPubGuid);
								break;
							} else if (key.equalsIgnoreCase("MG2")) {
								fragment = Fragment_WebViewLogin_MG2.class;
								//Build the login url
								loginUrl = getString(R.string.urls_mg2_root_url) + getString(R.string.urls_mg2_endpoint_login_access);
								// Only the MG2 login removes the action bar. The tablet branch
								// below removes it for every fragment.
								loginViewIntent.putExtra("removeActionBar", true);
								break;
							}
						}
						
						//If we've got a valid login fragment
						if (fragment != null) {
							//Update the activity fragment
							loginViewIntent.putExtra("loadThisFragment", fragment.getName());
							loginViewIntent.putExtra("disableRedirectPrompt", true);
							loginViewIntent.putExtra("url", loginUrl);
						} else {
							// If no web login service is found, nothing sets "loadThisFragment",
							// but the Intent is still started.
							Log.e("ExampleNews", "Web login enabled, but no fragment has been selected to display it.");
						}
					} else {
						//Check if we have Oauth for a subscription service
						if (mSubscriptionsHelper.mServices.containsKey("Oauth")) {
							// A service registered under exactly the key "Oauth" switches the
							// fragment to the Piano Oauth one.
							loginViewIntent.putExtra("loadThisFragment", Fragment_Oauth_Piano.class.getName());
						} else {
							loginViewIntent.putExtra("loadThisFragment", Fragment_SubscriptionLogin.class.getName());
						}
					}
				}

				// The transparent toolbar extras are added whenever the legacy layout is off, even
				// if the transparent toolbar flag itself is false.
				if (mSubscriptionsUseTransparentToolbar || !mSubscriptionsUsesLegacyLayout) {
					loginViewIntent.putExtra("alteredActionBar", true);
					loginViewIntent.putExtra("transparentToolbar", true);
				}

				// Tablets show login as a fixed-size dialog without an action bar. Phones get a
				// title instead.
				if (!isPhone) {
					loginViewIntent.putExtra("isDialog", true);
					loginViewIntent.putExtra("removeActionBar", true);
					loginViewIntent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
					loginViewIntent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));
				} else {
					if(mSubscriptionsUsesLegacyLayout) {
						// With the legacy layout, the phone title reads logout when any service is
						// logged in and login otherwise. Without it, the title is empty.
						if(mSubscriptionsHelper.hasLogin() != "noLogin") {
							loginViewIntent.putExtra("fragmentTitle", getString(R.string.subscriptions_logout));
						} else {
							loginViewIntent.putExtra("fragmentTitle", getString(R.string.translations_login));
						}
					} else {
						loginViewIntent.putExtra("fragmentTitle", "");
					}
				}
				
				// The edition is passed along only when one was given, so general login entries
				// such as showSubscriptions send none.
				if (singleEdition != null) {
					loginViewIntent.putExtra("singleedition", (Parcelable) singleEdition);
				}
				
				// The request code is sent both as an extra and as the result code, so the
				// fragment can read it without the activity result.
				loginViewIntent.putExtra("requestCode", requestCode);
				activity.startActivityForResult(loginViewIntent, requestCode);
			}
		} catch (Exception e) {
			// Resets the guard so a failed launch does not block every later login attempt.
			mIsShowingLogin = false;
			e.printStackTrace();
		}
	}

	/**
	 * Opens the subscription purchase fragment. On tablets it is a fixed-size dialog. The legacy
	 * layout removes the action bar on tablets and uses the given title on phones. Otherwise a
	 * translated purchase title and transparent toolbar are used. The edition is added only when
	 * given.
	 */
	public void showSubscriptionsPurchase(Activity activity, EditionStub edition, String title, int requestCode) {
		try {
			Intent purchaseIntent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			purchaseIntent.putExtra("loadThisFragment", Fragment_SubscriptionPurchase.class.getName());
			
			// title is used only on phones with the legacy layout. Every other case uses the
			// translated purchase string or no title.
			if (!isPhone) {
				purchaseIntent.putExtra("isDialog", true);
				if(mSubscriptionsUsesLegacyLayout) {
					purchaseIntent.putExtra("removeActionBar", true);
				} else {
					purchaseIntent.putExtra("fragmentTitle", getTranslatedString(R.string.subscriptions_purchases_purchase));
					purchaseIntent.putExtra("transparentToolbar", true);
				}
				purchaseIntent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
				purchaseIntent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));
			} else if(mSubscriptionsUsesLegacyLayout) {
                purchaseIntent.putExtra("fragmentTitle", title);
            } else {
                purchaseIntent.putExtra("fragmentTitle", getTranslatedString(R.string.subscriptions_purchases_purchase));
                purchaseIntent.putExtra("transparentToolbar", true);
            }
			// The edition extra uses the same "singleedition" key as showLogin.
			if (edition != null) {
				purchaseIntent.putExtra("singleedition", (Parcelable) edition);
			}

			activity.startActivityForResult(purchaseIntent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both short overloads end in the three-argument version with null for the missing values.
	 */
	@Override
	public void showSettings(Activity activity) {
		try {
			showSettings(activity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSettings(Activity activity, AppConfig_MenuTabContent metaObj) {
		try {
			showSettings(activity, metaObj, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The menu content and selected setting are added only when not null. Both have to be
	 * Parcelable or Serializable for putExtra to accept them.
	 */
	public void showSettings(Activity activity, AppConfig_MenuTabContent metaObj, AppConfig_MenuItem selectedSetting) {
		try {
			Intent settingsIntent = new Intent(activity, Activity_Mixed_Settings.class);
			if(metaObj != null) {
				settingsIntent.putExtra("metaObj", metaObj);
			}
			if(selectedSetting != null) {
				settingsIntent.putExtra("selectedSetting", selectedSetting);
			}

			settingsIntent.putExtra("fragmentTitle", getString(R.string.settings_title));
			activity.startActivity(settingsIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts from a plain Context, which may be the application instead of an activity.
	 */
	public void showArticleSearch(Context context) {
		try {
			Intent intent = new Intent(context, Activity_Search_Articles.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showFavourites(Activity activity) {
		try {
			Intent intent = new Intent(activity, Activity_Mixed_Bookmarked.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The URL and title are passed through unchanged to the RSS list fragment.
	 */
	public void showRssFeed(Activity activity, String title, String url) {
		try {
			Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			intent.putExtra("loadThisFragment", Fragment_RssList.class.getName());
			intent.putExtra("fragmentTitle", title);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses the phone or tablet Vulcan supplements container from the device type and titles it
	 * with the translated supplements string.
	 */
	public void showSupplementsVulcan(Activity activity, boolean showZoneDialog) {
		try {
			Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			if (isPhone) {
				intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Vulcan_Phone.class.getName());
			} else {
				intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Vulcan_Tablet.class.getName());
			}
			intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_supplements));
			
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showSupplements(Activity activity, EditionStub edition, String pageNumber) {
		showSupplements(activity, false, edition, pageNumber);
	}
	
	/**
	 * Opens the supplements container when the user has reader or app access, and otherwise opens
	 * login with request code 1018. The page number is added only when not empty, and the edition
	 * only when not null.
	 */
	public void showSupplements(Activity activity, boolean showZoneDialog, EditionStub edition, String pageNumber) {
		try {
			//Make sure we've got logged in
			boolean canAccessReader = mSubscriptionsHelper.canAccessReader();
			// Both values are computed before the check, so both helper calls always run.
			boolean canAccessApp = mSubscriptionsHelper.canAccessApp();
			// The login prompt shows only when both reader and app access are missing. Either one
			// is enough to open supplements.
			if (!canAccessReader && !canAccessApp) {
				showLogin(activity, null, 1018);
			} else {
				Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
				if (isPhone) {
					intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Phone.class.getName());
				} else {
					intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Tablet.class.getName());
				}
				
				if (!TextUtils.isEmpty(pageNumber)) {
					intent.putExtra("PAGENUMBER", pageNumber);
				}
				
				if (edition != null) {
					// Despite the "EDITIONGUID" key, the whole edition is passed as a Parcelable,
					// not its GUID.
					intent.putExtra("EDITIONGUID", (Parcelable) edition);
				}
				
				intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_supplements));
				intent.putExtra("showZones", showZoneDialog);
				
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the edition archive for a publication and expects ARCHIVE_RESULT back. The archive
	 * filter selector is shown unless its build flag disables it. Content editions allow a custom
	 * background.
	 */
	public void showArchive(Activity activity, boolean fromMenu, String publicationGuid) {
		try {
			Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			intent.putExtra("loadThisFragment", Fragment_Mixed_EditionArchivePro.class.getName());
			intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_archive));

			if (mIsContentEdition) {
				intent.putExtra("allowCustomBackground", true);
			}

			// Read from resources on each call, not cached in a field like the other flags.
			if(!getResources().getBoolean(R.bool.buildFlag_disableReaderArchiveFilter)) {
				intent.putExtra("showSelector", true);
			}

			intent.putExtra("fromMenu", fromMenu);
			intent.putExtra("PUBLICATIONGUID", publicationGuid);
			activity.startActivityForResult(intent, ReaderConsts.ReaderRelated.ARCHIVE_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showBookmarks(Activity activity, String publicationGuid) {
		showBookmarks(activity, publicationGuid, false);
	}
	
	/**
	 * Opens the reader bookmarks list and expects BOOKMARK_RESULT. The default edition's GUID is
	 * added only when the publication has one. The "fromMenu" extra is added only when it is true.
	 */
	public void showBookmarks(Activity activity, String publicationGuid, boolean fromMenu) {
		try {
			Intent intent = new Intent(activity, Activity_Mixed_ReaderBookmarked.class);
			intent.putExtra("PUBLICATIONGUID", publicationGuid);
			EditionStub edition = ReaderManager.getDefaultEdition(publicationGuid);
			if(edition != null) {
				intent.putExtra("eGuid", edition.mEditionGuid);
			}
			if (fromMenu) {
				intent.putExtra("fromMenu", fromMenu);
			}
			activity.startActivityForResult(intent, ReaderConsts.ReaderRelated.BOOKMARK_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showReaderSearch(Activity activity, String publicationGuid) {
		showReaderSearch(activity, publicationGuid, false);
	}
	
	/**
	 * Opens reader search on the publication's default edition with an empty query and rotation
	 * allowed, and expects SEARCH_RESULT.
	 */
	public void showReaderSearch(Activity activity, String publicationGuid, boolean fromMenu) {
		try {
			Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			intent.putExtra("loadThisFragment", Fragment_Mixed_SearchContainerPro.class.getName());
			intent.putExtra("fragmentTitle", getTranslatedString(R.string.str_search));
			intent.putExtra("allowRotation", true);

			if (mIsContentEdition) {
				intent.putExtra("allowCustomBackground", true);
			}

			// Unlike showBookmarks, there is no null check here. A publication with no default
			// edition throws, and search does not open.
			EditionStub edition = ReaderManager.getDefaultEdition(publicationGuid);
			intent.putExtra("eGuid", edition.mEditionGuid);
			intent.putExtra("query", "");
			if (fromMenu) {
				intent.putExtra("fromMenu", true);
			}
			activity.startActivityForResult(intent, ReaderConsts.ReaderRelated.SEARCH_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does something only when the activity is MixedMainActivity. Other activities are left alone.
	 */
	public void showNewContentPopup(Activity activity){

		try {
			if (activity instanceof MixedMainActivity) {
				((MixedMainActivity)activity).mNewContent.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void hideNewContentPopup(Activity activity){
		try {
			if (activity instanceof MixedMainActivity) {
				((MixedMainActivity)activity).mNewContent.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the general login screen with request code 1011 and no edition.
	 */
	@Override
	public void showSubscriptions(Activity activity) {
		try {
			showLogin(activity, null, 1011);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The article goes into a nested Bundle as Serializable under the same key as the outer extra,
	 * so the gallery has to read the Bundle first.
	 */
	public void showImageGallery(Activity activity, Article article) {
		try {
			Intent galleryIntent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			galleryIntent.putExtra("loadThisFragment", Fragment_ImageGallery.class.getName());
			galleryIntent.putExtra("fragmentTitle", getString(R.string.gallery_title));
			galleryIntent.putExtra("removeActionBar", true);
            Bundle galleryArticleBundle = new Bundle();
            galleryArticleBundle.putSerializable("galleryArticleObj", article);
			galleryIntent.putExtra("galleryArticleObj", galleryArticleBundle);
			activity.startActivity(galleryIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showImageEdit(Activity activity, Image image) {
		try {
			Intent galleryIntent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			galleryIntent.putExtra("loadThisFragment", Fragment_ImageEdit.class.getName());
			galleryIntent.putExtra("fragmentTitle", getString(R.string.Edit));
			galleryIntent.putExtra("removeActionBar", true);
			// Despite the key name "imageEditUrl", the whole Image object is passed, so the
			// fragment reads an object and not a URL.
			galleryIntent.putExtra("imageEditUrl",image);
			activity.startActivity(galleryIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens Fragment_ViewPager with the items, the start position and the fragment class name each
	 * adapter page should use.
	 */
	public void showViewPager(Activity activity, String fragmentTitle, String adapterFragment, ArrayList<? extends Parcelable> data, int startingPosition) {
		try {
			Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
			intent.putExtra("loadThisFragment", Fragment_ViewPager.class.getName());
			intent.putExtra("fragmentTitle", fragmentTitle);
			intent.putExtra(Fragment_ViewPager.ARGS_DATA, data);
			intent.putExtra(Fragment_ViewPager.ARGS_STARTING_POSITION, startingPosition);
			intent.putExtra(Fragment_ViewPager.ARGS_ADAPTER_FRAGMENT, adapterFragment);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens an installed app by package name, or its store page when it is not installed. An empty
	 * name does nothing.
	 */
	public void showApplication(Activity activity, String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			try {
				// getLaunchIntentForPackage returns null when the app is missing or has no
				// launcher activity, and that is what leads to the market URI.
				Intent openIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		        if (openIntent == null) {
		        	openIntent = new Intent(Intent.ACTION_VIEW);
		        	openIntent.setData(Uri.parse("market://details?id="+packageName));
		        }
		        // NEW_TASK makes the other app start in its own task instead of this app's.
		        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        activity.startActivity(openIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets up tracking off the main thread, in the same way as initApplication. A call on the main
	 * thread queues itself on the reader pool. The listener's ready() may therefore run on the
	 * pool thread, or later from the tracking helper.
	 */
	public void checkTrackingSetup(final Listener_TrackingSystem listener) {
		try {
			if(Looper.myLooper() == Looper.getMainLooper()) {
				ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							checkTrackingSetup(listener);
							ReaderThreadPoolManager.getInstance().removeRunnable(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// Derived from every provider flag. ready() is called here directly when no
				// provider is enabled or the analytics config is missing; otherwise the listener
				// goes to MixedTrackingHelper along with the analytics config.
				this.mUsesTracking = mUsesComScore || mUsesGAnalytics || mUsesSpring || mUsesTealium || mUsesFacebook || mUsesNetMetrix || mUsesCXense || mUsesATInternet || mUsesFirebase || mUsesSegment;
				if (mUsesTracking) {
					if (mAppConfigRoot != null && mAppConfigRoot.mAnalytics != null) {
						mTrackingHandler = new MixedTrackingHelper(getInstance(), mAppConfigRoot.mAnalytics, listener);
						mTrackingHelper = (MixedTrackingHelper) mTrackingHandler;
					} else {
						// If tracking is enabled but no analytics config exists, ready() runs and
						// mTrackingHelper stays null even though mUsesTracking is true.
						listener.ready();
					}
				} else {
					listener.ready();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives the CXense user ID as a query fragment, so a stored ID "abc" returns "&userId=abc". It
	 * returns an empty string when CXense is off or no ID is stored.
	 */
	@Override
	public String getUserId_2() {
		String u2 = "";
		try {
			if (mUsesCXense) {
				SharedPreferences prefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
				// contains() is checked first so a missing key returns an empty string instead of
				// a bare "&userId=".
				if (prefs.contains("cxense_myuserid"+"")) {
					String myAppKey = prefs.getString("cxense_myuserid"+"", "");
					u2 = "&userId=" + myAppKey;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return u2;
	}
	
	/**
	 * Picks the default publication: the first publication of the selected zone when zones exist,
	 * otherwise the first reader publication, otherwise the parent's choice.
	 */
	@Override
	public AppConfig_Publication getDefaultInfinityPublication() {
		try {
			if (mAppConfigRoot != null && mAppConfigRoot.mReader != null) {
				//First check to see if we have zones
				if (mAppConfigRoot.mReader.mZones != null && mAppConfigRoot.mReader.mZones.size() > 0) {
					// With zones configured but none selected, the method goes on to the plain
					// publications list.
					AppConfig_Zone zone = mZoneHelper.getSelectedZone();
					if (zone != null) {
						// A selected zone with no publications throws here. The catch then skips
						// the publications list and goes straight to the parent's default.
						return zone.mAllPublcations.get(0);
					}
				}
				
				//Now we check the publications
				if (mAppConfigRoot.mReader.mPublications != null && mAppConfigRoot.mReader.mPublications.size() > 0) {
					return mAppConfigRoot.mReader.mPublications.get(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//If all else fails, return the parent
		return super.getDefaultInfinityPublication();
	}

	/**
	 * Opens the saved editions list as if from the menu and expects SAVED_RESULT.
	 */
	@Override
	public void showDownloads(Activity activity) {
		try {

			Intent intent = new Intent(activity, Activity_Mixed_ReaderSavedEditionsPro.class);
			intent.putExtra("fromMenu", true);
			activity.startActivityForResult(intent, ReaderConsts.ReaderRelated.SAVED_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tracks the view first, so tracking runs even when no data capture form is configured and
	 * nothing opens.
	 */
	public void showDataCaptureForm(Activity activity, int requestCode) {
		try {

			//Tracking
			if (mUsesTracking) {
				mTrackingHelper.trackViewDataCaptureForm(activity);
			}

			if (mAppConfigRoot != null && mAppConfigRoot.mDataCaptureForm != null) {
				// The Intent is built from the application context but started through the
				// activity, so the result comes back to that activity.
				Intent intent = new Intent(this, Activity_Mixed_FragmentHolderPro.class);
				intent.putExtra("loadThisFragment", Fragment_DataCaptureForm.class.getName());

				if (!isPhone) {
					intent.putExtra("isDialog", true);
					intent.putExtra("removeActionBar", true);
					intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
					intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));
				} else {
					// On phones, the action bar is removed exactly when the config says the
					// toolbar should not show.
					intent.putExtra("removeActionBar", !mAppConfigRoot.mDataCaptureForm.mShouldShowToolbar);
				}

				activity.startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Gate used by each after-login retry. It returns false and opens the data-capture form with
	 * request code 1061 only when register-after-payment is on, the showDataCapturePlus preference
	 * is not true, and isLoggedIn returns false. In every other case it returns true.
	 */
	public boolean checkDataCapturePlus(Activity activity) {
		if (mRegisterAfterPayment
				&& !getSharedPreferences("userPreferences",MODE_PRIVATE).getBoolean("showDataCapturePlus", false)
				&& !isLoggedIn()) {

			showDataCapturePlus(activity, 1061);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Does nothing when the config has no data capture section. Otherwise it uses the same tablet
	 * dialog and phone toolbar rules as showDataCaptureForm.
	 */
	public void showDataCapturePlus(Activity activity, int requestCode) {

		try {
			if (mAppConfigRoot != null && mAppConfigRoot.mDataCapturePlus != null) {
				Intent intent = new Intent(this, Activity_Mixed_FragmentHolderPro.class);
				intent.putExtra("loadThisFragment", Fragment_DataCapturePlus.class.getName());

				if (!isPhone) {
					intent.putExtra("isDialog", true);
					intent.putExtra("removeActionBar", true);
					intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
					intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));
				} else {
					intent.putExtra("removeActionBar", !mAppConfigRoot.mDataCapturePlus.mShouldShowToolbar);
				}

				activity.startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shorthand with no listener. Any outcome is then only seen as a logout on failure.
	 */
	public void checkLoginStillValid(final AppCompatActivity activity) {
		checkLoginStillValid(activity, null);
	}
	
	/**
	 * Runs only on a resume after the app went to the background, and only when online. If force
	 * refresh is on and more than mForceRefreshInterval hours have passed since launch, the app
	 * restarts. Otherwise the logged-in service signs in again with every known publication, and a
	 * failure logs it out. The listener is told the outcome.
	 */
	public void checkLoginStillValid(final AppCompatActivity activity, final Listener_SubscriptionLogin listener) {
		try {
			if (mMemoryHandler != null) {
				// isBackground is set by MemoryHandler and cleared at the end of this method, so
				// each return from the background triggers one check.
				if (mMemoryHandler.isBackground) {
					if (NetworkUtils.isConnected(this)) {
						// With the default interval of 2, the restart happens once more than
						// 7,200,000 ms have passed since mLaunchTimeStamp.
						if (mEnableForceRefresh && (System.currentTimeMillis() - mLaunchTimeStamp) > (mForceRefreshInterval * 3600000L)) {
							restartApp(activity);
						} else {
							String loggedInService = mSubscriptionsHelper.hasLogin();
							if(loggedInService != "noLogin") {
								// A logged-in key missing from the service map reports
								// FAILED_INVALID to the listener.
								final SubscriptionService service = mSubscriptionsHelper.mServices.get(loggedInService);
								if (service != null) {
									Listener_SubscriptionLogin loginListener = new Listener_SubscriptionLogin() {
										@Override
										public void successful() {
											if (listener != null) {
												listener.successful();
											}
										}
										@Override
										public void failed(SubscriptionService.LOGIN_FAILURE type, final String errorMessage) {
											try {
												// A failed silent login logs the service out before
												// the caller hears about it, so callers see the
												// logged-out state.
												service.logout();
												
												if (listener != null) {
													listener.failed(type, errorMessage);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};
									
									//Log in with all known publications where available
					            	Set<String> pubGuids = getAllPublications();
					            	// getAllPublications can also throw when the reader config is
					            	// missing, which ends the check through the outer catch.
					            	if (pubGuids != null) {
					            		service.login(loginListener, pubGuids.toArray(new String[0]));
					            	} else {
					            		service.login(loginListener);
					            	}
								} else {
									if (listener != null) {
										listener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_INVALID, "");
									}
								}
							} else {
								if (listener != null) {
									listener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_USERNAME, "");
								}
							}
						}
					}
				}
				// Cleared whether or not a check ran, including offline, so the next ordinary
				// resume does not check again.
				mMemoryHandler.isBackground = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tracks the restart when a tracking helper exists, relaunches the app's launcher activity in
	 * a new, cleared task with "isRestart" set, and finishes the calling activity.
	 */
	public void restartApp(Activity activity) {
		try {
			
			if (mTrackingHelper != null) {
				mTrackingHelper.trackAppRestart(activity);
			}
			
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			if (i != null) {
				// CLEAR_TASK only takes effect together with NEW_TASK. The pair is also needed
				// because startActivity is called on the application context.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("isRestart", true);
				startActivity(i);
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the push-suite user preference on and registers for push with no result listener.
	 */
	public void requestContactsPermission(Activity activity) {
		try {
			InfinityPushSuiteSDK.setUserPreference(application, true);
			registerForPush(activity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers only when a push config is loaded and the device is online. Otherwise nothing
	 * happens and the listener is never called.
	 */
	public void registerForPush(Context context, Interfaces.SuccessListener listener) {
		if (mPushSuiteConfig != null && NetworkUtils.isConnected(context)) {
			String udid = DeviceUtils.getUdid(context);
			// A missing device ID is sent as an empty string, not null.
			if (TextUtils.isEmpty(udid)) {
				udid = "";
			}
			
			InfinityPushSuiteSDK.registerDevice(context, "",
					mOperatingSystem,
					mPushSuiteConfig.mKey,
					mPushSuiteConfig.mSecret,
					mPushSuiteConfig.mAppId,
					udid, listener);
		}
	}
	
	/**
	 * Method overload which supplies a placeholder key
	 * @param imageView - the ImageView to apply
	 * @param placeholderConfig - The corresponding key to load the image with
	 */
	public void applyPlaceHolder(ImageView imageView, String placeholderConfig) {
		applyPlaceHolder(imageView, placeholderConfig, null);
	}
	
	/**
	 * Loads and applys a placeholder to an imageview
	 * @param imageView
	 * @param listener
	 */
	public void applyPlaceHolder(ImageView imageView, String placeholderConfig, Listener_ImageLoader listener) {
		try {
			// A key is resolved only when the view, the key, the config and its placeholder
			// section all exist. An unknown key leaves the view unchanged.
			if (imageView != null && !TextUtils.isEmpty(placeholderConfig) && mAppConfigRoot != null && mAppConfigRoot.mPlaceholders != null) {
				HashMap<String, AppConfig_Placeholder> phsList = mAppConfigRoot.mPlaceholders.mImages;
				if (phsList != null && phsList.containsKey(placeholderConfig)) {
					AppConfig_Placeholder ph = phsList.get(placeholderConfig);
					if (ph != null) {
						applyPlaceHolder(imageView, ph, listener);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method overload which doesn't just supply a key but supplies full placeholder config
	 * @param imageView - the ImageView to apply
	 * @param placeholderConfig - The placeholder config to load the image with
	 */
	public void applyPlaceHolder(ImageView imageView, AppConfig_Placeholder placeholderConfig) {
		applyPlaceHolder(imageView, placeholderConfig, null);
	}
	
	/**
	 * Cancels possible existing image loading task, and applies the new placeholder image if any found
	 * @param imageView
	 * @param listener
	 */
	public void applyPlaceHolder(ImageView imageView, AppConfig_Placeholder placeholderConfig, Listener_ImageLoader listener) {
		if (placeholderConfig != null) {
			try {
				mImageHandler.cancelLoading(imageView);
				
				String portraitImage;
				String landscapeImage;
				//If we're portrait mode
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					portraitImage = placeholderConfig.mPortraitImageURL;
					landscapeImage = placeholderConfig.mLandscapeImageURL;
				} else {
					portraitImage = placeholderConfig.mLandscapeImageURL;
					landscapeImage = placeholderConfig.mPortraitImageURL;
				}
				
				if (!TextUtils.isEmpty(portraitImage)) {
					// The view is tagged with its URL so later code can tell which image it is
					// meant to show.
					imageView.setTag(portraitImage);
					if (listener != null) {
						mImageHandler.loadImage(imageView, portraitImage, false, listener, null);
					} else {
						mImageHandler.loadImage(imageView, portraitImage, null);
					}
				}
				
				if (!TextUtils.isEmpty(landscapeImage)) {
					// The other orientation is only requested, not bound to any view.
					mImageHandler.makeImageRequest(landscapeImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true when there is no subscriptions helper, when it has no services, or when an
	 * exception is thrown. With payment logins ignored, only a logged-in service other than
	 * "Payments" counts. Otherwise any login counts.
	 */
	public boolean isLoggedIn() {
		try {
			if (mSubscriptionsHelper == null || mSubscriptionsHelper.mServices.size() <= 0) {
				return true;
			}
			// mAppConfigRoot.mSubscriptions is read without a null check. When it is null the
			// catch returns true.
			if (mAppConfigRoot.mSubscriptions.mIgnorePaymentLogin) {
				ArrayList<String> services = mSubscriptionsHelper.hasLogins();
				
				if (services != null && services.size() > 0) {
					boolean isLoggedIn = false;
					// Any non-"Payments" login sets the result, so ["Payments", "X"] returns true
					// and ["Payments"] returns false.
					for (String service : services) {
						if (!service.equalsIgnoreCase("Payments")) {
							isLoggedIn = true;
						}
					}
					return isLoggedIn;
				}
				return false;
			} else {
				if (mSubscriptionsHelper.hasLogin() != "noLogin") {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Decides whether an edition in a list needs a login or purchase before the caller may go on.
	 * If not, checkResponse.onSuccess runs now. If so, a retry is stored and the login or purchase
	 * screen opens with request code 1008.
	 */
	@Override
	public void checkPaymentsMethod(final Activity activity, final EditionStub edition, final int position, final Listener_PaymentResponse checkResponse) {
		try {
			boolean loginStatus = false;

			// A login is only considered when the reader is unlocked for this edition or reader
			// access is missing. Otherwise loginStatus stays false and the caller goes on.
			if (!readerRequiresLogin(edition) || !mSubscriptionsHelper.canAccessReader()) {
				// When the "Payments" service is a Google service with single purchases, the need
				// for a login is whether the payments helper does not allow access to this
				// edition.
				if (mSubscriptionsHelper.mServices.containsKey("Payments") && mSubscriptionsHelper.mServices.get("Payments") instanceof GoogleService
						&& ((GoogleService) mSubscriptionsHelper.mServices.get("Payments")).hasSinglePurchase) {
					loginStatus = !mPaymentsHelper.isAccessAllowed(edition.mEditionGuid);
				} else {
					loginStatus = readerRequiresLogin(edition);
				}
			}

			if (loginStatus) {
				mAfterLoginRunner = new Runnable() {
					@Override
					public void run() {

						// Like the edition retries, when the form is shown this returns before the
						// try and leaves mAfterLoginRunner set.
						if (!checkDataCapturePlus(activity)) {
							return;
						}

						try {
							//User is logged in now, try again to load the edition
							if (checkResponse != null) {
								checkResponse.onSuccess(edition, position, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mAfterLoginRunner = null;
						}
					}
				};
				// A locked reader opens the login screen. An unlocked one opens the purchase
				// screen instead.
				if (readerRequiresLogin(edition)) {
					showLogin(activity, edition, 1008);
				} else {
					showSubscriptionsPurchase(activity, edition, getString(R.string.drawer_subscriptions), 1008);
				}

			} else {
				if (checkResponse != null) {
					checkResponse.onSuccess(edition, position, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the payments helper when one exists, and the parent's answer when it does not or when
	 * it throws.
	 */
	@Override
	public boolean isAccessAllowed(String productSku, String puid) {
		try {
			if (mPaymentsHelper != null) {
				return mPaymentsHelper.isAccessAllowed(productSku, puid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.isAccessAllowed(productSku, puid);
	}

	@Override
	protected String getPublicKey() {
		return PublicKey.GOOGLE_PUBLIC_KEY;
	}
	
	/**
	 * Clears the "userPreferences" and "prefsFile" stores synchronously. mIsNightMode and other
	 * fields keep their values until the preferences are loaded again.
	 */
	@SuppressLint("ApplySharedPref")
	public void clearAppCache() {
		try {
			SharedPreferences prefs = getSharedPreferences("userPreferences", MODE_PRIVATE);
			prefs.edit().clear().commit();
			prefs = getSharedPreferences("prefsFile", MODE_PRIVATE);
			prefs.edit().clear().commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a push tap's extras, whose keys come from resources. A deep link to an
	 * article-by-key URL downloads and opens that article. Any other link opens in the deep-link
	 * fragment, titled with the push message. A push without a deep link does nothing.
	 */
	public void handlePush(final Activity activity, Bundle pushExtras) {
		if(pushExtras != null) {
			try {
				String pushMessage = pushExtras.getString(getString(R.string.json_message_gcm));
				String deepLink = pushExtras.getString(getString(R.string.json_deepLink_gcm));

				if(!TextUtils.isEmpty(deepLink)) {
					// Chosen by a substring match, so any URL containing "get_article_by_key.aspx"
					// goes to the article downloader.
					if(deepLink.contains("get_article_by_key.aspx")) {
						downloadRelatedArticle(activity, deepLink, null);
					} else {
						Intent linkIntent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
						linkIntent.putExtra("loadThisFragment", Fragment_DeepLink.class.getName());
						linkIntent.putExtra("fragmentTitle", pushMessage);
						linkIntent.putExtra("url", deepLink);
						activity.startActivity(linkIntent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads one article from a URL with the configured date formats. On success it stores the
	 * article in mDeepLinkArticle and opens it in the related-article activity. On failure it
	 * shows the offline toast. The caller's listener is told before the activity starts.
	 */
	protected void downloadRelatedArticle(final Activity activity, String url, final Listener_ArticleDeepLink listener) {
		try {
			Downloader_DeepLinkArticle loader = new Downloader_DeepLinkArticle();
			loader.mFeedUrl = url;
			// Reads the settings section without a null check. When it is missing, nothing is
			// downloaded.
			loader.mFormat = mAppConfigRoot.mSettings.mDateFormat;
			loader.mShortFormat = mAppConfigRoot.mSettings.mDateFormatShort;
			loader.mLongFormat = mAppConfigRoot.mSettings.mLongDateFormat;

			loader.download(this, new Listener_ArticleDeepLink() {
				@Override
				public void downloadComplete(Article item) {
					try {
						mDeepLinkArticle = item;
						Intent intent = new Intent(activity, Activity_Mixed_RelatedArticle.class);
						intent.putExtra("article", mDeepLinkArticle.MongoID);
						// CLEAR_TOP brings an existing related-article activity to the front and
						// removes the activities above it, instead of stacking another copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (item.Protected && mArticlesRequiresLogin) {
							mSubscriptionsHelper.canAccessArticles();
						}
						if (listener != null) {
							listener.downloadComplete(item);
						}

						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void downloadFailed() {
					if (listener != null) {
						listener.downloadFailed();
					}

					// The toast is shown after the caller's listener is told of the failure.
					Toast.makeText(activity, getTranslatedString(R.string.offline_webView_contents), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a two-level map of advert group, then ad ID. When the group exists but has no entry
	 * for the ID, null is returned and the parent is not asked. Only a missing or empty group
	 * falls back to the parent.
	 */
	@Override
	public AppConfig_Advert getAdvertObject(String key, String adId) {
		try {
			if (mAppConfigRoot.mAdvertising != null && mAppConfigRoot.mAdvertising.size() > 0) {
				HashMap<String, AppConfig_Advert> groupedAds = mAppConfigRoot.mAdvertising.get(key);
				if (groupedAds != null && groupedAds.size() > 0) {
					return groupedAds.get(adId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getAdvertObject(key, adId);
	}

	/**
	 * Until init creates mTranslationsHelper, translations come from the parent.
	 */
	@Override
	public String getTranslatedString(String key) {
		try {
			if (mTranslationsHelper != null) {
				return mTranslationsHelper.getTranslation(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getTranslatedString(key);
	}

	/**
	 * The selector opens before the view is tracked. If the zone helper is null, the catch skips
	 * the tracking too.
	 */
	public void showZonesSelector(Activity activity, Listener_Zones listener) {
		try {
			mZoneHelper.showZonesSelector(activity, listener);
			//Track
			if (mUsesTracking) {
				mTrackingHelper.trackViewZonesSelector(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks access before downloading, using the same order as loadEdition with three
	 * differences. Being online is always required, even for downloaded editions. Login
	 * verification covers every publication. The retry after verification runs at once, with no
	 * 2-second delay.
	 */
	@Override
	public void downloadEdition(final Activity activity, final EditionStub edition, final EditionDownloadListener extraListener, final boolean isFromInfinityReaderButton, final boolean fromReaderAutoDownloader) {
		try {

			//Make sure we have a connection
			if (NetworkUtils.isConnected(activity)) {
				//Check if we're allowed access to the reader
				SubscriptionsHelper.LOGIN_STATUS loginStatus = requiresPurchase(edition);
				// Only a VERIFIED status goes to the parent's download. A downloaded edition gets
				// no bypass here.
				if(loginStatus == SubscriptionsHelper.LOGIN_STATUS.VERIFIED) {
					super.downloadEdition(activity, edition, extraListener, isFromInfinityReaderButton, fromReaderAutoDownloader);
				} else if(loginStatus == SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN) {
					mAfterLoginRunner = new Runnable() {
						@Override
						public void run() {

							if (!checkDataCapturePlus(activity)) {
								return;
							}

							try {
								//User is logged in now, try again to load the edition
								downloadEdition(activity, edition, extraListener, isFromInfinityReaderButton, fromReaderAutoDownloader);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								mAfterLoginRunner = null;
							}
						}
					};
					// A locked reader opens login. An unlocked one downloads unless the
					// publication is in the locked subscription set, in which case the purchase
					// screen opens.
					if (readerRequiresLogin(edition)) {
						showLogin(activity, edition, 1008);
					} else {
						if (!checkExemptPub(edition)) {
							super.downloadEdition(activity, edition, extraListener, isFromInfinityReaderButton, fromReaderAutoDownloader);
						} else {
							showSubscriptionsPurchase(activity, edition, getString(R.string.drawer_subscriptions), 1008);
						}
					}
				} else {
					//Verify the login for this user
					final ProgressDialog progressDialog = new ProgressDialog(activity);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));

					// Success dismisses the dialog and runs downloadEdition again at once. Every
					// failure type shows the same generic login-failed dialog.
					Listener_SubscriptionLogin loginListener = new Listener_SubscriptionLogin() {
						@Override
						public void successful() {
							try {
								progressDialog.dismiss();
								downloadEdition(activity, edition, extraListener, isFromInfinityReaderButton, fromReaderAutoDownloader);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void failed(SubscriptionService.LOGIN_FAILURE failure, String errorMessage) {
							try {
								progressDialog.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage(getTranslatedString(R.string.login_failed));
								builder.setPositiveButton(getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								builder.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					progressDialog.show();
					// Calls verifyLogin without a publication GUID, unlike loadEdition, which
					// limits verification to the edition's publication.
					mSubscriptionsHelper.verifyLogin(loginListener);
				}
			} else {
				Toast.makeText(activity, getTranslatedString(R.string.reader_notAvailableOffline), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// MultiDex.install is called here to ensure its availability in all
		// areas of your app since this is the first callback
		MultiDex.install(this);
	}

	/**
	 * The cast holds because createStyleHandler only ever assigns a MixedStyleHandler. This
	 * returns null if that creation failed.
	 */
	public MixedStyleHandler getMixedStyleHandler() {
		return (MixedStyleHandler) mStyleHandler;
	}
	
	/**
	 * Creates a new AccuWeather helper on every call, which replaces mAccuWeatherHelper and the
	 * listeners registered on the earlier one. Only the given listener is registered on the new
	 * helper.
	 */
	public void loadAccuWeather(Activity activity, OnEventListener<Accuweather_Temperature> listener) {
		try {
			mAccuWeatherHelper = new AccuWeatherHelper(this);
			mAccuWeatherHelper.init();
			mAccuWeatherHelper.mListeners.add(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the menu from a clone of the configured one and removes the logout item while no one
	 * is logged in. It returns null when the login state matches the last call, unless
	 * returnAnyway is set. For example, a first call with no login returns the trimmed menu, and
	 * an identical second call returns null.
	 */
	public AppConfig_Menu checkLoginLogoutNavigation(boolean returnAnyway) {
		try {
			AppConfig_Menu menu = null;

			if (mAppConfigRoot.mMenu != null) {
				// Cloned so the removal below works on the copy and not on the config's menu
				// object.
				menu = (AppConfig_Menu) mAppConfigRoot.mMenu.clone();
				if (mMenuLogout != null) {
					boolean needsLogin = false;

					int tab = mMenuLogout.tabPosition;
					int item = mMenuLogout.tabItemPosition;

					// A tab or item position of -9 turns the removal off. The check also needs
					// hasLogin to report "noLogin".
					if (tab != -9 && item != -9 && mSubscriptionsHelper.hasLogin() == "noLogin") {
						needsLogin = true;
					}

					if (needsLogin) {
						// Removes by position inside the chosen tab. An out-of-range position
						// throws, and the catch returns null.
						menu.mTabs.mTabs.get(tab).mItems.remove(item);
					}

					//Unchanged navigation returns no menu unless asked for anyway
					if (!returnAnyway && ((mNavigationChanged && needsLogin) || (!mNavigationChanged && !needsLogin))) {
						// The menu is returned only when needsLogin differs from
						// mNavigationChanged, meaning the logout item has just appeared or just
						// disappeared.
						menu = null;
					}
					// Saved for the next call, so the same state is not reported twice.
					mNavigationChanged = needsLogin;
				}
			}

			return menu;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Asks for confirmation before logging out. OK clears all WebView cookies, logs out every
	 * service through the helper and tells the drawer checker. When no one is logged in, an
	 * already-logged-out toast is shown instead.
	 */
	public void promptForLogout(Context context) {
		try {
			String loginService =  mSubscriptionsHelper.hasLogin();

			if (!"noLogin".equalsIgnoreCase(loginService)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getTranslatedString(R.string.str_logout));
				// The confirmation text resource is used as a translation key, so the message
				// shown is that key's translation.
				builder.setMessage(getTranslatedString(getString(R.string.str_confirm_logout)));
				builder.setPositiveButton(getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
							//Clear all the cookies on logout
							clearCookies(getInstance());
							// Cookies are cleared first, so web-based logins do not keep a session
							// after the service logout.
							mSubscriptionsHelper.logout();
							if (mDrawerLayoutSubscriptionChecker != null) {
								mDrawerLayoutSubscriptionChecker.alarmTriggered();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton(getTranslatedString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			} else {
				Toast.makeText(context, getTranslatedString(R.string.errors_alreadyLoggedOut), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadTrackingHandler() {
		//Tracking is set up in checkTrackingSetup instead.
	}

	/**
	 * Implements IColorHelper by delegating to ColourUtils.
	 */
	@Override
	public int getInvertedColor(int color) {
		return ColourUtils.getInvertedColour(color);
	}

	/**
	 * Portrait gives 3 section columns. ORIENTATION_LANDSCAPE, or any other value such as
	 * undefined, gives 5.
	 */
	public int getEditionSectionsSpanCount(int screenOrientation) {

		//Fewer columns in portrait
		int spanCount = 5;
		if(screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			spanCount = 3;
		}

		return spanCount;
	}

	public void configureCustomSupplementsFeeds(final AppConfig_Root appConfig) {
		try {
			configureCustomSupplementsFeeds(appConfig, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts one supplements feed download per configured zone. csf.handled() fires once for each
	 * zone, or once when there are no zones, so a caller counting calls should expect the zone
	 * count.
	 */
	public void configureCustomSupplementsFeeds(final AppConfig_Root appConfig, final Listeners.Listener_CustomSupplementsFeed csf) {
		try {
			if (appConfig.mReader != null && appConfig.mReader.mZones != null && appConfig.mReader.mZones.size() > 0) {
				ArrayList<AppConfig_Zone> zones = appConfig.mReader.mZones;
				// The list reference and its size are captured before the loop. A download that
				// replaces appConfig.mReader.mZones does not change which zones this loop visits.
				int size = appConfig.mReader.mZones.size();

				for (int i = 0; i < size; i++) {

					final AppConfig_Zone zone = zones.get(i);
					configureCustomSupplementsFeed(appConfig, zone, csf);
				}
			} else {
				if (csf != null) {
					csf.handled();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads one zone's supplements feed and, when its JSON parses, replaces the whole reader
	 * zone list with the zones parsed from it. csf.handled() runs on success, on a JSON error, on
	 * a failed download, and when the zone has no feed URL or GUID.
	 */
	public void configureCustomSupplementsFeed(final AppConfig_Root appConfig, final AppConfig_Zone zone, final Listeners.Listener_CustomSupplementsFeed csf) {
		try {
			if(!TextUtils.isEmpty(zone.mPublicationFeed) && !TextUtils.isEmpty(zone.mPublicationGuid)) {
				final Downloader_SupplementsFeed downloader = new Downloader_SupplementsFeed();
				// The "{{PUBGUID}}" token in the feed URL becomes the zone's GUID, so
				// ".../{{PUBGUID}}/feed" with GUID G turns into ".../G/feed".
				String mCompleteUrl = zone.mPublicationFeed.replace("{{PUBGUID}}", zone.mPublicationGuid);
				downloader.mFeedUrl = mCompleteUrl;
				downloader.download(this, new Listener_String() {
					@Override
					public void downloadComplete(String json) {

						try {
							JSONObject root = new JSONObject(json);
							// Replaces the whole zone list with the parsed result. A JSON error is
							// logged, and the zone still counts as handled.
							appConfig.mReader.mZones = Parser_Config.parseZones(root);

							if (csf != null) {
								csf.handled();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (csf != null) {
								csf.handled();
							}
						}
					}

					@Override
					public void downloadFailed() {
						// A failed download only logs at debug level and leaves the zone list
						// unchanged.
						Log.d("devuser", "No supplements for " + zone.mPublicationGuid);
						if (csf != null) {
							csf.handled();
						}
					}
				});
			} else {
				if (csf != null) {
					csf.handled();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches the reader's top-level publications first, then each zone's publications in order,
	 * and returns the first match. An empty GUID or missing reader config returns null.
	 */
	public AppConfig_Publication findPublication(String publicationGuid) {

		try {
			if (!TextUtils.isEmpty(publicationGuid) && mAppConfigRoot != null && mAppConfigRoot.mReader != null) {

				AppConfig_Publication publication = getPublicationByGuid(mAppConfigRoot.mReader.mPublications, publicationGuid);
				if (publication != null) {
					return publication;
				}

				if (mAppConfigRoot.mReader.mZones != null) {
					// A zone whose publication list is null is skipped, because
					// getPublicationByGuid checks for null.
					for (AppConfig_Zone zone :  mAppConfigRoot.mReader.mZones) {

						publication = getPublicationByGuid(zone.mAllPublcations, publicationGuid);

						if (publication != null) {
							return publication;
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Case-insensitive linear search that skips entries without a GUID. A null guid never matches,
	 * because equalsIgnoreCase(null) returns false.
	 */
	public AppConfig_Publication getPublicationByGuid(ArrayList<AppConfig_Publication> publications, String guid) {
		try {

			if (publications != null) {
				for (AppConfig_Publication publication : publications) {
					if (!TextUtils.isEmpty(publication.mPublicationGuid) && publication.mPublicationGuid.equalsIgnoreCase(guid)) {
						return publication;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Collects publication GUIDs for login. When zones exist, only the publications of all zones
	 * count. Otherwise the top-level publications and the supplement list count. The set removes
	 * duplicates.
	 */
	public Set<String> getAllPublications() {
		Set<String> allPubs = new HashSet<>();

		// No try block here, so a null mAppConfigRoot or reader section throws to the caller, and
		// in checkLoginStillValid that ends the check.
		ArrayList<AppConfig_Zone> zones = mAppConfigRoot.mReader.mZones;
		if (zones != null && zones.size() > 0) {
			for (AppConfig_Zone zone : zones) {
				for (AppConfig_Publication pub : zone.mAllPublcations) {
					allPubs.add(pub.mPublicationGuid);
				}
			}
		} else {
			ArrayList<AppConfig_Publication> pubs = mAppConfigRoot.mReader.mPublications;
			if (pubs != null) {
				for (AppConfig_Publication pub : pubs) {
					allPubs.add(pub.mPublicationGuid);
				}
			}

			// Supplement entries are added only when there are no zones, because the zone branch
			// never reaches this line.
			ArrayList<String> mediaPacks = mAppConfigRoot.mReader.supplements;
			if (mediaPacks != null) {
				allPubs.addAll(mediaPacks);
			}
		}

		return allPubs;
	}

	/**
	 * Overrides the parent with an empty body, so a config download through this entry point does
	 * nothing here.
	 */
	@Override
	public void downloadConfig(Activity activity) {

	}
}
