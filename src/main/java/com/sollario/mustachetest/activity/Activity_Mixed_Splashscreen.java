/*
 * Runs the launch screen: it shows a cached splash, downloads the app config, and moves on to the
 * main screen only once several independent start-up tasks have all reported in. Config download
 * leads to loadSplashscreen and the product-unlock download, then subscription config. A loaded
 * splash plus checked subscriptions lead to translations, the GDPR consent dialog, a user id
 * lookup and the purchase check. Feed and edition downloads start at the same point. Callbacks
 * arrive on several threads and share the boolean flags below; each path ends in finishedSplashy,
 * which starts the next activity only when every flag is true. File-backed steps hop to a worker
 * pool, and view changes go back through mHandler.
 */
package com.sollario.mustachetest.activity;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.sollario.googlelicensing.Listeners.LicenceListener;
import com.sollario.googlelicensing.SimpleChecker;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.PublicKey;
import com.sollario.mustachetest.fragment.mustache.Fragment_Splashscreen;
import com.sollario.mustachetest.fragment.subscription.GDPRDialogFragment;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.readersdk.components.Listeners.EditionsDownloadListener;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.Listeners.CompleteFailedListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_Mixed_Splashscreen extends Activity_Basic{

    protected static final String TAG = "Activity_Mixed_Splashscreen";

    /**
     * File names passed to FileManipUtils, so the splash chosen from one launch's config can be
     * shown at the start of the next launch before any download finishes.
     */
    protected static final String
        SPLASH_IMAGE = "splashImage",
        SPLASH_TEMPLATE = "splashTemplate",
        SPLASH_COLOURS = "splashColours";

    /**
     * Set only after super.onCreate, so a completeCreate call arriving earlier from the
     * application init callback does nothing.
     */
    protected boolean activityReady = false;
    /**
     * Shared progress flags. mIsProductsComplete, mFeedDownloaded, mPublicationDownloaded,
     * mMinTimePassed and mHasAdMobSetup gate finishedSplashy. mSplashLoaded and
     * mSubscriptionsChecked gate markReady. The *Once flags stop a step from running twice when
     * both a success and a failure path, or several callers, can reach it.
     */
    protected boolean
            mSplashLoaded,
            mSubscriptionsChecked,
            mSplashClosedOnce,
            mHasAdMobSetup,
            mIsProductsComplete,
            mDownloadOnce,
            mFeedDownloaded,
            mPublicationDownloaded,
            mMinTimePassed,
            mLoadSubscriptionConfigOnce,
            mTranslateFilesOnce,
            mCheckSubscriptionsOnce;

    /**
     * Kept so onDestroy can release the licence check if it is still running.
     */
    private SimpleChecker mSimpleChecker;

    //Flipper Pages
    protected RelativeLayout mImageContainer;
    protected ImageView imageView;
    protected ProgressBar mProgressBar;
    protected TextView textView, textView2, retryButton;

    /**
     * The same instance is handed to the splash fragment and exposed as
     * mApplication.mSplashListener, so splash and subscription progress from outside this class
     * reach the same gate.
     */
    protected Listeners.Listener_Splash mListener;
    protected Fragment_Splashscreen mMustache;
    protected Listeners.ProgressListener mProgressListener;
    protected ViewFlipper mViewFlipper;

    /**
     * Holds a GDPR dialog that could not be shown while the activity was inactive; onResume shows
     * it and clears this field.
     */
    protected Listeners.GDPRDialogResponseListener mGdprListener;
    protected com.sollario.images.component.Listeners.Listener_ImageLoader mImageListener;

    protected GoogleService mGoogleService;
    /**
     * Kept so onDestroy clears ReaderManager's static listener only if it still points at this
     * activity's listener.
     */
    protected EditionsDownloadListener mEditionsListener;
    /**
     * True when the launching intent carries an "isRestart" extra; it suppresses the app-launch
     * tracking event.
     */
    protected boolean isRestart;

    @Override
    protected int getLayout() {
        return R.layout.activity_splashscreen;
    }

    /**
     * Empty: no login validation is done on the splash screen.
     */
    @Override
    protected void validateLogin() {

    }

    /**
     * completeCreate can be reached twice: once from the application init callback and once after
     * super.onCreate. It does its work only when mIsInitialised and activityReady are both true.
     * If init completes before activityReady is set, the first call is a no-op and the second does
     * the work. If init finishes later, the second call is the no-op and the callback does the
     * work. The failed callback does nothing, so start-up waits here if init fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //init application first
        try {
            Application application = getApplication();
            if (application != null) {
                ((MustacheApplication) application).initApplication(this, new CompleteFailedListener() {
                    @Override
                    public void complete() {
                        completeCreate();
                    }
                    @Override
                    public void failed() {

                    }
                });
            }

            //detect intent from restart
            if(getIntent().hasExtra("isRestart")){
                isRestart = true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        //complete setup if we are ready
        try {
            activityReady = true;
            completeCreate();
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Wires up the views, ad initialisation, the splash and readiness listeners, the cached
     * splash, the config download and the minimum-time timer. Each later step is driven by
     * callbacks from these.
     */
    protected void completeCreate(){
        //initialise main application
        try {
            if (mApplication != null && mApplication.mIsInitialised && activityReady){

                mViewFlipper = (ViewFlipper) mRootView;
                if (mViewFlipper != null) {
                    mProgressBar = (ProgressBar) mViewFlipper.findViewById(R.id.progressBar);
                    mImageContainer = (RelativeLayout) mViewFlipper.findViewById(R.id.imageView_container);
                    imageView = (ImageView) mViewFlipper.findViewById(R.id.imageView);
                    textView = (TextView) mViewFlipper.findViewById(R.id.textView);
                    textView2 = (TextView) mViewFlipper.findViewById(R.id.textView2);
                    retryButton = (TextView) mViewFlipper.findViewById(R.id.button);


                    // Retry appears on the offline page. It is only acted on when online: it
                    // switches back to the progress page and restarts the whole config download
                    // with a new progress listener.
                    if (retryButton != null) {
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (ReaderManager.isOnline()) {
                                        setProgressVisible();
                                        downloadConfig();
                                    } else {
                                        Toast.makeText(v.getContext(), getString(R.string.No_Internet_Connection), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                //workout if we should init ads or not
                final SharedPreferences sharedPref = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                // The preference remembers that the Mobile Ads SDK was seen initialised, so later
                // launches skip the status probe. It does not replace the in-process
                // mMobileAdsInitialized flag, which is what decides below whether initialise must
                // run.
                boolean hasChecked = sharedPref.getBoolean("mobileadInitCheck", false);
                if (!hasChecked) {
                    if (checkMobileAdInitiazationStatus() != null) {
                        mApplication.mMobileAdsInitialized = true;
                        sharedPref.edit().putBoolean("mobileadInitCheck", true).apply();
                    }
                }

                // Either way mHasAdMobSetup ends up true. If ads are already initialised this
                // happens immediately; otherwise it happens in the initialisation callback, which
                // also calls finishedSplashy in case it is the last gate to clear.
                if(mApplication.mMobileAdsInitialized) {
                    //we have already checked this
                    mHasAdMobSetup = true;
                }else{
                    //we haven't checked and we also don't know if ads have been initialised yet so we have to assume they haven't
                    //init ad mob now during splashscreen
                    final boolean finalHasChecked = hasChecked;
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            try {
                                if (!finalHasChecked && sharedPref != null) {
                                    sharedPref.edit().putBoolean("mobileadInitCheck", true).apply();
                                }

                                //both of these can be set
                                mApplication.mMobileAdsInitialized = true;
                                mHasAdMobSetup = true;
                                finishedSplashy();
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                }

                // markReady and subscriptionsChecked share one rule: the first time both
                // mSplashLoaded and mSubscriptionsChecked are true, translations load and the feed
                // downloads start. Repeated calls are harmless because translateFiles and
                // downloadFeedContents each run once.
                mListener = new Listeners.Listener_Splash() {
                    @Override
                    public void markReady() {
                        try {
                            if (mSplashLoaded && mSubscriptionsChecked) {
                                translateFiles();
                                downloadFeedContents();
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void subscriptionsChecked() {
                        try {
                            mSubscriptionsChecked = true;
                            if (mSplashLoaded && mSubscriptionsChecked) {
                                translateFiles();
                                downloadFeedContents();

                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                };
                // Success and failure are treated alike, so a splash image that fails to load does
                // not block start-up.
                mImageListener = new com.sollario.images.component.Listeners.Listener_ImageLoader() {
                    @Override
                    public void complete(String imageId) {
                        try {
                            mSplashLoaded = true;
                            mListener.markReady();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(String imageId) {
                        try {
                            mSplashLoaded = true;
                            mListener.markReady();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                mApplication.mSplashListener = mListener;

                // The cached splash is shown while the new config downloads. Both steps may later
                // set the same flipper page, and the later call wins.
                checkForExistingSplashScreen();
                downloadConfig();

                // Guarantees the splash stays up at least 2000 ms. If every other gate is already
                // open, this call is the one that starts the main activity.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mMinTimePassed = true;
                            finishedSplashy();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the SDK status cannot be read: it throws IllegalStateException before
     * initialisation. A non-null result is taken to mean ads were already initialised.
     */
    protected InitializationStatus checkMobileAdInitiazationStatus() {
        try {
            return MobileAds.getInitializationStatus();
        }
        catch (IllegalStateException e){
            Log.w(TAG,"IllegalStateException: Trying to check MobileAdInit");
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads saved files, so the main thread hands the work to the reader thread pool, which calls
     * this method again off the main thread. The runnable removes itself from the pool after it
     * runs. An image and a template may both be cached; each shows its own flipper page.
     */
    protected void checkForExistingSplashScreen(){
        try {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            checkForExistingSplashScreen();
                            ReaderThreadPoolManager.getInstance().removeRunnable(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {

                //load image placeholder
                Object object = FileManipUtils.loadFile(this, SPLASH_IMAGE);
                // instanceof also rejects a missing or unreadable file, since null fails the test.
                if (object instanceof AppConfig_Placeholder) {
                    setImageVisible();
                    checkSplashScreenImageSetup((AppConfig_Placeholder)object);
                    mApplication.applyPlaceHolder(imageView, (AppConfig_Placeholder) object, mImageListener);
                }

                //load template
                object = FileManipUtils.loadFile(this, SPLASH_TEMPLATE);
                if (object instanceof AppConfig_FlatPlan) {
                    setTemplateVisible();

                    //load colour scheme
                    AppConfig_ColourScheme colourScheme = null;
                    // The colour scheme is optional; a missing file leaves it null and the
                    // template's own colours apply.
                    Object colourSchemeObject = FileManipUtils.loadFile(this, SPLASH_COLOURS);
                    if(colourSchemeObject instanceof AppConfig_ColourScheme){
                        colourScheme = (AppConfig_ColourScheme) colourSchemeObject;
                    }
                    loadMustache((AppConfig_FlatPlan) object, colourScheme);

                }

            }

        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The progress listener switches the bar from indeterminate to a real value on the first
     * update. On finish it loads the splash, records tracking, then downloads product-unlock data.
     * Both outcomes of that download continue to subscription config. On interruption it may show
     * the offline page.
     */
    protected void downloadConfig(){
        try {

            mProgressListener = new Listeners.ProgressListener() {
                @Override
                public void updateProgress(Integer integer) {
                    try {
                        if (mProgressBar != null) {
                            mProgressBar.setIndeterminate(false);
                            mProgressBar.setProgress(integer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void finished() {
                    try {
                        loadSplashscreen();
                        if (mApplication.mTrackingHelper != null) {

                            // A relaunch flagged isRestart still records the splash view but not a
                            // new app launch.
                            if(!isRestart) {
                                mApplication.mTrackingHelper.trackAppLaunch(Activity_Mixed_Splashscreen.this);
                            }

                            mApplication.mTrackingHelper.trackViewSplashScreen(Activity_Mixed_Splashscreen.this);
                        }

                        mApplication.mConfigHelper.downloadProductUnlock(new CompleteFailedListener() {
                            @Override
                            public void complete() {
                                try {
                                    loadSubscriptionConfig();
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed() {
                                try {
                                    loadSubscriptionConfig();
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                        });

                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void interrupted() {
                    try {
                        configFailedToLoad();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }

            };
            mApplication.mConfigHelper.downloadConfig(mProgressListener);

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Picks the splash from the freshly downloaded config, saves it for next launch and displays
     * it. A "Splash" flat plan wins over a "Splash" image placeholder. With neither, the saved
     * files are deleted and the splash counts as loaded so start-up is not held up. Nothing
     * happens while mAppConfigRoot is null. Like checkForExistingSplashScreen, it re-dispatches
     * itself to the pool because it writes files.
     */
    protected void loadSplashscreen(){
        try {
            if(mApplication.mAppConfigRoot != null) {

                //check we are on main thread
                if(Looper.myLooper() == Looper.getMainLooper()){

                    ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadSplashscreen();
                                ReaderThreadPoolManager.getInstance().removeRunnable(this);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                }else {
                    if (mApplication.mAppConfigRoot.mFlatplans != null && mApplication.mAppConfigRoot.mFlatplans.containsKey("Splash")) {
                        setTemplateVisible();

                        AppConfig_ColourScheme splashColours = null;
                        // getFlatPlan may return null. Nothing is then saved, but loadMustache
                        // still runs with a null template.
                        AppConfig_FlatPlan splashTemplate = mApplication.getFlatPlan("Splash", "Splash");
                        if (splashTemplate != null) {
                            FileManipUtils.saveToFile(this, splashTemplate, SPLASH_TEMPLATE);
                        }

                        //look for colour scheme
                        if (mApplication.mAppConfigRoot.mColourScheme != null && mApplication.mAppConfigRoot.mColourScheme.containsKey("Splash")) {
                            splashColours = mApplication.mAppConfigRoot.mColourScheme.get("Splash");
                            if (splashColours != null) {
                                FileManipUtils.saveToFile(this, splashColours, SPLASH_COLOURS);
                            }
                        }
                        loadMustache(splashTemplate, splashColours);


                    } else if (mApplication.mAppConfigRoot.mPlaceholders != null) {
                        HashMap<String, AppConfig_Placeholder> placeholders = mApplication.mAppConfigRoot.mPlaceholders.mImages;
                        if (placeholders != null && placeholders.containsKey("Splash")) {
                            AppConfig_Placeholder placeHolder = placeholders.get("Splash");
                            if (placeHolder != null) {
                                setImageVisible();

                                // instanceof also acts as a null check, because the view lookup in
                                // completeCreate may have failed.
                                if (imageView instanceof ImageView) {

                                    checkSplashScreenImageSetup(placeHolder);
                                    mApplication.applyPlaceHolder(imageView, "Splash", mImageListener);
                                }

                                // Saved even when the image view is missing, so the next launch
                                // can still use it.
                                FileManipUtils.saveToFile(mApplication, placeHolder, SPLASH_IMAGE);
                            }
                        } else {
                            // Deleting the cached files stops a splash that has been removed from
                            // config from reappearing on the next launch.
                            clearExistingSplash();
                            mSplashLoaded = true;
                            mListener.markReady();
                        }
                    } else {
                        clearExistingSplash();
                        mSplashLoaded = true;
                        mListener.markReady();
                    }
                }

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Touches views, so calls from a worker thread are re-posted to the main thread through the
     * image container's view queue.
     */
    protected void checkSplashScreenImageSetup(final AppConfig_Placeholder placeHolder){
        try {
            if(Looper.myLooper() != Looper.getMainLooper()){
                mImageContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        checkSplashScreenImageSetup(placeHolder);
                    }
                });
            }
            else {
                if (placeHolder != null) {

                    // A content type of "ScaleToFill", in any letter case, maps to FIT_CENTER; any
                    // other value leaves the scale type the layout set.
                    if (!TextUtils.isEmpty(placeHolder.mContentType) && placeHolder.mContentType.equalsIgnoreCase("ScaleToFill")) {
                        if (imageView instanceof ImageView) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }

                    // A colour of -1 is skipped, leaving the container's existing background.
                    if (placeHolder.mBkgColour != -1 && mImageContainer != null) {
                        mImageContainer.setBackgroundColor(placeHolder.mBkgColour);
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Deletes the three cached splash files so no stale splash is shown at the next start.
     */
    protected void clearExistingSplash(){
        try {

            //only called on background thread
            FileManipUtils.deleteFile(this, SPLASH_TEMPLATE);
            FileManipUtils.deleteFile(this, SPLASH_COLOURS);
            FileManipUtils.deleteFile(this, SPLASH_IMAGE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the offline page only when the device reports no connection. Otherwise a failed
     * download leaves the progress page as it is.
     */
    protected void configFailedToLoad(){

        try {
            if (!ReaderManager.isOnline()) {
                setOfflineVisible();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void setProgressVisible(){
        try {
            setViewFlipperPage(0);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void setOfflineVisible(){
        try {
            setViewFlipperPage(1);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void setImageVisible(){
        try {
            setViewFlipperPage(2);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void setTemplateVisible(){
        try {
            setViewFlipperPage(3);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pages are switched through mHandler, so these helpers can be called from pool threads. The
     * switch is skipped when the page is already showing. Page order in the flipper: 0 progress, 1
     * offline, 2 image, 3 template.
     */
    protected void setViewFlipperPage(final int position){
        try {
            if(mHandler != null ) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Activity_Mixed_Splashscreen.this != null && mViewFlipper != null && mViewFlipper.getDisplayedChild() != position) {
                                mViewFlipper.setDisplayedChild(position);
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Synchronized because the cached-splash path and the downloaded-config path may both call it
     * from pool threads. The null check adds only one splash fragment, so the fragment added first
     * keeps its template even if newer config arrives. mSplashLoaded is set here, but markReady is
     * not called from this method.
     */
    protected synchronized void loadMustache(AppConfig_FlatPlan splashTemplate, AppConfig_ColourScheme splashColours){
        try {
            if (mMustache == null) {
                mMustache = new Fragment_Splashscreen();
                if (splashTemplate != null) {
                    mMustache.mFlatPlan = splashTemplate;
                }
                //if we have colour scheme overwrite
                if (splashColours != null){
                    mMustache.mColourScheme = splashColours;
                }
                mMustache.mListener = mListener;
                FragmentManager mFragmentManager = getSupportFragmentManager();
                FragmentTransaction mTransaction = mFragmentManager.beginTransaction();

                mTransaction.add(R.id.fragmentContainer, mMustache);
                mTransaction.commit();
            }
            mSplashLoaded = true;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reached from both the success and the failure callbacks of the product-unlock download, so
     * the once flag stops subscription config from loading twice.
     */
    protected void loadSubscriptionConfig(){
        try {
            if (!mLoadSubscriptionConfigOnce) {

                mLoadSubscriptionConfigOnce = true;
                mApplication.mSubscriptionsHelper.loadConfig(mApplication.mAppConfigRoot.mSubscriptions);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the localised strings file from the config folder under the app cache directory. Only
     * once the strings are loaded is the GDPR dialog checked, so its text can use the
     * translations.
     */
    protected void translateFiles(){
        try {
            if (!mTranslateFilesOnce) {

                mTranslateFilesOnce = true;
                String filePath = mApplication.mCacheDir + "/config/localized.json";
                mApplication.mTranslationsHelper.loadTranslationsFile(filePath, new Listeners.Listener_TranslationsLoaded() {
                    @Override
                    public void translationsLoaded() {
                        try {
                            checkGDPRDialog();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Every branch ends with mIsProductsComplete true and a call to finishedSplashy. The purchase
     * setup is waited on only when the "Payments" service has app subscriptions, reader
     * subscriptions or single purchases. It is skipped when immediate account requests are
     * disabled, when there is no "Payments" service, or when it has no products.
     */
    protected void checkSubscriptions(){
        try {
            if (!mCheckSubscriptionsOnce) {

                mCheckSubscriptionsOnce = true;
                if (!mApplication.mDisableImmediateGoogleAccountRequest) {
                    if (mApplication.mSubscriptionsHelper.mServices.containsKey("Payments")) {
                        mGoogleService = (GoogleService) mApplication.mSubscriptionsHelper.mServices.get("Payments");
                        // The "Payments" service is cast to GoogleService here.
                        // onRequestPermissionsResult later uses mGoogleService to start payments.
                        if (mGoogleService.hasAppSubscriptions || mGoogleService.hasReaderSubscriptions || mGoogleService.hasSinglePurchase) {

                            mIsProductsComplete = false;
                            mApplication.mConfigHelper.initialisePurchase(Activity_Mixed_Splashscreen.this, mGoogleService, new Listeners.Listener_ProductsDone() {
                                @Override
                                public void ready() {
                                    try {
                                        mIsProductsComplete = true;
                                        finishedSplashy();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failed() {
                                    try {
                                        mIsProductsComplete = true;
                                        finishedSplashy();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            //nothing to check so we done
                            mIsProductsComplete = true;
                            finishedSplashy();
                        }

                    } else {
                        mIsProductsComplete = true;
                        finishedSplashy();
                    }
                } else {
                    mIsProductsComplete = true;
                    finishedSplashy();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A stored true answer skips the dialog and goes straight to the user id step. A missing or
     * false answer shows the dialog again. Disagreeing closes the activity, and start-up never
     * reaches the main screen.
     */
    protected void checkGDPRDialog(){
        try{
            SharedPreferences sharedPref = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            Listeners.GDPRDialogResponseListener responseListener = new Listeners.GDPRDialogResponseListener() {
                @Override
                public void userAgreed() {
                    getUsedId();
                }

                @Override
                public void userDisagreed() {

                    //exit application
                    finish();
                }
            };

            //only skip the dialog if the user has already agreed
            if(sharedPref.contains("GDPR_dialog_response") && sharedPref.getBoolean("GDPR_dialog_response", false)){
                responseListener.userAgreed();
            }else{
                // A dialog cannot be shown while inactive, so it is deferred to onResume through
                // mGdprListener.
                if(mIsActive) {
                    showGDPRDialog(responseListener);
                }
                else{
                    mGdprListener = responseListener;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posted to mHandler because it runs from the translations callback. The message is the policy
     * copy from subscription config when that config exists, otherwise the built-in string. Title
     * and button labels go through the translation helper.
     */
    protected void showGDPRDialog(final Listeners.GDPRDialogResponseListener responseListener){
        try {
             mHandler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        //run on UI thread
                        GDPRDialogFragment dialog = new GDPRDialogFragment();

                        //message
                        String messageString;
                        if(mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSubscriptions != null) {
                            messageString = mApplication.mAppConfigRoot.mSubscriptions.mPolicyCopy;
                        }
                        else{
                            messageString = getResources().getString(R.string.subscriptions_accept_privacy);
                        }

                        //arguments
                        Bundle bundle = new Bundle();
                        bundle.putString("GDPR_title", mApplication.getTranslatedString(R.string.gdpr_dialog_title));
                        bundle.putString("GDPR_msg", messageString);
                        bundle.putString("GDPR_positive", mApplication.getTranslatedString(R.string.agree));
                        bundle.putString("GDPR_negative", mApplication.getTranslatedString(R.string.disagree));

                        dialog.setArguments(bundle);
                        dialog.setGDPRDialogResponseListener(responseListener);

                        dialog.show(getSupportFragmentManager(), "gdprDialog");
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Looks for a stored user id. If there is none, it runs the licence check and saves any
     * non-empty id from a success, failure or developer-error response. Every outcome, including
     * an exception here, goes on to checkSubscriptions.
     */
    private void getUsedId(){
        try{
            //check for userID
            SharedPreferences sharedPref = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            if(sharedPref != null){
                String userId = sharedPref.getString("savedUserID",null);
                if (TextUtils.isEmpty(userId)) {

                    mSimpleChecker = new SimpleChecker(this, PublicKey.GOOGLE_PUBLIC_KEY);
                    mSimpleChecker.doCheck(new LicenceListener() {

                        @Override
                        public void success(int responseCode, String userID) {
                            if (!TextUtils.isEmpty(userID)) {
                                saveUserId(userID);
                            }
                            checkSubscriptions();
                        }

                        @Override
                        public void failed(int responseCode, String userID) {
                            if (!TextUtils.isEmpty(userID)) {
                                saveUserId(userID);
                            }
                            checkSubscriptions();
                        }

                        @Override
                        public void developerError(int responseCode, String userID) {
                            if (!TextUtils.isEmpty(userID)) {
                                saveUserId(userID);
                            }
                            checkSubscriptions();
                        }
                    });
                }
                else{
                    //already have userid
                    checkSubscriptions();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            //failed to init - continue
            checkSubscriptions();
        }
    }


    /**
     * Empty or null ids are ignored, so an earlier saved id is never cleared by a blank response.
     */
    private void saveUserId(String userID){
        try{
            if(!TextUtils.isEmpty(userID)) {
                final SharedPreferences sharedPref = getSharedPreferences("userPreferences"
                        , Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("savedUserID", userID);
                editor.apply();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }





    /**
     * Runs once. With a custom launch screen both the feed and the publication are fetched.
     * Otherwise only one is fetched and the other's flag is set at once so finishedSplashy does
     * not wait for it. Example: a non-edition app sets mPublicationDownloaded true here and waits
     * only for the feed.
     */
    protected void downloadFeedContents() {
        try {

            if (!mDownloadOnce) {
                mDownloadOnce = true;

                //detect custom splash download content
                if (mApplication.mAppConfigRoot.mCustomLaunchScreen != null) {
                    downloadPublication();
                    downloadFeed();
                }
                else {
                    if (mApplication.mIsContentEdition) {
                        mFeedDownloaded = true;
                        downloadPublication();
                    } else {
                        mPublicationDownloaded = true;
                        downloadFeed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is registered before downloadSections starts, so a fast result is not missed.
     * It removes itself on completion or failure, and either outcome marks the feed as done.
     * updateAvailable and noUpdate leave the flag unchanged.
     */
    protected void downloadFeed() {

        try {
            com.sollario.infinitypro.component.Listeners.Listener_Sections listener = new com.sollario.infinitypro.component.Listeners.Listener_Sections() {
                @Override
                public void updateAvailable() {

                }

                @Override
                public void downloadComplete(ArrayList<Section> loadedSections, boolean fromCache) {
                    try {
                        mFeedDownloaded = true;
                        mApplication.mSectionsHandler.mSectionsListeners.remove(this);
                        finishedSplashy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void noUpdate() {
                }

                @Override
                public void downloadFailed() {
                    try {
                        mFeedDownloaded = true;
                        mApplication.mSectionsHandler.mSectionsListeners.remove(this);
                        finishedSplashy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mApplication.mSectionsHandler.mSectionsListeners.add(listener);
            mApplication.downloadSections(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The edition listener is stored in ReaderManager's static field; editions failing or
     * downloading both mark the publication as done. updateEditionsForLoginChanged runs before the
     * download starts. If there is no default publication, nothing is downloaded and
     * mPublicationDownloaded keeps its current value.
     */
    protected void downloadPublication() {
        try {

            AppConfig_Publication publication = mApplication.getDefaultInfinityPublication();

            if (publication != null) {
                ReaderManager.mEditionsDownloadlistener = mEditionsListener = new EditionsDownloadListener() {
                    @Override
                    public void editionsFailed() {
                        try {
                            mPublicationDownloaded = true;
                            finishedSplashy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void editionsDownloaded(ArrayList<EditionStub> arrayList) {
                        try {
                            mPublicationDownloaded = true;
                            finishedSplashy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                mApplication.updateEditionsForLoginChanged();
                ReaderManager.downloadEditions(publication.mPublicationGuid);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Called by every callback that opens a gate, so the last one to arrive triggers the move.
     * Example: feed done, products done, ads set up and publication flagged done, but only 1500 ms
     * gone; nothing happens until the 2000 ms timer sets mMinTimePassed and calls this again. The
     * start is posted to mHandler so it runs on the handler's thread.
     */
    protected void finishedSplashy(){
        try{

            //purchase check or init news loaded
            if (mIsProductsComplete && mFeedDownloaded && mMinTimePassed && mPublicationDownloaded && mHasAdMobSetup) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                });

            }

        }
        catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Several gates can be re-checked after all are true, so mSplashClosedOnce makes sure only one
     * activity is started. Any "pushNotification" bundle from the launch intent is passed on. The
     * target is the custom launcher when config defines a custom launch screen, otherwise the main
     * screen. The splash finishes so back navigation skips it.
     */
    protected void startMainActivity(){
        try {

            if(!mSplashClosedOnce) {
                mSplashClosedOnce = true;

                Bundle pushBundle = null;
                if (getIntent() != null && getIntent().getExtras() != null) {
                    pushBundle = getIntent().getExtras().getBundle("pushNotification");
                }

                //we have custom splash screen

                Intent intent;
                if (mApplication.mAppConfigRoot.mCustomLaunchScreen != null) {
                    intent = new Intent(this, Activity_CustomLauncher.class);
                }
                //else use standard splash handling
                else {
                    intent = new Intent(this, MixedMainActivity.class);
                }


                if (pushBundle != null) {
                    intent.putExtra("pushNotification", pushBundle);
                }

                startActivity(intent);
                finish();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    //=======================SYSTEM OVERRIDES=========================

    @Override
    protected void onResume() {
        // Shows a GDPR dialog that was deferred while inactive, then clears it so it is not shown
        // twice.
        super.onResume();

        try {
            if (mGdprListener != null && mIsActive) {
                showGDPRDialog(mGdprListener);
                mGdprListener = null;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //change layout
        try {

            // Rebuilds the splash from the downloaded config. Because loadMustache keeps an
            // existing fragment, only the image/template choice and the saved files are refreshed.
            loadSplashscreen();
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }



    /**
     * For request 180, payments start only when every result is granted. Example: two results with
     * one granted gives result 1 against length 2, so products are marked complete and start-up
     * continues without purchases. For request 191, only the first result counts, and a denial
     * closes the activity. Empty result arrays, from a cancelled request, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {

            //purchase permissions request
            if (requestCode == 180) {
                if (grantResults.length > 0) {

                    int result = 0;
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            result++;
                        }
                    }


                    if (result == grantResults.length) {
                        //we have permission
                        mGoogleService.startPayments(this);

                    }
                    //failed so mark as complete
                    else {
                        mIsProductsComplete = true;
                        finishedSplashy();
                    }

                }
            }
            //account permissions request
            else if(requestCode == 191){
                if (grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //we have permission and can get google
                        getUsedId();
                        checkSubscriptions();

                    }
                    //permission denied so exit
                    else {
                        finish();
                    }

                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For request code 192 with RESULT_OK, the chosen account name is stored as the user id;
     * saveUserId ignores an empty name.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && requestCode == 192){
            if (data != null) {
                String userID = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                saveUserId(userID);
            }
        }

    }

    /**
     * Clears the references this activity left on the application object and on ReaderManager's
     * static field, so later callbacks do not reach a destroyed activity. The edition listener is
     * cleared only if no other code has replaced it.
     */
    @Override
    protected void onDestroy() {
        try {
            //remove references to singleton
            mApplication.mSplashListener = null;
            if (mEditionsListener != null && ReaderManager.mEditionsDownloadlistener == mEditionsListener) {
                ReaderManager.mEditionsDownloadlistener = null;
            }
            if (mSimpleChecker != null){
                mSimpleChecker.onDestroy();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Empty: blocked app access is not handled on the splash screen.
     */
    @Override
    protected void handleBlockedAppAccess() {

    }
}
