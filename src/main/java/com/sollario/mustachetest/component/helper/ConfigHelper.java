/*
 * Downloads, unpacks and applies the app's remote configuration, then fills in the defaults that
 * the configuration leaves out. downloadConfig fetches a zip into the cache directory and reports
 * half the raw download progress. unzipConfig unpacks it and reports 50 plus half the raw unzip
 * progress. parseAppConfig then reads config/app.json off the main thread, records the parsed root
 * on the application and runs the configure steps in a fixed order. That order ends with analytics
 * setup calling configComplete, or with configFailed when there is no usable config; the steps
 * share the application object and its recorded root, so later steps read fields that earlier ones
 * wrote. Separate entry points load the product unlock data and start a Google purchase
 * connection.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.download.feed.Downloader_ProductUnlock;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.component.util.Unzipper_Config;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan_Interstitial;
import com.sollario.mustachetest.object.config.AppConfig_Font;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader_Close;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuLogout;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.Listeners;
import com.sollario.utilities.NetworkUtils;
import com.sollario.utilities.component.IndexedHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the config download and setup state for one MustacheApplication. Every method catches and
 * prints its own exceptions, so an exception inside one configure step ends only the rest of that
 * step, and parseAppConfig still goes on to the next one.
 */
public class ConfigHelper
{
    //Logging
    protected static final String TAG = ConfigHelper.class.getSimpleName();

    //Utils
    protected int mConfigProgress;
    /**
     * Each downloadConfig or downloadProductUnlock call replaces these with a new downloader
     * instance. mConfigProgress, declared above, holds the last raw progress value; the download
     * and unzip phases share it, and each update is compared against it before being forwarded.
     */
    protected PS_LastModifiedDownloader mDownloader;
    protected Downloader_ProductUnlock mProductDownloader;

    //Parents
    protected MustacheApplication mApplication;

    //Abstracts
    protected com.sollario.mustachetest.component.Listeners.ProgressListener mProgressListener;
    /**
     * Holds the listener from the latest downloadProductUnlock call. The product callbacks read
     * this field only when they fire, so a newer call redirects the result of an earlier download
     * that is still running to the newer listener.
     */
    protected Listeners.CompleteFailedListener mCompletedListener;
    /**
     * Public so callers can register for the config outcome. configComplete and configFailed call
     * every entry in list order, and nothing here removes entries, so a listener added once is
     * called again on every later config run.
     */
    public ArrayList<Listeners.CompleteFailedListener> mConfigCompletionListeners;

    //Helpers
    public ProductsHelper mProductsHelper;

    //Settings
    int actionBarHeight = 48;

