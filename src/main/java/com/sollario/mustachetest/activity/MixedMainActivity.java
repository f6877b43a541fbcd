/*
 * Hosts the main screen: it builds an edition or a section content fragment, drives its loading,
 * and then runs a startup chain of weather, terms, login, data capture, zone and push prompts,
 * which doPostSplashscreen starts once. onCreate wires listeners into the application's navigation
 * helper and calls postConfigComplete, which leads through loadSplashscreen to initContent. When
 * content is ready, from cached editions, an editions download or the sections listener,
 * loadContent posts a task that loads the fragment, reapplies the theme and calls
 * doPostSplashscreen. The chain moves on through direct calls and through onActivityResult and
 * onRequestPermissionsResult; each step either opens a screen or dialog or calls the next step.
 * Shared flags such as hasContentInitiated, isProductsComplete and mAllowCommit gate when steps
 * may run, and onDestroy unregisters what the application still holds.
 */
package com.sollario.mustachetest.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.dynamicmenu.helpers.MenuHelper_Drawer;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.widgets.DynamicDrawerLayout;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.widget.NewContentView;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.fragment.content.Fragment_MixedContent_Edition;
import com.sollario.mustachetest.fragment.content.Fragment_MixedContent_Section;
import com.sollario.mustachetest.fragment.content.Fragment_Mixed_Content;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_Scroller;
import com.sollario.mustachetest.object.config.AppConfig_Settings;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;
import com.sollario.mustachetest.widget.PagerProgressBar;
import com.sollario.pushsuite.InfinityPushSuiteSDK;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.utilities.ColourUtils;
import com.sollario.utilities.DeviceUtils;
import com.pdftron.pdf.PDFNet;

import java.util.ArrayList;

public class MixedMainActivity extends Activity_WithHeader implements IActionHelper {
    /**
     * Request code checked in onActivityResult; a result with it resumes the startup chain through
     * doPostSplashscreen, which still applies its own once-only and readiness checks.
     */
    protected static final int REQUEST_SPLASHSCREEN = 1007;
    protected DynamicDrawerLayout mDrawerLayout;
    /**
     * Zone listener built in onCreate and given both to the navigation helper and to
     * showZonesSelector. A zone change re-runs the push step and rebuilds content; no selection
     * only re-runs the push step, so the chain still moves on.
     */
    protected com.sollario.mustachetest.component.Listeners.Listener_Zones mZonesListener;
    /**
     * Refresh dialog, created by refreshContent only when asked for and when none is showing;
     * dismissProgressDialog closes it two seconds after a load ends or a sections callback
     * arrives.
     */
    protected ProgressDialog mProgressDialog;

    //Push notifications
    protected boolean hasShownPush = false;
    //Sections
    public AppConfig_Scroller mScrollerConfig;
    /**
     * The sections listener this activity has registered with the shared sections handler.
     * initContent removes the previous one before adding a new one, and onDestroy removes it, so
     * repeated initContent calls do not stack listeners from this activity.
     */
    protected Listeners.Listener_Sections mSectionsListener;

    //Content
    public NewContentView mNewContent;
    /**
     * Rebuilt on each initContent call: an Edition fragment in content-edition mode, otherwise a
     * Section fragment. Header, theme, key line, back and refresh logic all branch on which of the
     * two it is.
     */
    protected Fragment_Mixed_Content mContentFragment;
    /**
     * Copied from settings.mHasHomePage in postConfigComplete.
     */
    protected boolean hasHomePage = false;

    //Used to swipe left to get articles
    protected PagerProgressBar mPagerProgressBar;
    /**
     * Copied from settings in postConfigComplete; when true and a pager progress bar exists, the
     * bar is made visible and initialised there.
     */
    protected boolean swipeToArticles = false;

    /**
     * Set at the end of each initContent call; doPostSplashscreen will not start the startup chain
     * until it is true.
     */
    protected boolean hasContentInitiated = false;

    /**
     * Used by onRequestPermissionsResult to start payments once every permission in request 180 is
     * granted.
     */
    protected GoogleService mGoogleService;
    /**
     * Three states: null, true or false. loadSplashscreen sets it to true; doPostSplashscreen
     * proceeds on null or true and waits only on false; the permission handler sets it to true
     * only when it is already non-null.
     */
    protected Boolean isProductsComplete = null;
    /**
     * Guard that lets postConfigComplete run its body once per activity instance.
     */
    protected boolean preventDoubling = false;

    /**
     * Built lazily by loadMenu from the login-aware menu config and then reused;
     * drawerLayoutSubscriptionChecker does nothing until it is set.
     */
    private MenuHelper_Drawer mMenuHelper;
    /**
     * Created once by createMetaHelper and handed to the menu helper.
     */
    private MetaHelper mMetaHelper;
    /**
     * Lets doPostSplashscreen start doPostCustomLauncher once, even though each content load and
     * the splash-screen result both call it.
     */
    private boolean hasStartedPostSplashscreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracks whether the launch intent carried the isRestart extra. The extra is removed after
        // it is read, so a later look at the same intent does not count it again.
        boolean isRestart = false;

        try {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isRestart")) {
                getIntent().removeExtra("isRestart");
                isRestart = true;
            }