    /**
     * Manager constructor
     *
     * @param application
     */
    public ConfigHelper(MustacheApplication application)
    {
        // All setup runs inside one try. If the ProductsHelper constructor throws, the listener
        // list stays null and actionBarHeight keeps 48; configComplete and configFailed check the
        // list for null before looping.
        try
        {
            //Save main reference
            mApplication = application;

            //Initialise Products Helper
            mProductsHelper = new ProductsHelper(application);

            //Initialise array
            mConfigCompletionListeners = new ArrayList<>();

            //Get action bar height
            TypedValue typedValue = new TypedValue();
            // If the theme does not resolve actionBarSize, actionBarHeight keeps its field default
            // of 48.
            if (mApplication.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
            {
                //Calculate action bar height accounting for different device screen densities
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, mApplication.getResources().getDisplayMetrics());
                // complexToDimensionPixelSize returns pixels for the current display, and dividing
                // by the value from DeviceUtils.getScreenDensityScale scales it back down. For
                // example, 112 px at a scale of 2.0 is stored as 56. The generated section,
                // article and menu headers all use this value as their height.
                actionBarHeight = (int) ((float) actionBarHeight / DeviceUtils.getScreenDensityScale(mApplication));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the config pipeline. With a network connection and a non-empty URL it downloads the
     * zip; without a connection it goes straight to parsing whatever config is already unpacked in
     * the cache. The listener is kept in a field because the unzip, parse and completion steps
     * report to it later, from other callbacks.
     */
    public void downloadConfig(com.sollario.mustachetest.component.Listeners.ProgressListener progressListener)
    {
        try
        {
            //Save listener
            mProgressListener = progressListener;

            //Determine if there is connectivity, if not just load offline data
            if (NetworkUtils.isConnected(mApplication))
            {
                //Determine URL
                String configUrl = getConfigUrl();
                // getConfigUrl returns an empty string when building the URL throws, and in that
                // case no download is started.
                if (!TextUtils.isEmpty(configUrl))
                {
                    // The zip is written to <cacheDir>/temp_config.zip, which is the exact path
                    // unzipConfig checks for and unpacks, so the two strings must stay the same.
                    mDownloader = new PS_LastModifiedDownloader(mApplication, mApplication.mCacheDir + "/temp_config.zip", false, new PS_LastModifiedDownloader.PS_BinaryFileProgressListener()
                    {
                        @Override
                        public void updateProgress(Integer progress)
                        {
                            try
                            {
                                // Only changed values are forwarded. The raw value is halved so
                                // that the download fills the first half of the overall progress;
                                // for example, a raw 60 is reported as 30.
                                if (progress != mConfigProgress)
                                {
                                    if(mProgressListener != null)mProgressListener.updateProgress(progress / 2);
                                    mConfigProgress = progress;
                                }
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void finished()
                        {
                            try
                            {
                                // A finished download hands over to unpacking; parsing waits until
                                // the unzipper reports back.
                                unzipConfig();
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(DownloaderException ex)
                        {
                            // A failed download still leads to parsing, so any app.json unpacked
                            // by an earlier run is used. If nothing is loaded, or the loaded text
                            // does not parse, parseAppConfig reports configFailed.
                            try
                            {
                                //This is possible if there config hasn't been modified. So try and use pre-existing config

                                //Parse App Config
                                parseAppConfig();
                            }
                            catch(Exception ex2)
                            {
                                ex2.printStackTrace();
                            }
                        }
                    });
                    // Starts the download for the resolved URL; the callbacks above drive every
                    // later step of the config run.
                    mDownloader.execute(configUrl);
                }
            }
            else
            {
                //No network, load any available config
                parseAppConfig();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the config zip URL by joining the root and zip-path string resources and then
     * substituting the application and platform ids. For example, a template ending in
     * /{APP_ID}/{PLATFORM_ID}/config.zip with ids 12 and 3 becomes .../12/3/config.zip.
     */
    public String getConfigUrl()
    {
        try
        {
            //Get config base URL set in strings
            String configUrl = mApplication.getString(R.string.urls_root) + mApplication.getString(R.string.urls_configZip);

            //Apply configured IDs etc
            configUrl = configUrl.replace("{APP_ID}", mApplication.getString(R.string.config_applicationId));
            // String.replace swaps every occurrence and leaves the string unchanged when the
            // placeholder is absent, so a template without placeholders is returned as it is.
            configUrl = configUrl.replace("{PLATFORM_ID}", mApplication.getString(R.string.config_platformId));

            //Return final value
            return configUrl;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Reached only when a resource lookup or replace throws; downloadConfig treats this empty
        // result as having no URL.
        return "";
    }

    /**
     * Unpacks the downloaded zip and then parses. A missing zip, a finished unzip and an
     * interrupted unzip all end in parseAppConfig, so whatever app.json the cache holds at that
     * point is parsed.
     */
    protected void unzipConfig()
    {
        try
        {
            //Ensure config zip downloaded
            if (new File(mApplication.mCacheDir + "/temp_config.zip").exists())
            {
                //Initialise unzip task
                Unzipper_Config unzipper_config = new Unzipper_Config();
                // The unzipper is set up through its public fields before execute is called, and
                // it must be given the same temp_config.zip path that the downloader wrote.
                unzipper_config.application = mApplication;
                unzipper_config.fileName = mApplication.mCacheDir + "/temp_config.zip";
                unzipper_config.progressListener = new com.sollario.mustachetest.component.Listeners.ProgressListener()
                {
                    @Override
                    public void updateProgress(Integer progress)
                    {
                        try
                        {
                            // mConfigProgress still holds the last raw download value when the
                            // unzip starts, and each raw unzip value is compared against it.
                            if (progress != mConfigProgress)
                            {
                                // Maps unzip progress onto the second half of the overall range:
                                // 50 plus half the raw value. A raw 40 is reported as 70, and a
                                // raw 100 as 100.
                                if(mProgressListener != null)mProgressListener.updateProgress(50 + (progress / 2));
                                mConfigProgress = progress;
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void finished()
                    {
                        // After a completed unzip, parsing picks up the freshly extracted
                        // config/app.json.
                        try
                        {
                            //Parse App Config
                            parseAppConfig();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void interrupted()
                    {
                        // An interrupted unzip still leads to parsing whatever app.json is in the
                        // cache.
                        try
                        {
                            //Parse existing config if it exists
                            parseAppConfig();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
                // Starts the unzip; progress and the outcome arrive through the listener set
                // above.
                unzipper_config.execute();
            }
            else
            {
                //Load configuration
                parseAppConfig();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads <cacheDir>/config/app.json, parses it with Parser_Config and applies the result to the
     * application. It is reached from the download-failure path, the unzip outcomes and the
     * offline path, so it can be called on any thread.
     */
    protected void parseAppConfig()
    {
        try
        {
            // When called on the main thread, the file read and parse are moved to the reader
            // thread pool and this call returns at once.
            if(Looper.myLooper() == Looper.getMainLooper())
            {
                // The runnable calls parseAppConfig again from a pool thread, where this check
                // takes the else branch. It then removes itself from ReaderThreadPoolManager.
                ReaderThreadPoolManager.getInstance().addRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            parseAppConfig();

                            //Remove task
                            ReaderThreadPoolManager.getInstance().removeRunnable(this);
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                //Load file
                String localConfigJsonFileName = "/config/app.json";
                // An empty result from the loader takes the configFailed branch below.
                String config = FileManipUtils.loadFileAsString(mApplication, mApplication.mCacheDir + localConfigJsonFileName);

                //Check we have data
                if (!TextUtils.isEmpty(config))
                {
                    //Parse out default key line colour
                    Parser_Config.mDefaultKeyLineColour = mApplication.getString(R.string.default_keyLineColour);

                    //Parse out weather text setup in device language
                    Parser_Config.mWeatherText = mApplication.getString(R.string.translations_weather);

                    //Parse application form factor
                    Parser_Config.isPhone = mApplication.isPhone;
                    // Form factor flags and the application context are handed to Parser_Config
                    // through its static fields right before parsing.
                    Parser_Config.isXLargeTablet = mApplication.isXLargeTab;
                    Parser_Config.mContext = mApplication;

                    //Parse AppConfig
                    AppConfig_Root appConfigRoot = Parser_Config.parseAppConfig(config);
                    // The static context reference is cleared as soon as parsing returns, so
                    // Parser_Config does not keep holding the application between runs.
                    Parser_Config.mContext = null;
                    // The root is recorded on the application before any configure step, because
                    // colour scheme setup, feed flat plans and the section title font read
                    // mApplication.mAppConfigRoot instead of their parameter. The order of the
                    // steps matters: configureSettings sets mEditionBroadsheetImage, which
                    // configureReader reads, and it adds the CXense entry that configureAnalytics
                    // looks for. configureAnalytics comes last because it is the step that calls
                    // configComplete.
                    if (appConfigRoot != null)
                    {
                        //Record
                        mApplication.mAppConfigRoot = appConfigRoot;

                        //Fonts
                        configureFonts(appConfigRoot);

                        //Settings
                        configureSettings(appConfigRoot);

                        //Colour Scheme
                        configureColourScheme(appConfigRoot);

                        //Reader
                        configureReader(appConfigRoot);

                        //Payments
                        configurePayments(appConfigRoot);

                        //Zones
                        configureZones(appConfigRoot);

                        //Adverts
                        configureAdverts(appConfigRoot);

                        //Analytics
                        configureAnalytics(appConfigRoot);
                    }
                    else
                    {
                        // A non-empty file that Parser_Config cannot turn into a root is reported
                        // to every listener as a failure.
                        configFailed();
                    }
                }
                else
                {
                    // Nothing loaded from the cache is reported as a failure in the same way.
                    configFailed();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Configure ads for sections and articles
     */
    protected void configureAdverts(AppConfig_Root appConfigRoot)
    {
        try
        {
            if (appConfigRoot != null)
            {
                // Any advertising block, even one without interstitials, turns ads on for the
                // application; the flag is never set back to false here.
                if(appConfigRoot.mAdvertising != null)
                {
                    mApplication.isAdsEnabled = true;

                    // Interstitials are keyed by content type. The 'Sections' and 'Articles'
                    // entries become flat plans stored under 'SectionInterstitial' and
                    // 'ArticleInterstitial'.
                    if (appConfigRoot.mAdvertising.containsKey("Interstitial"))
                    {
                        HashMap<String, AppConfig_Advert> interstitialAds = appConfigRoot.mAdvertising.get("Interstitial");
                        if(interstitialAds != null && interstitialAds.size() > 0)
                        {
                            //Handle section interstitial ad
                            configureFlatPlansForInterstitials(appConfigRoot, interstitialAds, "Sections", "SectionInterstitial");

                            //Handle article interstitial ad
                            configureFlatPlansForInterstitials(appConfigRoot, interstitialAds, "Articles", "ArticleInterstitial");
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
     * Converts Interstitial advert configs to flatplan settings
     * @param appConfigRoot
     * @param interstitialAds
     * @param commaSeparatedTypeKeys
     * @param flatPlanKey
     */
    protected void configureFlatPlansForInterstitials(AppConfig_Root appConfigRoot, HashMap<String, AppConfig_Advert> interstitialAds, String commaSeparatedTypeKeys, String flatPlanKey)
    {
        // commaSeparatedTypeKeys is used as one whole map key, and nothing splits it on commas.
        try
        {
            if(interstitialAds.containsKey(commaSeparatedTypeKeys))
            {
                AppConfig_Advert interstitialAd = interstitialAds.get(commaSeparatedTypeKeys);
                if(interstitialAd != null)
                {
                    //Ensure we didn't download flatplan data already
                    if(appConfigRoot.mFlatplans == null)appConfigRoot.mFlatplans = new HashMap<>();
                    // A flat plan already stored under this key by the downloaded config takes
                    // precedence, so the generated interstitial plan only fills the gap.
                    if(!appConfigRoot.mFlatplans.containsKey(flatPlanKey))
                    {
                        //Add override
                        HashMap<String, ArrayList<AppConfig_FlatPlan>> matchedFlatPlan = new HashMap<>();

                        //Create child flatplan
                        ArrayList<AppConfig_FlatPlan> interstitialFlatPlan = new ArrayList<>();

                        //Create interstitial flatplan config
                        AppConfig_FlatPlan_Interstitial ad = new AppConfig_FlatPlan_Interstitial();
                        // The advert's numeric frequency is stored as text; for example, an mFreq
                        // of 4 becomes "4".
                        ad.mFrequency = Integer.toString(interstitialAd.mFreq);

                        //Pass ad config
                        ad.mAdvert = interstitialAd;
                        // The result has the shape flatPlanKey -> {"Default" -> [one interstitial
                        // entry]}. This is the same shape that overwriteFlatplans builds under the
                        // Default key.
                        interstitialFlatPlan.add(ad);

                        //Optimise array size
                        interstitialFlatPlan.trimToSize();

                        //Save default keys row
                        matchedFlatPlan.put("Default", interstitialFlatPlan);

                        //Save to flatplan object
                        appConfigRoot.mFlatplans.put(flatPlanKey, matchedFlatPlan);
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
     * Configure custom payments setup
     *
     * @param appConfigRoot
     */
    protected void configurePayments(AppConfig_Root appConfigRoot)
    {
        // Copies the application's custom-subscription flag onto the subscriptions helper.
        try
        {
            //Set custom setup
            mApplication.mSubscriptionsHelper.mUsesSollaRioCustom = mApplication.mUsesSollaRioCustom;

            //Set other subscription settings
            if(appConfigRoot.mSubscriptions != null)
            {
                // mRegisterAfterPayment keeps its previous value when the config has no
                // subscriptions block.
                mApplication.mRegisterAfterPayment = appConfigRoot.mSubscriptions.mRegisterAfterPayment;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Configure zone
     *
     * @param appConfigRoot
     */
    protected void configureZones(AppConfig_Root appConfigRoot)
    {
        // A zone is auto-selected only when exactly one is configured; with none, or with several,
        // nothing is saved here.
        try
        {
            //If only one zone is configured, mark this as selected
            if (mApplication.mZoneHelper.hasZones() && mApplication.mZoneHelper.getZoneCount() == 1)
            {
                mApplication.mZoneHelper.saveSelectedZone(mApplication.mZoneHelper.getZone(0));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Configures zip fonts from config into fonts object
     * @param appConfigRoot
     */
    protected void configureFonts(AppConfig_Root appConfigRoot)
    {
        // Registers up to six zipped fonts from the unpacked config with the fonts helper, each
        // under the name held in its own string resource. Nothing is registered when the
        // application has no fonts helper.
        try
        {
            if(appConfigRoot == null || appConfigRoot.mFonts == null)return;

            //Handle fonts
            AppConfig_Fonts fonts = appConfigRoot.mFonts;

            //Check we have a fonts object to configure
            if(mApplication.mFontsHelper != null)
            {
                //Header Font
                if(fonts.mHeaderFonts != null)
                {
                    //Build zipped file path
                    String fontPath = mApplication.mCacheDir + "/config" + fonts.mHeaderFonts.mFontURL;
                    // mFontURL is appended directly after "/config", so it needs a leading slash.
                    // For example, /fonts/head.ttf resolves to <cacheDir>/config/fonts/head.ttf.
                    mApplication.mFontsHelper.addZippedFont(fonts.mHeaderFonts.mFontName, mApplication.getResources().getString(R.string.fontHeader), fontPath);
                }

                //Headline Font
                if(fonts.mHeadlineFonts != null)
                {
                    //Build zipped file path
                    String fontPath = mApplication.mCacheDir + "/config" + fonts.mHeadlineFonts.mFontURL;
                    // The other font slots follow the same pattern. A slot missing from the config
                    // is skipped, and no default is registered for it here.
                    mApplication.mFontsHelper.addZippedFont(fonts.mHeadlineFonts.mFontName, mApplication.getResources().getString(R.string.fontHeadline), fontPath);
                }

                //Summary Font
                if(fonts.mSummaryFonts != null)
                {
                    //Build zipped file path
                    String fontPath = mApplication.mCacheDir + "/config" + fonts.mSummaryFonts.mFontURL;
                    mApplication.mFontsHelper.addZippedFont(fonts.mSummaryFonts.mFontName, mApplication.getResources().getString(R.string.fontSummary), fontPath);
                }

                //Main Font
                if(fonts.mMainFonts != null)
                {
                    //Build zipped file path
                    String fontPath = mApplication.mCacheDir + "/config" + fonts.mMainFonts.mFontURL;
                    mApplication.mFontsHelper.addZippedFont(fonts.mMainFonts.mFontName, mApplication.getResources().getString(R.string.fontMain), fontPath);
                }

                //Other Font
                if(fonts.mOtherFonts != null)
                {
                    //Build zipped file path
                    String fontPath = mApplication.mCacheDir + "/config" + fonts.mOtherFonts.mFontURL;
                    mApplication.mFontsHelper.addZippedFont(fonts.mOtherFonts.mFontName, mApplication.getResources().getString(R.string.fontOther), fontPath);
                }

                //Special Font
                if(fonts.mSpecialFonts != null)
                {
                    //Build zipped file path
                    String fontPath = mApplication.mCacheDir + "/config" + fonts.mSpecialFonts.mFontURL;
                    mApplication.mFontsHelper.addZippedFont(fonts.mSpecialFonts.mFontName, mApplication.getResources().getString(R.string.fontSpecial), fontPath);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Configures settings from config into general app settings
     * @param appConfigRoot
     */
    protected void configureSettings(AppConfig_Root appConfigRoot)
    {
        // Applies the settings block to application flags and fills in derived config: templates,
        // headers, the logout menu position, menu fonts and the splash content type. Nothing
        // happens when there is no settings block.
        try
        {
            //Settings
            if (appConfigRoot.mSettings != null)
            {
                //Default missing images to what is set in config
                if(!TextUtils.isEmpty(appConfigRoot.mSettings.mMissingImageIconAsset) && MustacheApplication.mImageHandler != null)
                {
                    // The placeholder path points into the unpacked config's assets folder; for
                    // example, the asset missing.png becomes <cacheDir>/config/assets/missing.png.
                    MustacheApplication.mImageHandler.mPlaceHolderPath = mApplication.mCacheDir + "/config/assets/" + appConfigRoot.mSettings.mMissingImageIconAsset;
                }

                //Set edition app config
                if(appConfigRoot.mSettings.mIsEditionOnlyApp)
                {
                    // Edition-only apps get the edition and archive flags. All other apps get
                    // generated flat plans, headers and a menu header from
                    // configureFeedTemplatesConfig.
                    configureEditionTemplatesConfig(appConfigRoot);
                }
                else
                {
                    configureFeedTemplatesConfig(appConfigRoot);
                }

                //Ensure broadsheet setting is set (for pages section header)
                mApplication.mEditionBroadsheetImage = appConfigRoot.mSettings.mIsBroadsheet;

                //Configure other settings
                if (!TextUtils.isEmpty(appConfigRoot.mSettings.mCXsite))
                {
                    //Ensure analytics map exists
                    if(appConfigRoot.mAnalytics == null)appConfigRoot.mAnalytics = new IndexedHashMap<>();
                    // CXense is switched on through the settings site id by adding it to the
                    // analytics map, which configureAnalytics checks later. Any CXense entry that
                    // is already in the map is overwritten with this site id.
                    appConfigRoot.mAnalytics.put("CXense", appConfigRoot.mSettings.mCXsite);
                }

                //Force refresh setup
                mApplication.mEnableForceRefresh = appConfigRoot.mSettings.mEnableForceRefresh;
                // The interval is copied only when force refresh is enabled; otherwise
                // mForceRefreshInterval keeps whatever value it already had.
                if(mApplication.mEnableForceRefresh)
                {
                    mApplication.mForceRefreshInterval = appConfigRoot.mSettings.mForceRefreshInterval;
                }

                // These flags are copied every run and overwrite earlier values. The overlay-close
                // flag that follows is the exception: it changes only when the config value is
                // non-null.
                mApplication.mUseConfigTabTextFormatting = appConfigRoot.mSettings.mUseConfigTabTextFormatting;
                mApplication.mSectionsUsesNewContent = appConfigRoot.mSettings.mUsesNewContent;
                mApplication.mHideShareAndPrintButtons = appConfigRoot.mSettings.mHideShareAndPrintButtons;
                mApplication.mStopArticleScroll = appConfigRoot.mSettings.mStopArticleScroll;
                mApplication.mIncludesRatings = appConfigRoot.mSettings.mIncludesRatings;
                mApplication.useAmericanTimeFormat = appConfigRoot.mSettings.mUsesAmericanTimeFormat;

                //Reader Settings
                if(appConfigRoot.mSettings.mReaderEnableOverlayClose != null) mApplication.mReaderEnableOverlayClose = appConfigRoot.mSettings.mReaderEnableOverlayClose;

                //Handle universal menu items
                if(appConfigRoot.mMenu != null)
                {
                    //Find Logout menu item if required
                    int logoutTabIndex = -1;
                    // Both indices are always set together, so a logout item was found exactly
                    // when the tab index is not -1.
                    int logoutItemIndex = -1;
                    // mMenu.mTabs.mTabs is dereferenced directly. If it is null, the exception
                    // skips every later step of this method, including the menu item fonts and the
                    // splash content type.
                    int tabCount = appConfigRoot.mMenu.mTabs.mTabs.size();
                    for(int tabPos = 0; tabPos < tabCount; tabPos++)
                    {
                        AppConfig_MenuTabContent tabContent = appConfigRoot.mMenu.mTabs.mTabs.get(tabPos);
                        if(tabContent.mItems != null && tabContent.mItems.size() > 0)
                        {
                            ArrayList<AppConfig_MenuTabItem> mItems = tabContent.mItems;
                            int c = mItems.size();
                            for(int i = 0; i < c; i++)
                            {
                                AppConfig_MenuTabItem item = mItems.get(i);
                                // Every tab and item is scanned without breaking out, so when
                                // several items have the logout action the last one wins. For
                                // example, matches at tab 0 item 2 and at tab 1 item 0 give (1,
                                // 0).
                                if(item.mAction.equals("logout"))
                                {
                                    logoutTabIndex = tabPos;
                                    logoutItemIndex = i;
                                }
                            }
                        }
                    }

                    //Ensure we have a matched logout item
                    if(logoutTabIndex != -1)
                    {
                        if(logoutItemIndex != -1)
                        {
                            // Stores the tab and item position of the logout entry; when none is
                            // found, mMenuLogout is left as it was.
                            mApplication.mMenuLogout = new AppConfig_MenuLogout(logoutTabIndex, logoutItemIndex);
                        }
                    }
                }

                //Menu Items
                if (appConfigRoot.mSettings.mMenuItems != null && appConfigRoot.mSettings.mMenuItems.size() > 0)
                {
                    //Apply default fonts to menu items
                    for (AppConfig_MenuItem menuItem : appConfigRoot.mSettings.mMenuItems)
                    {
                        //Handle missing fonts config
                        setDefaultMenuFont(menuItem, appConfigRoot.mFonts);
                    }
                }

                //Ensure Splash Screen is configured properly
                if(appConfigRoot.mPlaceholders != null)
                {
                    HashMap<String, AppConfig_Placeholder> allPlaceholders = appConfigRoot.mPlaceholders.mImages;
                    if(allPlaceholders != null && allPlaceholders.containsKey("Splash"))
                    {
                        // The settings value applies only when a 'Splash' placeholder exists, and
                        // it replaces that placeholder's own content type.
                        AppConfig_Placeholder splashPlaceholder = allPlaceholders.get("Splash");
                        if(splashPlaceholder != null)
                        {
                            //Default content type if one has been configured in splash screen config in settings
                            if(!TextUtils.isEmpty(appConfigRoot.mSettings.mSplashContentType))
                            {
                                splashPlaceholder.mContentType = appConfigRoot.mSettings.mSplashContentType;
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

    /**
     * Applies the reader settings: DPS defaults, a default reader menu when none is configured,
     * menu item fonts and general reader flags. It also passes the edition zip URL to
     * ReaderManager.
     */
    protected void configureReader(AppConfig_Root appConfigRoot)
    {
        // When there are no headers at all, or when a broadsheet app has no 'reader' header, both
        // DPS flags are set to false. Feed apps reach this point with a headers map already
        // created by configureFeedTemplatesConfig, while edition apps may have none. A reader
        // block further down still overwrites mReaderHideToggleDps.
        try
        {
            //Reader DPS Configuration
            if(appConfigRoot.mHeaders == null || (!appConfigRoot.mHeaders.containsKey("reader") && mApplication.mEditionBroadsheetImage))
            {
                mApplication.mReaderHideToggleDps = false;
                mApplication.mReaderDpsByDefault = false;
            }


            //Reader
            if(appConfigRoot.mReader != null)
            {
                //Use custom front cover label
                mApplication.mReaderUsesFrontCoverLabel = appConfigRoot.mReader.mUsesCustomFrontCoverLabel;

                //Enable toggling of top And bottom toolbar on reader
                mApplication.mReaderToolbarToggleEnabled = appConfigRoot.mReader.mCollapsibleNavBar;

                //Configure reader menu
                if(appConfigRoot.mReader.mMenu == null)
                {
                    //Handle default reader menu
                    String defReaderMenu = FileManipUtils.loadAssetTextAsString(mApplication, "defReaderMenu.txt");
                    // The fallback menu is read from the defReaderMenu.txt asset. It needs a
                    // top-level "Menu" JSON object; without one, the reader keeps no menu.
                    if(!TextUtils.isEmpty(defReaderMenu))
                    {
                        //Load from config
                        JSONObject config = new JSONObject(defReaderMenu);
                        JSONObject menuJson = config.optJSONObject("Menu");
                        if(menuJson != null)
                        {
                            //Parse
                            appConfigRoot.mReader.mMenu = Parser_Config.parseMenu(menuJson);
                        }
                    }
                }
                // Runs for both a configured menu and an asset-loaded one. setDefaultMenuItem
                // gives every tab item the summary or header font at size 18.
                if(appConfigRoot.mReader.mMenu != null)
                {
                    int tabCount = appConfigRoot.mReader.mMenu.mTabs.mTabs.size();
                    for(int tabPos = 0; tabPos < tabCount; tabPos++)
                    {
                        AppConfig_MenuTabContent tabContent = appConfigRoot.mReader.mMenu.mTabs.mTabs.get(tabPos);
                        if(tabContent.mItems != null && tabContent.mItems.size() > 0)
                        {
                            ArrayList<AppConfig_MenuTabItem> controls = tabContent.mItems;
                            int c = controls.size();
                            for(int i = 0; i < c; i++)
                            {
                                //Handle missing fonts config
                                setDefaultMenuItem(controls.get(i), appConfigRoot.mFonts);
                            }
                        }
                    }
                }

                //Handle other general config
                mApplication.mReaderRememberLastPage = appConfigRoot.mReader.mRememberLastPage;
                mApplication.mUseWatermark = appConfigRoot.mReader.mUseWatermark;
                mApplication.mAllowScreenshots = appConfigRoot.mReader.mAllowScreenshots;
                // Replaces the DPS toggle value chosen at the top of this method whenever a reader
                // block exists.
                mApplication.mReaderHideToggleDps = appConfigRoot.mReader.mHideToggleDps;
                mApplication.mReaderHideToggleDpsOnPhones = appConfigRoot.mReader.mHideToggleDpsOnPhones;

                //Handle custom edition config if set
                mApplication.mCustomEditionsUrl = appConfigRoot.mReader.mCustomEditionsUrl;

                //Reader zip format setting
                mApplication.mUsesV2Zip = appConfigRoot.mReader.mUsesV2Zip;

                //Pass edition zip URL to the reader
                ReaderManager.mEditionZipUrl = mApplication.getEditionZipUrl();

                // Reached only with a reader block; when there is none, this method does not pass
                // the root to configureCustomSupplementsFeeds.
                mApplication.configureCustomSupplementsFeeds(appConfigRoot);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the global AppConfig_Styles from the App and Header colour schemes and the scroller
     * block, fills any gaps with fallbacks, hands the result to the style handler and tints the
     * splash backdrop. A colour value of 0 counts as unset throughout, so fully transparent black
     * cannot be chosen as a colour.
     */
    protected void configureColourScheme(AppConfig_Root appConfigRoot)
    {
        try
        {
            //Parse app colour scheme into styles
            AppConfig_Styles styles = null;
            // The Header scheme is read only inside this branch. Without an App scheme, the header
            // colours fall back to the app colours further down.
            if(appConfigRoot.mColourScheme != null && appConfigRoot.mColourScheme.size() > 0)
            {
                //Global app colour scheme
                AppConfig_ColourScheme sectionColourScheme = appConfigRoot.mColourScheme.get("App");
                if(sectionColourScheme != null)
                {
                    //Ensure style object is initialised
                    styles = new AppConfig_Styles();

                    //Parse app colours
                    styles.mAppBgColor = sectionColourScheme.mBackgroundColour;
                    styles.mAppForeColor = sectionColourScheme.mForegroundColour;

                    //Column Scroller Background Color
                    styles.mScrollerBgColor = sectionColourScheme.mNavScrollerbackgroundColor;

                    //Column Scroller Text Color
                    if(mApplication.mAppConfigRoot.mScroller != null && mApplication.mAppConfigRoot.mScroller.mHasScroller)
                    {
                        // When the recorded root has a scroller turned on, the scroller text uses
                        // a darker shade of the configured colour, obtained from the style
                        // handler; otherwise the colour is used as given. This reads
                        // mApplication.mAppConfigRoot, which parseAppConfig set to this same root
                        // before calling.
                        styles.mScrollerForeColor = mApplication.mStyleHandler.getDarkerColour(sectionColourScheme.mNavScrollerForeColour);
                    }
                    else styles.mScrollerForeColor = sectionColourScheme.mNavScrollerForeColour;

                    //Header colour scheme
                    AppConfig_ColourScheme headerColourScheme = appConfigRoot.mColourScheme.get("Header");
                    if(headerColourScheme != null)
                    {
                        //Header Bg Color
                        styles.mHeaderBg = headerColourScheme.mBackgroundColour;

                        //Header Text Color
                        styles.mHeaderFore = headerColourScheme.mForegroundColour;
                    }
                }
            }

            //Overwrite any colours with scroller colour scheme if it exists
            if(appConfigRoot.mScroller != null)
            {
                //Ensure we have a default style object
                if(styles == null)styles = new AppConfig_Styles();

                //If no column text colour use it
                if(styles.mScrollerForeColor == 0) styles.mScrollerForeColor = appConfigRoot.mScroller.mForegroundColour;

                //If no column bg colour use it
                if(styles.mScrollerBgColor == 0) styles.mScrollerBgColor = appConfigRoot.mScroller.mBackgroundColour;
            }

            //If placeholders are configured store the header image
            if(appConfigRoot.mPlaceholders != null)
            {
                //Ensure we have a default style object
                if(styles == null)styles = new AppConfig_Styles();

                //Notify of header image
                styles.mHeaderImageUrl = appConfigRoot.mPlaceholders.mHeaderImageUrl;
            }

            //Ensure we have a default
            if(styles == null)styles = new AppConfig_Styles();

            //Determine default style
            if (styles != null)
            {
                //Handle any null styles
                if(styles.mAppBgColor == 0) styles.mAppBgColor = Color.WHITE;
                // Fallback chain: the app background defaults to white and the app text to black,
                // the header takes the app colours, and the scroller takes the header colours. For
                // example, with only an App background of 0xFF003366, the header and scroller
                // backgrounds both become 0xFF003366 and all three text colours black. The
                // scroller block's colours were applied earlier, but only where the App scheme had
                // left them at 0.
                if(styles.mAppForeColor == 0) styles.mAppForeColor = Color.BLACK;
                if(styles.mHeaderBg == 0) styles.mHeaderBg = styles.mAppBgColor;
                if(styles.mHeaderFore == 0) styles.mHeaderFore = styles.mAppForeColor;
                if(styles.mScrollerBgColor == 0) styles.mScrollerBgColor = styles.mHeaderBg;
                if(styles.mScrollerForeColor == 0) styles.mScrollerForeColor = styles.mHeaderFore;

                //Setup normal pages - sections, article, other
                mApplication.mStyleHandler.setStyles(styles);

                //Initialise mixed styles
                mApplication.getMixedStyleHandler().setAppConfig(appConfigRoot);
            }

            //Determine if a splash screen is configured
            if(appConfigRoot.mPlaceholders != null)
            {
                HashMap<String, AppConfig_Placeholder> allPlaceholders = appConfigRoot.mPlaceholders.mImages;
                if(allPlaceholders != null && allPlaceholders.containsKey("Splash"))
                {
                    AppConfig_Placeholder splashPlaceholder = allPlaceholders.get("Splash");
                    if(splashPlaceholder != null)
                    {
                        if(appConfigRoot.mColourScheme != null && appConfigRoot.mColourScheme.containsKey("Splash"))
                        {
                            AppConfig_ColourScheme colourScheme = appConfigRoot.mColourScheme.get("Splash");
                            // A Splash scheme background of exactly Color.WHITE leaves the
                            // placeholder's own backdrop unchanged; any other value, including 0,
                            // replaces it.
                            if(colourScheme != null)
                            {
                                //Splash screen colour scheme
                                if(colourScheme.mBackgroundColour != Color.WHITE)
                                {
                                    //Configure backdrop to match splash colour scheme
                                    splashPlaceholder.mBkgColour = colourScheme.mBackgroundColour;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Turns on each tracking system whose key appears in the analytics map, then has the
     * application set them up and calls configComplete once they are ready. Keys are matched
     * exactly as written, and both GoogleAnalytics and FirebaseAnalytics switch on Firebase. Flags
     * are only ever set to true here, so a key missing from a later config does not turn a system
     * off.
     */
    protected void configureAnalytics(AppConfig_Root appConfigRoot)
    {
        try
        {
            //Determine which analytics systems we have to configure
            if (appConfigRoot.mAnalytics != null && appConfigRoot.mAnalytics.size() > 0)
            {
                //Google Analytics / Firebase
                if (appConfigRoot.mAnalytics.containsKey("GoogleAnalytics")) mApplication.mUsesFirebase = true;

                //Spring
                if (appConfigRoot.mAnalytics.containsKey("Spring")) mApplication.mUsesSpring = true;
                //Comscore
                if (appConfigRoot.mAnalytics.containsKey("Comscore")) mApplication.mUsesComScore = true;
                //Tealium
                if (appConfigRoot.mAnalytics.containsKey("Tealium")) mApplication.mUsesTealium = true;

                //Facebook
                if (appConfigRoot.mAnalytics.containsKey("Facebook")) mApplication.mUsesFacebook = true;

                //NetMetrix
                if (appConfigRoot.mAnalytics.containsKey("Netmetrix")) mApplication.mUsesNetMetrix = true;

                //CXense
                if (appConfigRoot.mAnalytics.containsKey("CXense")) mApplication.mUsesCXense = true;

                //ATInternets
                if (appConfigRoot.mAnalytics.containsKey("ATInternet")) mApplication.mUsesATInternet = true;

                //Firebase Analytics
                if (appConfigRoot.mAnalytics.containsKey("FirebaseAnalytics")) mApplication.mUsesFirebase = true;

                //Segment
                if (appConfigRoot.mAnalytics.containsKey("Segment")) mApplication.mUsesSegment = true;

                //Initialise our determined tracking systems
                mApplication.checkTrackingSetup(new com.sollario.tracking.component.Listeners.Listener_TrackingSystem()
                {
                    // Completion depends on checkTrackingSetup calling ready; until it does,
                    // neither completion nor failure reaches the listeners.
                    @Override
                    public void ready()
                    {
                        try
                        {
                            configComplete();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                // With no analytics configured, completion is reported straight away on the thread
                // parseAppConfig runs on, which is not the main thread.
                configComplete();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the app as edition content, and as an archive edition when the device's template is
     * 'Archive_A' or 'Rainbow' in any letter case.
     */
    protected void configureEditionTemplatesConfig(AppConfig_Root appConfigRoot)
    {
        try
        {

            //Force app to EDITION mode
            mApplication.mIsContentEdition = true;

            //Determine if the design is an archive design
            String appDesign = "";
            // If mTemplates or the chosen template is null, the exception is caught after
            // mIsContentEdition is already true, and mIsArchiveEdition is left unchanged.
            // mIsArchiveEdition is only ever set to true here.
            if (mApplication.isPhone)
            {
                appDesign = appConfigRoot.mTemplates.mPhone;
            }
            else
            {
                appDesign = appConfigRoot.mTemplates.mTablet;
            }
            if (appDesign.equalsIgnoreCase("Archive_A") || appDesign.equalsIgnoreCase("Rainbow"))
            {
                mApplication.mIsArchiveEdition = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Generates defaults for feed apps: a Default flat plan for the device's template, section and
     * article headers when the config has none, and a header for the side menu.
     */
    protected void configureFeedTemplatesConfig(AppConfig_Root appConfigRoot)
    {
        try
        {
            // Stays "Default" when there is no templates block; the header switches below build
            // the same layout whatever the value is.
            String appDesign = "Default";
            
            //Handle universal flatplans
            if (appConfigRoot.mTemplates != null)
            {
                // Phones use the phone template and every other device uses the tablet one, both
                // for the flat plan and for the design name.
                if (mApplication.isPhone)
                {
                    // overwriteFlatplans writes into mApplication.mAppConfigRoot, which is this
                    // same root because parseAppConfig recorded it first. Any Default flat plan
                    // from the downloaded config is replaced.
                    overwriteFlatplans(appConfigRoot.mTemplates.mPhone);
                    appDesign = appConfigRoot.mTemplates.mPhone;
                }
                else
                {
                    overwriteFlatplans(appConfigRoot.mTemplates.mTablet);
                    appDesign = appConfigRoot.mTemplates.mTablet;
                }
            }

            // Creating the map here means later code, such as configureReader's header check, sees
            // a non-null headers map for feed apps.
            if(appConfigRoot.mHeaders == null)
            {
                appConfigRoot.mHeaders = new HashMap<>();
            }

            //Get header colours
            int foreColour =  0;
            // Without a 'Header' colour scheme, both colours stay 0 and are written into the
            // generated headers unchanged.
            int headerBackColour = 0;
            if (appConfigRoot.mColourScheme != null && appConfigRoot.mColourScheme.containsKey("Header"))
            {
                AppConfig_ColourScheme colourScheme = appConfigRoot.mColourScheme.get("Header");
                headerBackColour = colourScheme.mBackgroundColour;
                foreColour = colourScheme.mForegroundColour;
            }

            //Sections header no exist, build one
            if (!appConfigRoot.mHeaders.containsKey("section"))
            {
                //Initialise header object
                AppConfig_Header headerConfig = new AppConfig_Header();
                // Generated headers take their height from actionBarHeight, as computed in the
                // constructor, and use "section" as the key-line tint.
                headerConfig.mHeight = actionBarHeight;
                headerConfig.mKeyLineTint = "section";
                headerConfig.mBackgroundColour = headerBackColour;

                //Handle pre-defined designs
                switch (appDesign)
                {
                    // Every design value, including an unknown one, uses the Neptune layout.
                    default:
                        createNeptuneSectionHeader(appConfigRoot, foreColour, headerConfig);
                        break;
                }

                //Store section header config
                appConfigRoot.mHeaders.put("section", headerConfig);
            }

            //Articles header no exist, build one
            if (!appConfigRoot.mHeaders.containsKey("article"))
            {
                //Initialise header object
                AppConfig_Header headerConfig = new AppConfig_Header();
                headerConfig.mHeight = actionBarHeight;
                headerConfig.mKeyLineTint = "section";
                headerConfig.mBackgroundColour = headerBackColour;

                //Handle pre-defined designs
                switch (appDesign)
                {
                    default:
                        createNeptuneArticleHeader(appConfigRoot, foreColour, headerConfig);
                        break;
                }

                //Store article header config
                appConfigRoot.mHeaders.put("article", headerConfig);
            }

            //Handle side menu
            configureMenu(appConfigRoot);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fills a section header's item lists. Phones get a menu icon on the left, the logo in the
     * middle and a reader icon on the right; tablets also get refresh on the left and search on
     * the right. For example, a tablet with a logo and a default publication gets left [menu,
     * refresh], middle [logo] and right [reader, search]. A phone with no publication and no logo
     * leaves mMiddleItems and mRightItems null.
     */
    protected void createNeptuneSectionHeader(AppConfig_Root appConfigRoot, int foreColour, AppConfig_Header headerConfig)
    {
        try
        {
            //Left Items
            AppConfig_HeaderItem menuIcon = getMenuIcon(foreColour);
            if (menuIcon != null)
            {
                headerConfig.mLeftItems = new ArrayList<>();
                // The padding is set on the object the getter just built, and each getter call
                // builds a new instance, so this change affects only this header.
                menuIcon.mPaddingLeft = 8;
                headerConfig.mLeftItems.add(menuIcon);
                headerConfig.mLeftItems.trimToSize();
            }

            //Add Update icon if tablet
            if(!mApplication.isPhone)
            {
                AppConfig_HeaderItem updateIcon = getRefreshIcon(foreColour);
                if (updateIcon != null)
                {
                    updateIcon.mPaddingLeft = 8;
                    if (headerConfig.mLeftItems == null) headerConfig.mLeftItems = new ArrayList<>();
                    headerConfig.mLeftItems.add(updateIcon);
                    headerConfig.mLeftItems.trimToSize();
                }
            }

            //Middle Items
            AppConfig_HeaderItem logo = getLogo(appConfigRoot);
            if (logo != null)
            {
                headerConfig.mMiddleItems = new ArrayList<>();
                headerConfig.mMiddleItems.add(logo);
                headerConfig.mMiddleItems.trimToSize();
            }

            //Right Items
            AppConfig_HeaderItem readerIcon = getReaderIcon(foreColour);
            if (readerIcon != null)
            {
                if (headerConfig.mRightItems == null) headerConfig.mRightItems = new ArrayList<>();
                readerIcon.mPaddingRight = 8;
                headerConfig.mRightItems.add(readerIcon);
                headerConfig.mRightItems.trimToSize();
            }

            //Add Search icon if tablet
            if(!mApplication.isPhone)
            {
                AppConfig_HeaderItem searchIcon = getSearchIcon(foreColour);
                if (searchIcon != null)
                {
                    if (headerConfig.mRightItems == null) headerConfig.mRightItems = new ArrayList<>();
                    searchIcon.mPaddingRight = 8;
                    headerConfig.mRightItems.add(searchIcon);
                    headerConfig.mRightItems.trimToSize();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fills an article header: the close button and the section title on the left, and font
     * resize, bookmark and share on the right. Both lists are always created, so a header whose
     * items all failed to build still has empty, non-null lists.
     */
    protected void createNeptuneArticleHeader(AppConfig_Root appConfigRoot, int foreColour, AppConfig_Header headerConfig)
    {
        try
        {
            //Left Items
            headerConfig.mLeftItems = new ArrayList<>();

            //Close button
            AppConfig_HeaderItem closeIcon = getCloseIcon(foreColour);
            if(closeIcon != null)
            {
                closeIcon.mPaddingLeft = 8;
                headerConfig.mLeftItems.add(closeIcon);
            }

            //Article / Section title
            AppConfig_HeaderItem sectionTitle = getSectionTitle(foreColour);
            if(sectionTitle != null)
            {
                sectionTitle.mPaddingLeft = 8;
                headerConfig.mLeftItems.add(sectionTitle);
            }
            headerConfig.mLeftItems.trimToSize();

            //Right Items
            headerConfig.mRightItems = new ArrayList<>();

            //Font resize button
            boolean showFontResize = true;
            // Without a settings block the font resize button is shown; mHideFontResizeButton can
            // only remove it.
            if(appConfigRoot.mSettings != null)
            {
                if(appConfigRoot.mSettings.mHideFontResizeButton)showFontResize = false;
            }
            if (showFontResize)
            {
                AppConfig_HeaderItem fontResizeIcon = getFontResizeIcon(foreColour);
                if (fontResizeIcon != null)
                {
                    fontResizeIcon.mPaddingRight = 8;
                    headerConfig.mRightItems.add(fontResizeIcon);
                }
            }

            //Bookmark button
            AppConfig_HeaderItem bookmarkIcon = getBookmarkIcon(foreColour);
            if (bookmarkIcon != null)
            {
                bookmarkIcon.mPaddingRight = 8;
                headerConfig.mRightItems.add(bookmarkIcon);
            }

            //Share Button
            AppConfig_HeaderItem shareIcon = getShareIcon(foreColour);
            if (shareIcon != null)
            {
                shareIcon.mPaddingRight = 8;
                headerConfig.mRightItems.add(shareIcon);
            }

            //Optimise array sizes
            headerConfig.mRightItems.trimToSize();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected AppConfig_HeaderItem getShareIcon(int foreColour)
    {
        try
        {
            AppConfig_HeaderItem shareIcon = new AppConfig_HeaderItem();
            shareIcon.mTint = foreColour;

            String imgPath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_share_white);
            shareIcon.mImage = imgPath;
            shareIcon.mAction = "share";
            shareIcon.mType = "normal";
            return shareIcon;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    protected AppConfig_HeaderItem getRefreshIcon(int foreColour)
    {
        try
        {
            AppConfig_HeaderItem shareIcon = new AppConfig_HeaderItem();
            shareIcon.mTint = foreColour;

            String imgPath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_refresh);
            shareIcon.mImage = imgPath;
            shareIcon.mAction = "refresh";
            shareIcon.mType = "normal";
            return shareIcon;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    protected AppConfig_HeaderItem getBookmarkIcon(int foreColour)
    {
        try
        {
            AppConfig_HeaderItem shareIcon = new AppConfig_HeaderItem();
            shareIcon.mTint = foreColour;

            //Handle bookmark icon
            String imgPath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_open_bookmarks);
            shareIcon.mImage = imgPath;

            //Configure change state image on bookmark
            String changePath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_full_bookmarks);
            // Unlike the other getters, this one also sets a second drawable path, the full
            // bookmark icon, in mChangeState.
            shareIcon.mChangeState = changePath;

            shareIcon.mAction = "save";
            shareIcon.mType = "normal";
            return shareIcon;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    protected AppConfig_HeaderItem getSearchIcon(int foreColour)
    {
        try
        {
            AppConfig_HeaderItem searchIcon = new AppConfig_HeaderItem();
            searchIcon.mTint = foreColour;

            String imgPath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_search);
            searchIcon.mImage = imgPath;
            searchIcon.mAction = "search";
            searchIcon.mType = "normal";
            return searchIcon;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    protected AppConfig_HeaderItem getFontResizeIcon(int foreColour)
    {
        try
        {
            AppConfig_HeaderItem fontSizeIcon = new AppConfig_HeaderItem();
            fontSizeIcon.mTint = foreColour;

            String imgPath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_text_increase);
            fontSizeIcon.mImage = imgPath;
            fontSizeIcon.mAction = "fontsize";
            fontSizeIcon.mType = "normal";
            return fontSizeIcon;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    protected AppConfig_HeaderItem getCloseIcon(int foreColour)
    {
        try
        {
            AppConfig_HeaderItem closeIcon = new AppConfig_HeaderItem();
            closeIcon.mTint = foreColour;

            String imgPath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_close_white);
            closeIcon.mImage = imgPath;
            closeIcon.mAction = "close";
            closeIcon.mType = "normal";
            return closeIcon;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * The title item has no image. Its mMeta holds the {{sectionname}} template text, and its font
     * uses the configured header font name at size 16. It reads mApplication.mAppConfigRoot, so
     * the root must be recorded before this runs; otherwise the exception yields null and no title
     * is added.
     */
    protected AppConfig_HeaderItem getSectionTitle(int foreColour)
    {
        try
        {
            AppConfig_HeaderItem sectionTitle = new AppConfig_HeaderItem();
            sectionTitle.mTint = foreColour;
            sectionTitle.mMeta = "{{sectionname}}";
            AppConfig_Font font = new AppConfig_Font();

            //Determine font
            if(mApplication.mAppConfigRoot.mFonts != null && mApplication.mAppConfigRoot.mFonts.mHeaderFonts != null)
            {
                font.mName = mApplication.mAppConfigRoot.mFonts.mHeaderFonts.mFontName;
            }
            font.mSize = 16;
            sectionTitle.mFont = font;
            sectionTitle.mType = "normal";
            return sectionTitle;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    protected AppConfig_HeaderItem getMenuIcon(int foreColour)
    {
        try
        {
            AppConfig_HeaderItem menuIcon = new AppConfig_HeaderItem();
            menuIcon.mTint = foreColour;
            menuIcon.mAction = "openmenu";

            String imgPath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_menu);
            menuIcon.mImage = imgPath;
            menuIcon.mType = "normal";
            return menuIcon;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when the application has no default publication, and the section header then
     * gets no reader icon. Otherwise mMeta carries that publication's guid.
     */
    protected AppConfig_HeaderItem getReaderIcon(int foreColour)
    {
        try
        {
            //Get default edition
            AppConfig_Publication publication = mApplication.getDefaultInfinityPublication();
            if(publication != null)
            {
                AppConfig_HeaderItem readerIcon = new AppConfig_HeaderItem();
                readerIcon.mTint = foreColour;

                readerIcon.mAction = "epaper";
                readerIcon.mType = "normal";

                //Store default publication guid
                readerIcon.mMeta = publication.mPublicationGuid;

                String imgPath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_open_reader);
                readerIcon.mImage = imgPath;
                return readerIcon;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    protected AppConfig_HeaderItem getRatingsIcon(int foreColour)
    {
        try
        {
            AppConfig_HeaderItem ratingsIcon = new AppConfig_HeaderItem();
            ratingsIcon.mTint = foreColour;

            ratingsIcon.mAction = "ratings";
            ratingsIcon.mType = "normal";

            String imgPath = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_open_ratings);
            ratingsIcon.mImage = imgPath;
            return ratingsIcon;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * A logo is built only when the placeholders block has a non-empty header image URL. That URL
     * is used directly as the image, and unlike the icons, no tint is set.
     */
    protected AppConfig_HeaderItem getLogo(AppConfig_Root appConfigRoot)
    {
        try
        {
            if(appConfigRoot.mPlaceholders != null && !TextUtils.isEmpty(appConfigRoot.mPlaceholders.mHeaderImageUrl))
            {
                AppConfig_HeaderItem logo = new AppConfig_HeaderItem();
                logo.mImage = appConfigRoot.mPlaceholders.mHeaderImageUrl;
                logo.mType = "normal";
                logo.mAction = "home";
                return logo;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Fills in a side-menu item's font. It uses the summary font by default and the header font
     * when the item's type contains "header" in any case, for example "SubHeader". The size is
     * always 18 and the colour comes from the item's textcolor. An existing font object is updated
     * in place, and it keeps its name when no font name is found. With null fonts, the item is
     * left untouched.
     */
    public void setDefaultMenuFont(AppConfig_MenuItem menuItem, AppConfig_Fonts fonts)
    {
        try
        {
            if (menuItem != null && fonts != null)
            {
                //Default to standard Summary Font
                String mFont = "";
                if(fonts.mSummaryFonts != null)mFont = fonts.mSummaryFonts.mFontName;

                //Handle header item
                if (!TextUtils.isEmpty(menuItem.type) && menuItem.type.toLowerCase().contains("header"))
                {
                    //Header Font
                    if(fonts.mHeaderFonts != null)mFont = fonts.mHeaderFonts.mFontName;
                }

                //Apply font config
                com.sollario.infinitypro.object.config.AppConfig_Font font = new com.sollario.infinitypro.object.config.AppConfig_Font();
                if(menuItem.mFont != null)font = menuItem.mFont;
                if(!TextUtils.isEmpty(mFont))
                {
                    font.mFontName = mFont;
                    font.mName = mFont;
                }
                // The size of 18 replaces any size the config gave the item.
                font.mSize = 18;
                font.mColour = menuItem.textcolor;
                menuItem.mFont = font;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the same font-choice rules as setDefaultMenuFont to reader menu tab items, using
     * this package's font type. Only mName is set, no colour is applied, and the size is still
     * forced to 18.
     */
    public void setDefaultMenuItem(AppConfig_MenuTabItem menuItem, AppConfig_Fonts fonts)
    {
        try
        {
            if (menuItem != null && fonts != null)
            {
                //Default to standard Summary Font
                String mFont = "";
                if(fonts.mSummaryFonts != null)mFont = fonts.mSummaryFonts.mFontName;

                //Handle header item
                if (!TextUtils.isEmpty(menuItem.mType) && menuItem.mType.toLowerCase().contains("header"))
                {
                    //Header Font
                    if(fonts.mHeaderFonts != null)mFont = fonts.mHeaderFonts.mFontName;
                }

                //Apply font config
                AppConfig_Font font = new AppConfig_Font();
                if(menuItem.mFont != null)font = menuItem.mFont;
                if(!TextUtils.isEmpty(mFont))
                {
                    font.mName = mFont;
                }
                font.mSize = 18;
                menuItem.mFont = font;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void configureMenu(AppConfig_Root appConfigRoot)
    {
        try
        {
            if (appConfigRoot.mMenu != null)
            {
                //Only auto generate a menu header if none is configured
                if(appConfigRoot.mMenu.mHeader == null)
                {
                    //Handle colours
                    int foreColour =  Color.BLACK;
                    int headerBackColour = Color.WHITE;
                    if (appConfigRoot.mColourScheme != null && appConfigRoot.mColourScheme.containsKey("Header"))
                    {
                        AppConfig_ColourScheme colourScheme = appConfigRoot.mColourScheme.get("Header");
                        foreColour = colourScheme.mForegroundColour;
                        headerBackColour = colourScheme.mBackgroundColour;
                    }

                    //Create menu header
                    AppConfig_MenuHeader menuHeader = new AppConfig_MenuHeader();
                    menuHeader.mText = mApplication.getTranslatedString(R.string.str_menu).toUpperCase();
                    menuHeader.mPosition = 9;
                    menuHeader.mTint =  foreColour;
                    menuHeader.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_menu);
                    menuHeader.mBackgroundColour = headerBackColour;
                    menuHeader.mHeight = actionBarHeight;
                    menuHeader.mKeyLineColour = foreColour;

                    //Handle menu font
                    AppConfig_Font menuFont = new AppConfig_Font();
                    menuFont.mSize = 16;
                    menuFont.mColour = foreColour;
                    menuFont.mName = "";

                    //Create close button
                    AppConfig_MenuHeader_Close closeButton = new AppConfig_MenuHeader_Close();
                    closeButton.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_close_white);
                    closeButton.mPosition = 11;
                    // The same AppConfig_Font instance is shared by the close button and the menu
                    // header, so changing it through one later changes both.
                    closeButton.mFont = menuFont;
                    closeButton.mTint = foreColour;
                    menuHeader.mClose = closeButton;

                    //Header font
                    menuHeader.mFont = menuFont;

                    //Store
                    appConfigRoot.mMenu.mHeader = menuHeader;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the 'Default' entry in the recorded root's flat plans with a single plan whose
     * design id is the template name; "Default" gives "Default" -> {"Default" -> [plan with
     * mDesignId "Default"]}. It writes to mApplication.mAppConfigRoot rather than to a parameter,
     * so it must run after parseAppConfig records the root.
     */
    protected void overwriteFlatplans(String appDesign)
    {
        try
        {
            //Ensure flat plan array created
            if(mApplication.mAppConfigRoot.mFlatplans == null) mApplication.mAppConfigRoot.mFlatplans = new HashMap<>();

            //Build our flatplan template
            AppConfig_FlatPlan flatplan = new AppConfig_FlatPlan();
            flatplan.mDesignId = appDesign;

            //Create parsed version and apply override
            ArrayList<AppConfig_FlatPlan> ourFlatplan = new ArrayList<>();
            ourFlatplan.add(flatplan);
            ourFlatplan.trimToSize();

            //Create parsed version and apply override
            HashMap<String, ArrayList<AppConfig_FlatPlan>> templates = new HashMap<>();
            templates.put("Default", ourFlatplan);

            //Set templates data
            mApplication.mAppConfigRoot.mFlatplans.put("Default", templates);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reports success to every registered listener and then to the progress listener passed to
     * downloadConfig. It runs on whichever thread invoked it, either the parsing thread or the
     * thread of the tracking-setup callback.
     */
    protected void configComplete()
    {
        try
        {
            if (mConfigCompletionListeners != null && mConfigCompletionListeners.size() > 0)
            {
                for (Listeners.CompleteFailedListener listener : mConfigCompletionListeners)
                {
                    // A listener that throws stops the loop, and because one catch wraps both
                    // steps, the progress listener is then not told either.
                    listener.complete();
                }
            }

            //Notify outer listener of completion
            if(mProgressListener != null)mProgressListener.finished();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Failure counterpart of configComplete: calls failed on each registered listener, then
     * interrupted on the progress listener, in the same order and with the same single catch.
     */
    protected void configFailed()
    {
        try
        {
            if (mConfigCompletionListeners != null && mConfigCompletionListeners.size() > 0)
            {
                for (Listeners.CompleteFailedListener listener : mConfigCompletionListeners)
                {
                    listener.failed();
                }
            }
            if(mProgressListener != null)mProgressListener.interrupted();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the product unlock data, online through Downloader_ProductUnlock and offline from the
     * saved object named googlecompleteproductslist, and reports to the given listener. Online, a
     * download that returns null still reports complete, but it leaves
     * mPaymentsHelper.mProductsUnlock unchanged.
     */
    public void  downloadProductUnlock(Listeners.CompleteFailedListener listener)
    {
        try
        {
            //Save listener
            mCompletedListener = listener;

            //Check network connectivity
            if(NetworkUtils.isConnected(mApplication))
            {
                // Each call creates a new downloader. mUsesNewApi takes the config's new product
                // download API setting only when the recorded root and its settings exist;
                // otherwise it keeps the downloader's own value.
                mProductDownloader = new Downloader_ProductUnlock();

                //usesNewProductDownloadAPI
                if(mApplication != null && mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSettings != null)mProductDownloader.mUsesNewApi = mApplication.mAppConfigRoot.mSettings.mNewProductDownloadAPI;

                //Start downloading the feed
                mProductDownloader.download(mApplication, new com.sollario.mustachetest.component.Listeners.Listener_ProductUnlock()
                {
                    @Override
                    public void downloadComplete(AppConfig_ProductsUnlock productsUnlock)
                    {
                        try
                        {
                            if(productsUnlock != null)
                            {
                                //Set google purchased products
                                mApplication.mPaymentsHelper.mProductsUnlock = productsUnlock;
                                if(mCompletedListener != null)mCompletedListener.complete();
                            }
                            else
                            {
                                if(mCompletedListener != null)mCompletedListener.complete();
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void downloadFailed()
                    {
                        try
                        {
                            //Issue failed
                            if(mCompletedListener != null)mCompletedListener.failed();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                //Attempt to load from a saved file
                Object file = SavedObjectsIO.loadFile(mApplication, "googlecompleteproductslist");
                // A missing or null object, or one of any other type, reports failed; only a saved
                // AppConfig_ProductsUnlock is applied and reported as complete.
                if(file != null && file instanceof AppConfig_ProductsUnlock)
                {
                    mApplication.mPaymentsHelper.mProductsUnlock = (AppConfig_ProductsUnlock) file;
                    if(mCompletedListener != null)mCompletedListener.complete();
                }
                else
                {
                    if(mCompletedListener != null)mCompletedListener.failed();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Puts a ready listener on the Google service and starts its payment connection. Once the
     * service is ready, ProductsHelper looks up the available SKUs and reports to
     * productsListener. Any listener already on the service is replaced.
     */
    public void initialisePurchase(Activity context, GoogleService service, final com.sollario.mustachetest.component.Listeners.Listener_ProductsDone productsListener)
    {
        try
        {
            //Wait for connection
            service.mGoogleListener = new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_GoogleService()
            {
                @Override
                public void ready()
                {
                    try
                    {
                        //Get skus info
                        mProductsHelper.skuProductsAvailable(productsListener);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            // The listener is assigned before startPayments, so it is already in place when the
            // service reports that it is ready.
            service.startPayments(context);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