            // A launcher intent that is not the task root finishes straight away
            if (isTaskRoot()
                    || !getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                    || getIntent().getAction() == null
                    || !getIntent().getAction().equals(Intent.ACTION_MAIN)
                    || isRestart) {
                // Any one of these lets the activity go on with fragment commits allowed: task
                // root, no launcher category, no action, an action other than MAIN, or a restart.
                mAllowCommit = true;
            } else {
                // A launcher MAIN intent reaching an instance that is not the task root is kept in
                // Activity_Basic.sIntent before finishing; the return skips all setup below.
                Activity_Basic.sIntent = getIntent();
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //Triggered from settings menu, when the user selects a new zone from the list
            mZonesListener = new com.sollario.mustachetest.component.Listeners.Listener_Zones() {
                @Override
                public void zoneChanged() {
                    try {
                        // A zone change both re-runs the push step and rebuilds the content
                        // fragment from scratch, with the refresh flag off.
                        checkPushNotifications();
                        initContent(false);

                        // Tracking records the publication name of the zone now selected.
                        if (mApplication.mUsesTracking) {
                            mApplication.mTrackingHelper.trackZonesChanged(MixedMainActivity.this, mApplication.mZoneHelper.getSelectedZone().mPublicationName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void noSelection() {
                    try {
                        checkPushNotifications();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The application's navigation helper holds this activity and its listeners; onDestroy
            // clears them again only while they still point here.
            mApplication.mNavigationHelper.mActivity = this;
            mApplication.mNavigationHelper.mZonesListener = mZonesListener;

            // The layout may have no drawer; later calls that might run without it check for null
            // first.
            mDrawerLayout = findViewById(R.id.mainActivity_drawerLayout);
            if (mDrawerLayout != null) {
                setupMenuHandler();
            }

            // Menu section taps go to the content fragment first; the drawers close only when the
            // fragment reports that it handled the tap.
            mApplication.mNavigationHelper.mSectionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mContentFragment != null && mContentFragment.handleMenuClick(view)) {
                            //We were handled
                            //Close the drawer "iOS Style"
                            if (mDrawerLayout != null) {
                                mDrawerLayout.closeDrawers();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The inherited weather click listener is stored on the navigation helper alongside
            // the others.
            mApplication.mNavigationHelper.mWeatherClickListener = getWeatherClickListener();
            // Starts the config-dependent setup, which leads on to building and loading the
            // content.
            postConfigComplete();

            // Logs the version reported by the PDF library.
            Log.d("DevTag", "PDF Version: "+ PDFNet.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads scroller and settings values from the application config, registers the drawer
     * re-check callback, then calls loadSplashscreen. If anything throws, the catch still calls
     * loadSplashscreen so content loading is not skipped; the guard is set first, so a failure
     * never lets the body run twice.
     */
    protected void postConfigComplete() {
        try {
            //Only run once
            if (!preventDoubling) {
                preventDoubling = true;
                // With no config root, the scroller, swipe and home-page fields keep their
                // defaults.
                if (mApplication.mAppConfigRoot != null) {
                    mScrollerConfig = mApplication.mAppConfigRoot.mScroller;
                    if (mApplication.mAppConfigRoot.mSettings != null) {
                        swipeToArticles = mApplication.mAppConfigRoot.mSettings.mSwipeIntoArticles;
                        if (swipeToArticles && mPagerProgressBar != null) {
                            //We need the progressbar to know when pages are loading
                            mPagerProgressBar.setVisibility(View.VISIBLE);
                            mPagerProgressBar.init(this);
                        }

                        hasHomePage = mApplication.mAppConfigRoot.mSettings.mHasHomePage;
                    }
                }
                //Add a listener so the drawer layout can be re-checked when triggered
                if (mApplication != null) {
                    // The application calls this back when its alarm fires, so the drawer menu can
                    // be rebuilt for the current login or subscription state.
                    mApplication.mDrawerLayoutSubscriptionChecker = new Listeners.Listener_AlarmTriggered() {
                        @Override
                        public void alarmTriggered() {
                            drawerLayoutSubscriptionChecker();
                        }
                    };
                }
                loadSplashscreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadSplashscreen();
        }
    }

    protected void setupMenuHandler() {
        try {
            boolean isContentEdition = mApplication.mIsContentEdition;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the application to check push state, marks products complete so doPostSplashscreen is
     * not held back, and builds the content fragment with the refresh flag off.
     */
    protected void loadSplashscreen() {
        try {
            mApplication.checkPush();

            isProductsComplete = true;
            initContent(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Used to apply visual aesthetics
    @Override
    protected void applyTheme() {
        // Runs after each content load from loadContent's posted task. The header is built first,
        // then the new-content view is taken from a Section fragment, then the fragment restyles
        // itself, and the drawer menu is rebuilt last.
        super.applyTheme();
        try {
            loadHeader();
            if (mContentFragment != null) {
                //If we are using new content functionality
                if (mContentFragment instanceof Fragment_MixedContent_Section) {
                    mNewContent = ((Fragment_MixedContent_Section) mContentFragment).mNewContentView;
                    // Tapping the new-content bar starts a refresh; getRefreshClickListener
                    // compares the tapped view's id with this container's id to track it as a tap
                    // rather than a pull.
                    if (mNewContent != null && mApplication.mSectionsUsesNewContent) {
                        mNewContent.mNewContentContainer.setOnClickListener(getRefreshClickListener());
                    }
                }

                mContentFragment.applyTheme();
                mContentFragment.nightModeNeedsUpdate();
            }

            loadMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds or reconfigures the drawer. The helpers are created once and reused, but the close
     * handler, the setup call, the drawer reaction and the close-drawers hook are set again on
     * every call, and that happens after each content load.
     */
    private void loadMenu() {
        try {
            if (mMetaHelper == null) {
                mMetaHelper = createMetaHelper();
            }

            if (mMenuHelper == null) {
                mMenuHelper = new MenuHelper_Drawer(mApplication.checkLoginLogoutNavigation(true), mMetaHelper);
            }

            // The drawer toggle stays on only when it was already on and the app is in
            // content-edition mode; once switched off here it stays off for later calls.
            if (useDrawerToggle) {
                useDrawerToggle = mApplication.mIsContentEdition;
            }

            // The close button builds a placeholder tab item whose text is the translated close
            // label, when one is configured, so the tracking helper can record the click from the
            // home page.
            mDrawerLayout.mCustomCloseClickListener = view -> {
                try {
                    AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
                    IMenuHeader header = ((IMenu_Complex) mMenuHelper.getConfig()).getHeader();
                    if (header != null) {
                        IMenuClose close = header.getClose();

                        if (close != null && !TextUtils.isEmpty(close.getText())) {
                            item.mText = mApplication.getTranslatedString(close.getText());
                        }
                    }

                    mApplication.mTrackingHelper.trackMenuItemClicked(mApplication.mContext, item, "HomePage");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            mDrawerLayout.setup(mMenuHelper, mToolbar, mNavTint, useDrawerToggle);

            mDrawerLayout.setDrawerReaction(opened -> onDrawerLayoutReacted(opened));
            // onPostCreate is also called from the activity's own onPostCreate; calling it again
            // here applies it after this new setup.
            mDrawerLayout.onPostCreate();

            // Lets the navigation helper close all drawers without holding the drawer layout
            // itself.
            mApplication.mNavigationHelper.setOnReadyToCloseDrawersListener(() -> {
                try {
                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeAllDrawers();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends drawer open and close events to tracking; nothing is recorded while the tracking
     * helper is absent.
     */
    private void onDrawerLayoutReacted(boolean opened) {
        try {
            if (mApplication.mTrackingHelper != null) {
                if (opened) {
                    mApplication.mTrackingHelper.trackMenuOpened(this);
                }
                else {
                    mApplication.mTrackingHelper.trackMenuClosed(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the application's shared helpers, including the static image handler, into one
     * MetaHelper for the drawer menu.
     */
    private MetaHelper createMetaHelper() {
        return new MetaHelper(
                mApplication.mFontsHelper,
                MustacheApplication.mImageHandler,
                mApplication.mNavigationHelper,
                mApplication.mSectionsHandler,
                mApplication.getMixedStyleHandler(),
                mApplication,
                mApplication.mTranslationsHelper
        );
    }

    /**
     * Rebuilds the content fragment and hooks up the callback that will later call loadContent.
     * Edition mode loads at once when editions for the default publication are cached, otherwise
     * it waits for a download; with no reader or no default publication, loadContent is not
     * called. Section mode starts a sections download and then re-registers the sections listener.
     * In both modes the fragment gets its UI listener and is committed, and hasContentInitiated is
     * set.
     */
    protected void initContent(final boolean isRefresh) {
        try {
            mContentFragment = null;

            if (mApplication.mIsContentEdition) {
                mContentFragment = new Fragment_MixedContent_Edition();

                //Dont bother if there is no reader configured
                if (mApplication.mAppConfigRoot.mReader != null) {
                    //Fetch the default publication
                    AppConfig_Publication _mPublication = mApplication.getDefaultInfinityPublication();

                    //Ensure no issues
                    if (_mPublication != null) {
                        //We may already have the editions, so use them if so
                        if (ReaderManager.mEditionStubs != null &&
                                ReaderManager.mEditionStubs.size() > 0 &&
                                ReaderManager.mEditionStubs.containsKey(_mPublication.mPublicationGuid)) {
                            // Cached path: the map must exist, be non-empty and hold an entry
                            // keyed by this publication's GUID. A map that holds only other
                            // publications falls through to a download.
                            loadContent(isRefresh);
                        }
                        else {
                            //Create a listener to hook onto
                            ReaderManager.mEditionsDownloadlistener = new com.sollario.readersdk.components.Listeners.EditionsDownloadListener() {
                                @Override
                                public void editionsDownloaded(ArrayList<EditionStub> editions) {
                                    try {
                                        //We have new data so we can load the content.
                                        loadContent(isRefresh);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void editionsFailed() {
                                }
                            };
                            //Trigger the download
                            mContentFragment.downloadEditions(_mPublication);
                        }
                    }
                }
            }
            else {
                // Starts the sections download with no dialog. Because _newContentTapped is true,
                // an unchanged sections set is downloaded with the update flag false.
                refreshContent(false, true);

                // Removing before adding keeps repeated initContent calls, such as those from zone
                // changes, from leaving old listeners behind.
                mApplication.mSectionsHandler.mSectionsListeners.remove(mSectionsListener);
                mSectionsListener = new Listeners.Listener_Sections() {
                    @Override
                    public void downloadComplete(ArrayList<Section> sections, boolean _addedNewSections) {
                        try {
                            // Every completed download, not only the first, reloads the fragment
                            // through loadContent with the refresh flag captured when this
                            // listener was made.
                            MixedMainActivity.this.loadContent(isRefresh);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void noUpdate() {
                        try {
                            //We have no update to process, close the dialog
                            dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void updateAvailable() {
                        try {
                            //We know there is more content, make sure the dialog gets dismissed
                            dismissProgressDialog();

                            //If we have new content, we show the bar
                            if (mNewContent != null && mApplication.mSectionsUsesNewContent) {
                                mNewContent.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void downloadFailed() {
                        try {
                            //The request failed, make sure to dismiss the dialog.
                            dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                //The listener acts as a callback to load things once sections have changed.
                mApplication.mSectionsHandler.mSectionsListeners.add(mSectionsListener);

                mContentFragment = new Fragment_MixedContent_Section();
                //Set callback for fragment
                ((Fragment_MixedContent_Section) mContentFragment).mSelectedArticlesHandler = new com.sollario.mustachetest.component.Listeners.Listener_ArticleHandler() {
                    @Override
                    public void articleRequested(Article _selectedArticle) {
                        try {
                            mSelectedArticle = _selectedArticle;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            //After fragments have been setup, commit them
            if (mContentFragment != null) {
                // The fragment can ask for the header to be rebuilt, or hide and show it; for
                // example showUi(false) sets the header view to GONE, so it takes no layout space.
                mContentFragment.mUpdateListener = new com.sollario.mustachetest.component.Listeners.Listener_UpdateUi() {
                    @Override
                    public void updateRequired() {
                        try {
                            loadHeader();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void showUi(boolean show) {
                        try {
                            if (show) {
                                mHeaderView.setVisibility(View.VISIBLE);
                            } else {
                                mHeaderView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // The commit is skipped while commits are blocked after state saving;
                // onResumeFragments calls commitFragment again.
                commitFragment();
            }

            // Set even when no load has started yet. loadContent posts its work, so by the time
            // that work calls doPostSplashscreen this flag is already true.
            hasContentInitiated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever the contentFragment container holds with the current fragment. It is
     * skipped while mAllowCommit is false, because the framework throws IllegalStateException for
     * a commit after onSaveInstanceState.
     */
    protected void commitFragment() {
        try {
            if (mAllowCommit && mContentFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragTrans = fragmentManager.beginTransaction();
                fragTrans.replace(R.id.contentFragment, mContentFragment);
                fragTrans.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        try {
            // Committing again here shows a fragment built while commits were blocked.
            commitFragment();

            // Edition mode always stops after the commit. In section mode, a sections change
            // flagged by the handler triggers a refresh with the progress dialog, and the sections
            // listener then reloads the content.
            if (mApplication.mIsContentEdition ||
                    !((MixedSectionsHandler) mApplication.mSectionsHandler).mSectionsChanged) {
                return;
            }

            //If it gets here that means sections changed, so download - rest of logic in the listener above.
            refreshContent(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Posts the content loading onto the handler
    protected void loadContent(final boolean isRefresh) {
        // Posting defers the work to a later pass of the handler's queue, after initContent has
        // committed the fragment and set hasContentInitiated, even when initContent itself made
        // the call. With no handler, nothing is loaded.
        try {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mContentFragment != null) {
                                //Process
                                mContentFragment.loadContent(isRefresh);
                            }

                            // Order matters here. The fragment loads first. applyTheme then
                            // rebuilds the header and picks up mNewContent from the fragment.
                            // After that the startup chain goes on (only on the first load) and
                            // the dialog is dismissed.
                            applyTheme();
                            doPostSplashscreen();
                            dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected OnClickListener getClickListener(String tag) {
        try {
            if (!TextUtils.isEmpty(tag)) {
                if (tag.equalsIgnoreCase("openmenu")) {
                    return getOpenMenuClickListener();
                } else if (tag.equalsIgnoreCase("refresh")) {
                    return getRefreshClickListener();
                } else if (tag.equalsIgnoreCase("epaper")) {
                    return getReaderClickListener();
                } else if (tag.equalsIgnoreCase("ratings")) {
                    return getRatingsClickListener();
                } else if (tag.equalsIgnoreCase("puzzles")) {
                    return getPuzzlesClickListener();
                } else if (tag.equalsIgnoreCase("openurl")) {
                    return getOpenUrlClickListener();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.getClickListener(tag);
    }

    /**
     * The URL is read from the clicked view's tag under R.id.tag_openurl, so each header item
     * carries its own URL; the tag is cast to String.
     */
    protected OnClickListener getOpenUrlClickListener() {
        try {
            return new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mApplication.openUrl(MixedMainActivity.this, (String) view.getTag(R.id.tag_openurl));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens puzzles through the application, passing this activity; null is returned only if
     * building the listener throws.
     */
    protected OnClickListener getPuzzlesClickListener() {
        try {
            return new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mApplication.loadPuzzles(MixedMainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returned for the "openmenu" tag; opens every drawer of the drawer layout.
     */
    protected OnClickListener getOpenMenuClickListener() {
        try {
            return new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mDrawerLayout.openAllDrawers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calls refreshContent with the dialog on. The second argument is true only when the clicked
     * view has the new-content container's id. With no container known the id stays 0, and a view
     * without an id reports View.NO_ID (-1), so such a click counts as a pull.
     */
    protected OnClickListener getRefreshClickListener() {
        try {
            return new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        //Note whether the new content container has been clicked on
                        int newContentId = 0;
                        if (mNewContent != null && mNewContent.mNewContentContainer != null) {
                            newContentId = mNewContent.mNewContentContainer.getId();
                        }
                        refreshContent(true, view.getId() == newContentId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The publication comes from an AppConfig_HeaderItem kept in the view's tag under
     * R.id.metaItem. A missing tag, a tag of another type or an empty mMeta does nothing. The
     * view's context is cast to AppCompatActivity for the call.
     */
    protected OnClickListener getReaderClickListener() {
        try {
            return new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Object tag = view.getTag(R.id.metaItem);
                        if (tag instanceof AppConfig_HeaderItem) {
                            AppConfig_HeaderItem item = (AppConfig_HeaderItem) tag;
                            if (!TextUtils.isEmpty(item.mMeta)) {
                                mApplication.loadPublication((AppCompatActivity) view.getContext(),
                                        item.mMeta);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens ratings through the application, checking first that the application is present.
     */
    protected OnClickListener getRatingsClickListener() {
        try {
            return new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mApplication != null) {
                            mApplication.loadRatings(MixedMainActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onHomeClickListener() {
        // A Section fragment with a selected article has its pager reset; every other case
        // finishes the activity. Back presses also come here when swipe-into-articles is on.
        try {
            //We have another page in the viewpager, go home and close the retrieved article
            if (mContentFragment != null && mContentFragment instanceof Fragment_MixedContent_Section && mSelectedArticle != null) {
                ((Fragment_MixedContent_Section) mContentFragment).zeroViewpager();
            }
            else {
                //Nowhere else to go...Over and out
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getHeaderTitle() {
        try {
            // The fragment supplies the title; an empty string is returned when there is no
            // fragment or the call throws.
            if (mContentFragment != null) {
                return mContentFragment.getHeaderTitle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected String getHeaderType() {
        try {
            // setKeyLine uses this as the key into the configured headers; null is returned when
            // there is no fragment.
            if (mContentFragment != null) {
                return mContentFragment.getHeaderType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Set by registerWeatherIcon so the weather callback in doPostCustomLauncher can set its
     * image; while it is null that callback updates nothing.
     */
    private ImageView weatherIcon;

    @Override
    protected void registerWeatherIcon(View view) {
        try {
            // The view passed in must be a LinearLayout that holds R.id.ivAccuweather; otherwise
            // the cast throws, the error is only logged and the icon stays null.
            weatherIcon = (ImageView) ((LinearLayout) view).findViewById(R.id.ivAccuweather);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the new-content bar, shows a progress dialog if asked, starts the download for the
     * current mode and records tracking. In edition mode a refresh is a full initContent(true). In
     * section mode a changed sections set is downloaded with the flag false; otherwise the flag is
     * the inverse of _newContentTapped, so a pull passes true and a bar tap passes false.
     */
    protected void refreshContent(boolean _showProgressDialog, boolean _newContentTapped) {
        try {
            //If they tapped the refresh bar, hide it again.
            if (mNewContent != null) {
                mNewContent.hide();
            }

            //Do not show a dialog on init
            if ((mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) && _showProgressDialog) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(mApplication.getTranslatedString(R.string.translations_refreshingContent) + getString(R.string.ellipsis));

                mProgressDialog.setMax(100);
                mProgressDialog.setCanceledOnTouchOutside(false);

                mProgressDialog.show();
            }

            //Do the downloading
            if (mApplication.mIsContentEdition) {
                //Edition content is refreshed by re-initialising the content
                this.initContent(true);
            }
            else if (((MixedSectionsHandler) mApplication.mSectionsHandler).mSectionsChanged) {
                mApplication.downloadSections(false);
            }
            else {
                //Download content
                mApplication.downloadSections(!_newContentTapped); //if they arent clicking the new content, show any updates
            }

            // Only refreshes that show a dialog are tracked. A bar tap is tracked with the current
            // section name and skipped when that name is empty, as it is for a Section fragment
            // with no current section; any other refresh is tracked as a pull.
            if (_showProgressDialog && mApplication.mTrackingHelper != null) {
                if (_newContentTapped) {
                    String sectionName = "";
                    if (mContentFragment instanceof Fragment_MixedContent_Section) {
                        Fragment_MixedContent_Section section = (Fragment_MixedContent_Section) mContentFragment;
                        if (section.mCurrentSection != null) {
                            sectionName = section.mCurrentSection.name;
                        }
                    }

                    if (!TextUtils.isEmpty(sectionName)) {
                        mApplication.mTrackingHelper.trackContentRefreshTapped(this, sectionName);
                    }
                }
                else {
                    mApplication.mTrackingHelper.trackContentRefreshPulled(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by request code. This class passes 1009 to showLogin and 1016 to
        // showDataCaptureForm, and checkHelpScreen uses 1019; each such result moves the startup
        // chain on a step. Codes not matched here go to the content fragment.
        try {
            if (requestCode == REQUEST_SPLASHSCREEN) {
                doPostSplashscreen();
            }
            else if (requestCode == 1009) {
                // After the login screen returns, the chain goes on to the data capture form only
                // if the subscriptions helper allows access; otherwise it stops here.
                if (mApplication.mSubscriptionsHelper.canAccessApp()) {
                    showDataCaptureForm();
                }
            }
            else if (requestCode == 1011) {
                verifyLoginStatus();
            }
            else if (requestCode == 1008) {
                // A successful result runs the pending after-login action; any other result drops
                // it, so a later success cannot run it.
                if (resultCode == RESULT_OK) {
                    if (mApplication.mAfterLoginRunner != null) {
                        mApplication.mAfterLoginRunner.run();
                    }
                }
                else {
                    if (mApplication.mAfterLoginRunner != null) {
                        //Must have failed, remove the listener.
                        mApplication.mAfterLoginRunner = null;
                    }
                }
            }
            else if (requestCode == 1016) {
                //We dont check result code, as on user CANCEL, we want to carry on anyway
                //On SUBMITTED, we also want to carry on.
                showZoneSelector();
            }
            else if (requestCode == 1061) {
                // Runs the pending action whatever the result code, and unlike the branch above it
                // does not clear it afterwards.
                if (mApplication.mAfterLoginRunner != null) {
                    mApplication.mAfterLoginRunner.run();
                }
            }
            else if (requestCode == ReaderConsts.ReaderRelated.ARCHIVE_RESULT) {
                //If we have returned from the reader
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from the reader is expected to carry a result intent; the
                    // edition comes from its "edition" parcelable.
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("edition")) {
                        EditionStub _edition = extras.getParcelable("edition");
                        mApplication.loadEdition(this, _edition);
                    }
                }
            }
            else if (requestCode == ReaderConsts.ReaderRelated.BOOKMARK_RESULT) {
                //If we are returning from the reader in order to go to another page inside this
                //or another edition
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("edition")) {
                        EditionStub _edition = extras.getParcelable("edition");
                        //Default to page 0 if requested
                        int page = 0;
                        //Look for the selected page
                        if (extras.containsKey("editionPage")) {
                            //Fetch the page object
                            SavedReaderPage savedPage = (SavedReaderPage) extras.getSerializable("editionPage");
                            // The page stays 0 when no page, or a null page object, comes back;
                            // for example a bookmark without a page opens the edition at page 0.
                            if (savedPage != null) {
                                page = savedPage.pageNumber;
                            }
                        }

                        //Load the new edition
                        mApplication.loadEdition(this, _edition, null, page);
                    }
                }
            }
            else if (requestCode == ReaderConsts.ReaderRelated.SEARCH_RESULT) {
                //If we are returning from the reader in order to jump to a calendar edition
                if (resultCode == RESULT_OK) {
                    //We passed the edition guid to which we should go, so fetch it out
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("eGuid")) {
                        //Find and load the matching stub
                        EditionStub _edition = ReaderManager.findEdition(extras.getString("eGuid"));

                        //Default to page 0 if requested
                        int page = 0;
                        if (extras.containsKey("position")) {
                            page = extras.getInt("position");
                        }

                        mApplication.loadEdition(this, _edition, null, page);
                    }
                }
            }
            else if (requestCode == 1017) {
                // On success the chain is re-entered at doPostCustomLauncher directly, bypassing
                // the once-only guard in doPostSplashscreen.
                if (resultCode == RESULT_OK) {
                    //Continue onwards
                    doPostCustomLauncher();
                }
            }
            else if (requestCode == 786) {
                //No result handling for this request
            }
            else if (requestCode == 1019) {
                if (resultCode == RESULT_OK) {
                    // Records that the help screen was seen, which checkHelpScreen reads to skip
                    // it later; commit writes synchronously.
                    SharedPreferences sharedPrefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                    sharedPrefs.edit().putBoolean("shownHelpForm", true).commit();
                }
            }
            else if (mContentFragment != null) {
                // Only unmatched codes reach the fragment; a code handled above is never passed
                // on, even if the fragment also uses it.
                mContentFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the weather load, whose result fills the header icon and text later, then goes
     * straight on to the terms dialog or the login check without waiting for the weather.
     */
    protected void doPostCustomLauncher() {
        try {
            mApplication.loadAccuWeather(this, new OnEventListener<Accuweather_Temperature>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(Accuweather_Temperature result) {
                    try {
                        if (weatherIcon != null) {
                            // An icon value of -1 skips the image; any other value, turned to
                            // text, picks the asset loaded through UpdatedStaticUtils.
                            if (result.WeatherIcon != -1) {
                                //Load in, and set the icon
                                Drawable drawable = UpdatedStaticUtils.loadWeatherIcon(mApplication.getAssets(), String.valueOf(result.WeatherIcon));
                                weatherIcon.setImageDrawable(drawable);
                            }

                            TextView weatherText = (TextView) findViewById(R.id.tvCurrentWeather);
                            // The text is the imperial value followed directly by its unit, with
                            // no space between them.
                            weatherText.setText("" + result.Temperature.Imperial.Value + result.Temperature.Imperial.Unit);

                            //Just in case the user clicks the icon, we need the link to be accurate.
                            mApplication.mAppConfigRoot.mWeather.mMeta = result.MobileLink;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            });

            // Terms are checked only when settings turn the popup on; with no settings at all the
            // chain goes straight to the login check.
            if (mApplication.mAppConfigRoot.mSettings != null && mApplication.mAppConfigRoot.mSettings.mTermsPopup) {
                checkForAcceptedTerms();
            }
            else {
                //Go ahead!
                verifyLoginStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts doPostCustomLauncher when all of these hold: it has not started before, initContent
     * has finished at least once, and products are not flagged incomplete. Example: once
     * loadSplashscreen sets isProductsComplete to true and the first loadContent task runs, the
     * chain starts; a second load finds the guard set and does nothing.
     */
    protected void doPostSplashscreen() {
        try {
            //Check all conditions have been met.
            //Also ensure that it wasn't false since it has a nullable.
            if (!hasStartedPostSplashscreen && hasContentInitiated && (isProductsComplete == null || isProductsComplete)) {
                hasStartedPostSplashscreen = true;
                doPostCustomLauncher();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the terms dialog until the user accepts it once; acceptance is found by the preference
     * key existing, not by its value. If terms were already accepted it goes straight to
     * verifyLoginStatus; with no config root or settings neither happens.
     */
    protected void checkForAcceptedTerms() {
        try {
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSettings != null) {
                final AppConfig_Settings settings = mApplication.mAppConfigRoot.mSettings;
                final SharedPreferences sharedPreferences = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                if (!sharedPreferences.contains("acceptedTermsAndConditions")) {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Tapping outside does not close the dialog, so the continue button is the way
                    // on from here.
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.setContentView(R.layout.dialog_terms);

                    Button termsButton = (Button) dialog.findViewById(R.id.dialog_terms_termsButton);
                    // A button with no configured URL is hidden rather than left without an
                    // action.
                    if (!TextUtils.isEmpty(settings.mTermsUrl)) {
                        termsButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    mApplication.openUrl(MixedMainActivity.this, mApplication.mAppConfigRoot.mSettings.mTermsUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else {
                        termsButton.setVisibility(View.GONE);
                    }
                    Button privacyButton = (Button) dialog.findViewById(R.id.dialog_terms_privacyButton);
                    if (!TextUtils.isEmpty(settings.mPrivacyUrl)) {
                        privacyButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    mApplication.openUrl(MixedMainActivity.this, mApplication.mAppConfigRoot.mSettings.mPrivacyUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else {
                        privacyButton.setVisibility(View.GONE);
                    }

                    Button confirmButton = (Button) dialog.findViewById(R.id.dialog_terms_continueButton);
                    confirmButton.setOnClickListener(new OnClickListener() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void onClick(View v) {
                            try {
                                //Save it
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("acceptedTermsAndConditions", true);
                                // commit writes synchronously, so the key exists before the login
                                // check runs.
                                editor.commit();

                                //Also trigger an auto go...
                                verifyLoginStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // finally closes the dialog even if saving or the login check
                                // throws.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    dialog.show();
                }
                else {
                    //Terms already accepted, carry on
                    verifyLoginStatus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Used once content loading completes
    protected void dismissProgressDialog() {
        // The Section fragment's spinner and the progress dialog close two seconds (2000 ms)
        // later, not at once. It is called after every content load and on the sections noUpdate,
        // updateAvailable and downloadFailed callbacks, and each call posts its own delayed task.
        try {
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mContentFragment != null && mContentFragment instanceof Fragment_MixedContent_Section) {
                                ((Fragment_MixedContent_Section) mContentFragment).dismissSpinner();

                            }

                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Lifecycle

    @Override
    protected void onDestroy() {
        // Tears down application-held helpers and this activity's sections listener before the
        // parent's onDestroy. The navigation helper's references are cleared only while its
        // activity is still this one, so a newer instance that has already registered itself keeps
        // its listeners.
        try {
            if (mApplication.mBackgroundRefreshHandler != null) {
                mApplication.mBackgroundRefreshHandler.destroy();
            }

            if (mApplication.mAccuWeatherHelper != null) {
                mApplication.mAccuWeatherHelper.destroy();
            }

            mApplication.mSectionsHandler.mSectionsListeners.remove(mSectionsListener);

            if (mApplication.mNavigationHelper.mActivity == this) {
                mApplication.mNavigationHelper.mActivity = null;
                mApplication.mNavigationHelper.mZonesListener = null;
                mApplication.mNavigationHelper.mSectionClickListener = null;
                mApplication.mNavigationHelper.mWeatherClickListener = null;
                mApplication.mNavigationHelper.setOnReadyToCloseDrawersListener(null);
                mApplication.mDrawerLayoutSubscriptionChecker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
    //endregion

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void setKeyLine() {
        // Colours the header key line and styles the new-content bar from the header config for
        // the current header type. Nothing happens without configured headers or a key line view.
        try {
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mHeaders != null) {
                if (mApplication.mAppConfigRoot.mHeaders.size() > 0) {
                    if (mHeaderKeyLine != null) {
                        //See if this header has been defined
                        AppConfig_Header header = mApplication.mAppConfigRoot.mHeaders.get(getHeaderType());

                        //If no custom header has been defined, will use the default...
                        if (header == null) {
                            // "Default".toLowerCase() gives "default", so the headers map is
                            // expected to hold that lower-case key.
                            header = mApplication.mAppConfigRoot.mHeaders.get("Default".toLowerCase());
                        }

                        //Ensure the default header is found. must be explicitly defined at the moment.
                        if (header != null) {
                            // tintColour is the current section's colour, or the first available
                            // section's colour when none is current; it stays 0 outside Section
                            // fragments. A key line tint of "section", in any case, uses that
                            // colour; any other value is parsed as an RGB colour.
                            int tintColour = 0;
                            if (mContentFragment instanceof Fragment_MixedContent_Section) {
                                Fragment_MixedContent_Section _frag = (Fragment_MixedContent_Section) mContentFragment;
                                if (_frag.mCurrentSection != null) {
                                    tintColour = _frag.mCurrentSection.sectionColour;
                                }
                                else {
                                    // Expects mAvailableSections to hold at least one entry
                                    // whenever no section is current.
                                    tintColour = mApplication.mSectionsHandler.mAvailableSections.get(0).sectionColour;
                                }
                            }

                            if ("section".equalsIgnoreCase(header.mKeyLineTint)) {
                                mHeaderKeyLine.setBackgroundColor(tintColour);
                            }
                            else {
                                int colour = ColourUtils.convertRgbToColour(header.mKeyLineTint);
                                mHeaderKeyLine.setBackgroundColor(colour);
                            }

                            if (mNewContent != null && mApplication.mSectionsUsesNewContent) {
                                // Fallback example: when the section colour is 0 or section
                                // tinting is off, and the key line tint is not "section", the bar
                                // takes the key line colour. When the key line tint is "section"
                                // the value is left as it is, so a 0 colour leaves the bar
                                // unstyled.
                                if (tintColour == 0 || !mApplication.mSectionsTintNewContentWithSectionColour) {
                                    //Fall back to keyline colour
                                    if (!"section".equalsIgnoreCase(header.mKeyLineTint)) {
                                        tintColour = ColourUtils.convertRgbToColour(header.mKeyLineTint);
                                    }
                                }

                                // 0 counts as no colour here, so a fully transparent colour never
                                // styles the bar.
                                if (tintColour != 0) {
                                    //Border
                                    ShapeDrawable border = new ShapeDrawable();
                                    border.getPaint().setColor(Color.WHITE);

                                    ShapeDrawable background = new ShapeDrawable();
                                    background.getPaint().setColor(tintColour);

                                    ShapeDrawable arrow = new ShapeDrawable();
                                    arrow.getPaint().setColor(tintColour);

                                    // Layer order is background, white border, tinted top layer.
                                    // The border is inset 3 dp and the top layer 4 dp, which
                                    // leaves a white ring about 1 dp wide inside the tinted edge;
                                    // at a density scale of 2.0, dp3 is 6 px and dp4 is 8 px, so
                                    // the ring is 2 px.
                                    Drawable[] layers = new Drawable[3];
                                    layers[0] = background;
                                    layers[1] = border;
                                    layers[2] = arrow;

                                    LayerDrawable layerDrawable = new LayerDrawable(layers);
                                    final float scale = DeviceUtils.getScreenDensityScale(this);

                                    int dp3 = Math.round(3 * scale);
                                    int dp4 = Math.round(4 * scale);

                                    layerDrawable.setLayerInset(1, dp3, dp3, dp3, dp3);
                                    layerDrawable.setLayerInset(2, dp4, dp4, dp4, dp4);

                                    //Apply to the drawables
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                        mNewContent.mRootContainer.setBackground(layerDrawable);
                                    }
                                    else {
                                        mNewContent.mRootContainer.setBackgroundDrawable(layerDrawable);
                                    }
                                    //Set the text to white
                                    String newContent = mApplication.mTranslationsHelper.getTranslation(R.string.content_newContent);

                                    mNewContent.mUpdatedContentText.setText(newContent);
                                    mNewContent.mUpdatedContentText.setTextColor(Color.WHITE);
                                    ImageView newContentButtonIcon = mNewContent.mUpdatedContentButton;
                                    // SRC_ATOP paints the icon's drawn pixels white and keeps its
                                    // shape, to match the white text on the tinted bar.
                                    newContentButtonIcon.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void verifyLoginStatus() {
        // When login is required and the subscriptions helper reports "noLogin", the login screen
        // opens with request code 1009 and onActivityResult carries the chain on; otherwise the
        // chain moves straight to the data capture form.
        try {
            //Triggered if user is not already logged in
            if (mApplication.mAppRequiresLogin &&
                    mApplication.mSubscriptionsHelper.hasLogin().equals("noLogin")) {
                //Triggers new login screen - shared code
                mApplication.showLogin(this, null, 1009);
            }
            else {
                //If a contact information form is available, generate the request...
                showDataCaptureForm();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the help activity with request code 1019 unless help was already seen or the app is in
     * content-edition mode. onActivityResult stores the seen flag only on RESULT_OK, so a help
     * screen closed any other way shows again the next time this runs.
     */
    private void checkHelpScreen() {
        SharedPreferences sharedPrefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
        boolean shownHelp = sharedPrefs.getBoolean("shownHelpForm", false);
        //If they have already seen them, continue onwards
        if (!shownHelp && !mApplication.mIsContentEdition) {
            //Show them
            Intent helpActivity = new Intent(this, Activity_Helper.class);
            this.startActivityForResult(helpActivity, 1019);
        }
    }

    @SuppressLint("ApplySharedPref")
    protected void showDataCaptureForm() {
        // Opens the configured form with request code 1016, whose result leads to
        // showZoneSelector. When mShowUntilCompleted is false the key is written right after
        // opening, so the form appears once; when it is true this method never writes the key and
        // the form opens on every pass.
        try {
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mDataCaptureForm != null) {
                SharedPreferences sharedPreferences = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                if (!sharedPreferences.contains("shownDataCaptureForm")) {
                    mApplication.showDataCaptureForm(this, 1016);
                    if (!mApplication.mAppConfigRoot.mDataCaptureForm.mShowUntilCompleted) {
                        sharedPreferences.edit().putBoolean("shownDataCaptureForm", true).commit();
                    }
                }
                else {
                    //No data capture form needed, show zones form (if required)
                    showZoneSelector();
                }
            }
            else {
                //No data capture form available, show zones form (if required)
                showZoneSelector();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showZoneSelector() {
        // Posted to the handler so the check runs on a later pass rather than inside the caller,
        // such as onActivityResult. The selector shows only with more than one zone and no default
        // chosen, and its listener, mZonesListener, carries on to the push step.
        try {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //If multiple zones and no default zone selected yet, show selection
                            if (mApplication.mZoneHelper.getZoneCount() > 1 && !mApplication.mZoneHelper.hasSelectedDefaultZone()) {
                                mApplication.showZonesSelector(MixedMainActivity.this, mZonesListener);
                            }
                            else {
                                //check push notifications if file available
                                checkPushNotifications();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkPushNotifications() {
        // With no push config the chain goes straight to processing received pushes. Otherwise the
        // preference dialog shows once per activity instance while the push SDK reports no user
        // preference; its dismiss listener carries on to doPostPushNotifications whichever way it
        // closes.
        try {
            if (mApplication.mAppConfigRoot == null || mApplication.mAppConfigRoot.mPush == null) {
                doPostPushNotifications();
                return;
            }

            if (!InfinityPushSuiteSDK.checkUserPreference(this) && !hasShownPush) {
                //Ensure that this is only done once, otherwise user could rotate and
                //re-trigger the dialogs
                hasShownPush = true;

                Dialog dialog = showPushDialog();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            else {
                doPostPushNotifications();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Overriding this allows inherited classes to still run this logic
    protected void doPostPushNotifications() {
        // Last step of the startup chain: processing any pushes already received, through the
        // inherited handleReceivedPushes.
        try {
            handleReceivedPushes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog showPushDialog() {
        Dialog dialog = null;
        // Builds, but does not show, a yes/no dialog with a translated title and message; both
        // buttons go to handlePushUserResponse. It catches Error as well as Exception and returns
        // null if building failed.
        try {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        handlePushUserResponse(dialog, which);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(mApplication.getTranslatedString(R.string.settings_notifications_title));
            builder.setMessage(mApplication.getTranslatedString(R.string.str_push_preference));
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    doPostPushNotifications();
                }
            });
            builder.setPositiveButton(android.R.string.yes, onClickListener)
                    .setNegativeButton(android.R.string.no, onClickListener);

            dialog = builder.create();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return dialog;
    }

    protected void handlePushUserResponse(DialogInterface dialog, int which) {
        // Yes asks the application for the contacts permission. Any other button stores a negative
        // preference in the push SDK and cancels the dialog, whose dismiss listener then moves the
        // chain on.
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mApplication.requestContactsPermission(this);
            } else {
                InfinityPushSuiteSDK.setUserPreference(mApplication, false);
                dialog.cancel();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 180 starts payments only when every permission was granted: for example results
        // {GRANTED, DENIED} count 1 of 2 and take the other branch, which marks products complete
        // and retries doPostSplashscreen. An empty result array does nothing. Request 786
        // downloads weather when the result is empty or its first entry was not granted.
        try {
            if (requestCode == 180) {
                if (grantResults.length > 0) {
                    int grantedCount = 0;
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            grantedCount++;
                        }
                    }

                    if (grantedCount == grantResults.length) {
                        //Do all subsequent processing
                        mGoogleService.startPayments(this);
                    } else {
                        // Only a non-null flag is set to true; a null flag stays null, which
                        // doPostSplashscreen treats the same as true.
                        if (isProductsComplete != null) {
                            //Flag completion
                            isProductsComplete = true;
                        }

                        doPostSplashscreen();
                    }
                }
            }
            else if (requestCode == 786) {
                //Proceed if there are no results or the permission was not granted
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (mApplication.mAccuWeatherHelper != null) {
                        mApplication.mAccuWeatherHelper.downloadWeather();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            drawerLayoutSubscriptionChecker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the application for a menu rebuilt for the current login state and pushes it into the
     * drawer. It runs on each resume and when the application's alarm listener fires; it does
     * nothing until loadMenu has built the menu helper, or while the subscriptions helper, logout
     * menu or drawer is missing, and a null menu leaves the drawer as it is.
     */
    protected void drawerLayoutSubscriptionChecker() {
        try {
            //Subscription requirements can change while the activity is paused
            boolean checkRequirements = mApplication.mSubscriptionsHelper != null && mApplication.mMenuLogout != null &&
                    mDrawerLayout != null && mMenuHelper != null;

            if (checkRequirements) {
                //This will not callback, it will just update the drawer sections
                AppConfig_Menu updatedMenu = mApplication.checkLoginLogoutNavigation(false);

                if (updatedMenu != null) {
                    mDrawerLayout.updateMenuContent(updatedMenu);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing in this class sets the flag back to true afterwards; onResumeFragments still
        // calls commitFragment, which then skips the commit.
        try {
            //Prevent fragment commits once the state has been saved
            mAllowCommit = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            //Fires the post-created state on the drawerlayout
            if (mDrawerLayout != null) {
                mDrawerLayout.onPostCreate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void loadHeader() {
        super.loadHeader();

        // After the parent builds the header, a Section fragment refreshes its bookmark state, and
        // an Edition fragment with no header config rebuilds the toolbar: a logo if a header image
        // URL is set, then optional refresh, zones and settings icons. Last, the fragment is told
        // about the header's size.
        try {
            //Mixed header, content fragment is the key here.
            if (mContentFragment != null) {
                //Add the content specific logic
                if (mContentFragment instanceof Fragment_MixedContent_Section) {
                    if (mBookmarkedImage != null && mBookmarkedConfig != null) {
                        updateBookmarked();
                    }
                }

                else if (mContentFragment instanceof Fragment_MixedContent_Edition) {
                    //Don't show this in articles
                    if (mHeaderView != null && mHeader == null) {
                        mHeaderView.clearViews();

                        boolean hasZones = false;
                        if (mApplication.mAppConfigRoot != null) {
                            if (mApplication.mAppConfigRoot.mPlaceholders != null) {
                                if (!TextUtils.isEmpty(mApplication.mAppConfigRoot.mPlaceholders.mHeaderImageUrl)) {
                                    //Set alignment based on device used
                                    //Tablets center, phones left
                                    int alignment = mApplication.isPhone ? Gravity.LEFT : Gravity.CENTER;
                                    mHeaderView.createLogo(this, alignment);
                                }
                            }

                            // The zones icon needs zones configured and more than one of them; a
                            // single zone gives no icon, and with no config root hasZones stays
                            // false.
                            hasZones = mApplication.mZoneHelper.hasZones() && mApplication.mZoneHelper.getZoneCount() > 1;
                        }

                        //Support explicitly defining refresh
                        if (getResources().getBoolean(R.bool.buildFlag_showRefreshIconForEditionTemplates)) {
                            //Add meta item within the header
                            mHeaderView.createToolbarIcon(this, R.drawable.ic_refresh, getRefreshClickListener(), Gravity.RIGHT);
                        }

                        if (hasZones) {
                            //Add meta item within the header
                            mHeaderView.createToolbarIcon(this, R.drawable.ic_zones, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // This zones listener only reloads content and records
                                        // tracking; unlike mZonesListener it does not re-run the
                                        // push step, and it ignores no selection.
                                        mApplication.mZoneHelper.showZonesSelector((MixedMainActivity) v.getContext(), new com.sollario.mustachetest.component.Listeners.Listener_Zones() {
                                            @Override
                                            public void zoneChanged() {
                                                try {
                                                    initContent(false);

                                                    if (mApplication.mUsesTracking) {
                                                        mApplication.mTrackingHelper.trackZonesChanged(MixedMainActivity.this, mApplication.mZoneHelper.getSelectedZone().mPublicationName);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void noSelection() {

                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        if (getResources().getBoolean(R.bool.buildFlag_showSettingsIconForEditionTemplates)) {
                            mHeaderView.createToolbarIcon(this, R.drawable.ic_open_settings, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        mApplication.showSettings((Activity) v.getContext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }

                // With a header config, the fragment update is posted so the header can finish
                // building first. Otherwise the toolbar's measured height is passed at once, and
                // it can still be 0 before the first layout pass.
                if (mHeader != null && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mContentFragment != null && mHeader != null) {
                                    //Fire the fragment logic
                                    mContentFragment.updateForHeader(mHeader);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else {
                    mContentFragment.updateForHeader(mToolbar.getMeasuredHeight());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setToolbarHeightToDefault() {
        super.setToolbarHeightToDefault();
        try {
            //The view must be rendered before we can get a proper height, so we do after it has been measured
            mToolbar.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mContentFragment.updateForHeader(mToolbar.getMeasuredHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The drawer, for example its toggle, gets the first chance at the item; items it does
            // not handle go to the parent.
            if (mDrawerLayout != null) {
                if (mDrawerLayout.onOptionsItemSelected(item)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onBackPressed() {
        // With swipe-into-articles on, back always goes to onHomeClickListener, so open drawers
        // are not closed first in that mode. Otherwise back closes an open left or right drawer
        // before falling back to the default.
        try {
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSettings != null &&
                    mApplication.mAppConfigRoot.mSettings.mSwipeIntoArticles) {
                onHomeClickListener();
            }
            else if (mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(Gravity.LEFT) || mDrawerLayout.isDrawerOpen(Gravity.RIGHT))) {
                mDrawerLayout.closeAllDrawers();
            }
            else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performMenuItemAction(final IMenuItem menuItem, final View view) {
        // Closes the drawers and runs the navigation action 250 ms later; with no handler the
        // drawers close but the action never runs.
        try {
            mDrawerLayout.closeAllDrawers();
            //Give the drawers time to close before performing the action
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mApplication.mNavigationHelper.performMenuItemAction(menuItem, view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performMenuTabAction(final IMenuTab menuTab, final View view) {
        // Same timing as performMenuItemAction, for a menu tab: the drawers close at once and the
        // tab action follows 250 ms later.
        try {
            mDrawerLayout.closeAllDrawers();
            //Give the drawers time to close before performing the action
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mApplication.mNavigationHelper.performMenuTabAction(menuTab, view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleBlockedAppAccess() {
        finish();
    }

    @Override
    protected int getLayout() {
        // Layout for the parent to inflate; it supplies the contentFragment container used by
        // commitFragment and, optionally, the drawer layout.
        return R.layout.activity_main_mixed;
    }
}
