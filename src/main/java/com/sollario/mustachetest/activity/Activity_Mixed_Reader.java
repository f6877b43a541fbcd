/*
 * Reader screen that adds to the base reader: a configurable header or page-navigation toolbar, a
 * side drawer menu, banner and interstitial adverts, page-label formatting and analytics tracking.
 * onCreate reads the reader header and advert configs from the application before the base setup
 * runs. The overridden setup hooks then wire views and click listeners, and onResume rebuilds the
 * drawer and the banner. Each page change runs through pageChange, which formats the label, tracks
 * direction, decides on an interstitial and refreshes banners and menu adapters. The fields
 * mPrevPage, mPageDirection and mConfigChanged are shared between page changes and the rotation
 * handling in readerContainerConfigCheck.
 */
package com.sollario.mustachetest.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IDrawerReaction;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.widgets.DynamicDrawerLayout;
import com.sollario.images.ImageHandler;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.FontsHelper;
import com.sollario.mustachetest.component.helper.MixedMenuHelper_Drawer;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.mustachetest.component.helper.TranslationsHelper;
import com.sollario.mustachetest.fragment.reader.Fragment_Mixed_ReaderProContainer;
import com.sollario.mustachetest.fragment.reader.singlepdf.Fragment_SinglePdfReaderContainer;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.mustachetest.widget.HeaderView;
import com.sollario.mustachetest.widget.InterstitialAdvert;
import com.sollario.mustachetest.widget.MixedProNavigation;
import com.sollario.readersdk.components.Listeners.Listener_EditionUpdate;
import com.sollario.readersdk.components.Listeners.Listener_Reader;
import com.sollario.readersdk.components.Listeners.Listener_ReaderMenuUpdateMonitor;
import com.sollario.readersdk.components.Listeners.PageChangeListener;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;

public class Activity_Mixed_Reader extends Activity_Reader implements IActionHelper {
	
	/**
	 * Set by readerContainerConfigCheck on a configuration change and cleared by the next
	 * checkForInterstitial call, so one page change after a rotation is treated as a re-layout
	 * rather than a swipe.
	 */
	protected boolean mConfigChanged = false;
	/**
	 * Starts true so the first page change after launch is not tracked as next or previous;
	 * checkMovementDirection clears it and NewEditionLaunched sets it again.
	 */
	protected boolean mEditionLaunched = true;
	/**
	 * mPrevPage starts at -1, so the first real page is always seen as a change; mPageDirection is
	 * 1 when the last move went to a lower page and -1 when it went to a higher or equal one.
	 */
	protected int mPrevPage = -1, mPageDirection = 1;
	/**
	 * Makes loadBannerAdverts skip its first call, because onResume has already built a banner.
	 */
	protected boolean mFirstRun = true;
	protected ImageButton mToggleToolbarButton;
	protected TextView mPageCount;
	/**
	 * Tracks the intended toolbar state; toggleToolbar flips it before the animation runs.
	 */
	protected boolean mShowingToolbar = true;
	
	/**
	 * Suppresses page-turn tracking while the activity is paused.
	 */
	protected boolean isPaused = false;
	
	protected Listeners.Listener_Header mHeaderListener;
	protected HeaderView mHeaderView;

	protected AppConfig_Header mHeader;
	protected AppConfig_Advert mBannerAdConfig, mInterstitialConfig;
	protected AdvertView mAdvertContainer;
	protected InterstitialAdvert mInterstitialContainer;
	protected MustacheApplication mApplication;
	protected MixedProNavigation mMixedNavigation;

	private DynamicDrawerLayout mDrawerLayout;

	private MetaHelper mMetaHelper;
	private MixedMenuHelper_Drawer menuHelper;

	/**
	 * Orientation seen by the last handleRotation call; starts at 0, which is
	 * Configuration.ORIENTATION_UNDEFINED, so the first call always counts as a change.
	 */
	private int mCurrentOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getLayout and setupToolbar choose their path from mHeader, so the header and advert
		// configs are read here, before super.onCreate.
		try {
			mApplication = MustacheApplication.getInstance();
			if(!mApplication.mAllowScreenshots) {
				// FLAG_SECURE stops the window contents from appearing in screenshots and on
				// non-secure displays.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
			
			/* Initialise header and adverts */
			if(mApplication.mAppConfigRoot != null){
				if(mApplication.mAppConfigRoot.mHeaders != null && mApplication.mAppConfigRoot.mHeaders.size() > 0) {
					// Only the header keyed "reader" applies; if it is absent, mHeader stays null
					// and the toolbar path is used.
					mHeader = mApplication.mAppConfigRoot.mHeaders.get("reader");
				}
				mBannerAdConfig = mApplication.getAdvertObject("Banner", "Reader");
				mInterstitialConfig = mApplication.getAdvertObject("Interstitial", "Reader");
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
		super.onCreate(savedInstanceState);
		
		try {
			if(mInterstitialContainer != null && mInterstitialConfig != null) {
				int freq = mInterstitialConfig.mFreq;
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}

	@Override
	public void onResume() {
		isPaused = false;
		super.onResume();
		try {
			
			//Set the context here
			mApplication.mContext = this;
			// A banner is built only when a banner config exists and the device is online;
			// otherwise the container is hidden.
			if(mBannerAdConfig != null && NetworkUtils.isConnected(this)){
				if(mAdvertContainer != null){
					mAdvertContainer.setVisibility(View.VISIBLE);
					mAdvertContainer.onResume();
					mAdvertContainer.setApplication(mApplication);
					mAdvertContainer.setAdConfig(mBannerAdConfig);
					// Extra-large tablets get the leaderboard size; all other devices get the
					// standard banner.
					if(mApplication.isXLargeTab){
						mAdvertContainer.mAdSize = AdSize.LEADERBOARD;
					}else{
						mAdvertContainer.mAdSize = AdSize.BANNER;
					}
					mAdvertContainer.makeAdvert();
				}
			}else{
				if(mAdvertContainer != null){
					mAdvertContainer.setVisibility(View.GONE);
				}
			}

			// Reapplies button visibility for the current orientation, and dismisses the
			// select-page dialog if the orientation differs from the last call.
			handleRotation();

			// The drawer's close button is tracked as a menu item with no target URL; its text is
			// the translated close label when the menu config gives one, so analytics can tell it
			// apart.
			mDrawerLayout.mCustomCloseClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Create a tabItem with no targetUrl
						AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();

						IMenu_Complex menuConfig = (IMenu_Complex) menuHelper.getConfig();
						IMenuHeader menuHeader = menuConfig.getHeader();
						if(menuHeader != null){
							IMenuClose closeBtn = menuHeader.getClose();
							if(closeBtn != null && !TextUtils.isEmpty(closeBtn.getText())){
								item.mText = mApplication.getTranslatedString(closeBtn.getText());
							}
						}

						mApplication.mTrackingHelper.trackEditionMenuItemClicked(mApplication.mContext, item, readerContainer.getEdition());
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			};

			// The drawer is set up again on every resume with the current menuHelper and toolbar,
			// and its reaction listener is replaced each time.
			mDrawerLayout.setup(menuHelper, mToolbar, Color.BLACK, false);
			mDrawerLayout.setDrawerReaction(new IDrawerReaction() {
				@Override
				public void onDrawerMoved(boolean opened) {
					try {
						Activity_Mixed_Reader.this.onDrawerLayoutReacted(opened);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}

	/**
	 * Forwards drawer open and close moves to the tracking helper; does nothing when no tracking
	 * helper is configured.
	 */
	private void onDrawerLayoutReacted(boolean opened){
		try {
			if(mApplication.mTrackingHelper != null){
				if(opened){
					mApplication.mTrackingHelper.trackMenuOpened(this);
				}else{
					mApplication.mTrackingHelper.trackMenuClosed(this);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		try {
			// The banner container is marked collapse before any advert is requested in onResume.
			mAdvertContainer = (AdvertView)findViewById(R.id.reader_advert);
			mAdvertContainer.setActivity(this);
			mAdvertContainer.collapse = true;

			mInterstitialContainer = (InterstitialAdvert)findViewById(R.id.pdf_interstitial_container);
			if(mInterstitialContainer != null) {
				mInterstitialContainer.setActivity(this);
			}
			mToggleToolbarButton = (ImageButton) findViewById(R.id.toolbar_toggleBarButton);

			mDrawerLayout = (DynamicDrawerLayout)findViewById(R.id.reader_drawer);
			mMetaHelper = createMetaHelper();
			// If mAppConfigRoot is null, this line throws; the exception is logged and menuHelper
			// stays null, so refreshAdapters and handleRotation skip it.
			menuHelper = new MixedMenuHelper_Drawer(mApplication.mAppConfigRoot.mReader, mMetaHelper);

		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}

	/**
	 * Bundles the application's fonts, images, sections, styles and translations with this
	 * activity, which acts as the IActionHelper, into the MetaHelper that the drawer menu uses.
	 */
	private MetaHelper createMetaHelper(){
		FontsHelper fontsHelper = mApplication.mFontsHelper;
		ImageHandler imageHandler = MustacheApplication.mImageHandler;
		SectionsHandler sectionsHandler = mApplication.mSectionsHandler;
		MixedStyleHandler styleHandler = mApplication.getMixedStyleHandler();
		TranslationsHelper translationsHelper = mApplication.mTranslationsHelper;
		return new MetaHelper(fontsHelper, imageHandler, this, sectionsHandler, styleHandler, mApplication, translationsHelper);
	}

	@Override
	protected void setupComponents() {
		super.setupComponents();
		try {
			
			/* Set up ads and interstitial functionality */
			if(mInterstitialContainer != null && mInterstitialConfig != null) {				
				mInterstitialContainer.setAdConfig(mInterstitialConfig);
				mInterstitialContainer.setApplication(mApplication);
				mInterstitialContainer.mListener = new Listeners.Listener_Interstitial() {
							@Override
							public void shown() {
								try {
									shownInterstitial();
								}catch (Exception e){ 
									e.printStackTrace(); 
								}
							}
							@Override
							public void hidden(boolean animated) {
								try {
									hideInterstitial(animated);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
				};
			}
			
			if(mToggleToolbarButton != null) {
				mToggleToolbarButton.setOnClickListener(getItemClickListener("toggleToolbar"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    protected void setupToolbar(){
		super.setupToolbar();
		try {
			
			//Identify the item callbacks
			if(mHeader == null){
				if(mPageNavigation instanceof MixedProNavigation) {
					mMixedNavigation = (MixedProNavigation)mPageNavigation;

					if(mMixedNavigation.mToggleDpsButton != null) {
						// mReaderHideToggleDps hides the double-page button everywhere;
						// mReaderHideToggleDpsOnPhones, checked only when the first flag is off,
						// hides it on phones and shows it elsewhere.
						if(mApplication.mReaderHideToggleDps) {
							mMixedNavigation.mToggleDpsButton.setVisibility(View.GONE);
						}else{
							mMixedNavigation.mToggleDpsButton.setOnClickListener(getItemClickListener("dps"));
						}
						if(mApplication.mReaderHideToggleDpsOnPhones && !mApplication.mReaderHideToggleDps) {
							if(mApplication.isPhone){
								mMixedNavigation.mToggleDpsButton.setVisibility(View.GONE);
							}else{
								mMixedNavigation.mToggleDpsButton.setVisibility(View.VISIBLE);
							}
						}
					}
					
					// With toolbar toggling on, the custom up button handles back navigation, so
					// the action bar's home and up are turned off; with it off, the toggle and up
					// buttons are hidden and the action bar up is turned on instead.
					if(mApplication.mReaderToolbarToggleEnabled) {
						if(mMixedNavigation.mToggleToolbarButton != null) {
							mMixedNavigation.mToggleToolbarButton.setOnClickListener(getItemClickListener("toggleToolbar"));
						}
						if(mToggleToolbarButton != null) {
							mToggleToolbarButton.setOnClickListener(getItemClickListener("toggleToolbar"));
						}
						if(mMixedNavigation.mUpBtn != null) {
							mMixedNavigation.mUpBtn.setOnClickListener(getItemClickListener("upBtn"));
						}

						if(getSupportActionBar() != null){
							getSupportActionBar().setHomeButtonEnabled(false);
							getSupportActionBar().setDisplayHomeAsUpEnabled(false);
							getSupportActionBar().setDisplayShowHomeEnabled(false);
						}

					}else{
						if(mMixedNavigation.mToggleToolbarButton != null) {
							mMixedNavigation.mToggleToolbarButton.setVisibility(View.GONE);
						}
						if(mToggleToolbarButton != null) {
							mToggleToolbarButton.setVisibility(View.GONE);
						}

						if(mMixedNavigation.mUpBtn != null) {
							mMixedNavigation.mUpBtn.setVisibility(View.GONE);
						}

						//Always enable the "up" button
						if(getSupportActionBar() != null){
							getSupportActionBar().setHomeButtonEnabled(true);
							getSupportActionBar().setDisplayHomeAsUpEnabled(true);
							getSupportActionBar().setDisplayShowHomeEnabled(true);
						}
					}

					updateToolbar();
				}
			}else{
				mHeaderView = (HeaderView)findViewById(R.id.headerView);
				
				// The instanceof test also guards against a missing headerView in the layout.
				if(mHeaderView instanceof HeaderView) {
					getSupportActionBar().setHomeButtonEnabled(false);
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					getSupportActionBar().setDisplayShowHomeEnabled(false);
					
					View header = findViewById(R.id.toolbar_customContainer);
					header.setVisibility(View.VISIBLE);

					// getTitle returns null and headerContentChanged does nothing; the listener
					// only supplies click listeners and records the view created for the
					// "readerPageCount" item, which pageChange later fills.
					mHeaderListener = new Listeners.Listener_Header() {
						
						@Override
						public View.OnClickListener getHeaderItemListener(String itemType) {
							return getItemClickListener(itemType);
						}

						@Override
						public String getTitle() {
							return null;
						}

						@Override
						public void headerContentChanged(ViewGroup header, ArrayList<AppConfig_HeaderItem> headerItems){}

						@Override
						public void headerItemCreated(View view, AppConfig_HeaderItem headerItem) {
							try {

								// The page-count item must be a TextView, since it is cast here
								// and pageChange sets its text; any other view type throws and the
								// error is logged.
								if("readerPageCount".equalsIgnoreCase(headerItem.mType)) {
									mPageCount = (TextView) view;
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					};

					mHeaderView.mListener = mHeaderListener;
					mHeaderView.loadHeader("reader", this);
				}
			}

		}catch (Exception e){ 
			e.printStackTrace(); 
		}
    }

	/**
	 * Only phones are changed. In portrait, start and end are hidden when mReaderHideStartEnd is
	 * set, and left and right are hidden when mReaderHideNextPrevious is set or the DPS toggle is
	 * not hidden; landscape shows them again. Tablets keep their current visibility.
	 */
	protected void updateToolbar(){
		try {
			if(mApplication.isPhone) {
				int orientation = getResources().getConfiguration().orientation;
				if(mApplication.mReaderHideStartEnd) {
					if(orientation == Configuration.ORIENTATION_PORTRAIT) {
						mPageNavigation.endButton.setVisibility(View.GONE);
						mPageNavigation.startButton.setVisibility(View.GONE);
					}else{
						mPageNavigation.endButton.setVisibility(View.VISIBLE);
						mPageNavigation.startButton.setVisibility(View.VISIBLE);
					}
				}
				if(mApplication.mReaderHideNextPrevious || !mApplication.mReaderHideToggleDps) {
					if(orientation == Configuration.ORIENTATION_PORTRAIT) {
						mPageNavigation.leftButton.setVisibility(View.GONE);
						mPageNavigation.rightButton.setVisibility(View.GONE);
					}else{
						mPageNavigation.leftButton.setVisibility(View.VISIBLE);
						mPageNavigation.rightButton.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a header or toolbar item type, matched case-insensitively, to its click action; unknown
	 * types, and a null type whose exception is caught, return null, so callers get no listener.
	 */
	protected View.OnClickListener getItemClickListener(String itemType) {
		try {
			if(itemType.equalsIgnoreCase("close")) {
				return new View.OnClickListener() {            
					@Override
					public void onClick(View v) {
						try {
							finish();
						}catch (Exception e){ 
							e.printStackTrace(); 
						}
					}
				};
			} else if(itemType.equalsIgnoreCase("openmenu")) {
				return new View.OnClickListener() {            
					@Override
					public void onClick(View v) {
						try {
							showFakeMenu(v);
						}catch (Exception e){ 
							e.printStackTrace(); 
						}
					}
				};
			} else if(itemType.equalsIgnoreCase("sections")) {
				return new View.OnClickListener() {            
					@Override
					public void onClick(View v) {
						try {
							((Mixed_ReaderHelper) readerContainer.getReaderHelper()).openSections(readerContainer.getEdition(), false);
						}catch (Exception e){ 
							e.printStackTrace(); 
						}
					}
				};
			}else if(itemType.equalsIgnoreCase("pageBrowser")) {
				return new View.OnClickListener() {            
					@Override
					public void onClick(View v) {
						try {
							readerContainer.openPagesBrowser();
						}catch (Exception e){ 
							e.printStackTrace(); 
						}
					}
				};
			} else if(itemType.equalsIgnoreCase("dps")) {
				return new View.OnClickListener() {            
					@Override
					public void onClick(View v) {
						try {
							// Flips double-page mode and passes the current orientation so the
							// container can lay out for it.
							readerContainer.setDoublePaged(!readerContainer.isDoublePaged(), getResources().getConfiguration().orientation);
						}catch (Exception e){ 
							e.printStackTrace(); 
						}
					}
				};
			} else if(itemType.equalsIgnoreCase("toggleToolbar")) {
				return new View.OnClickListener() {            
					@Override
					public void onClick(View v) {
						try {
							toggleToolbar();
						}catch (Exception e){ 
							e.printStackTrace(); 
						}
					}
				};
			}else if(itemType.equalsIgnoreCase("upBtn")) {
				return new View.OnClickListener() {            
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The flag is flipped before the animation starts, so a second tap during an animation starts
	 * the opposite animation from wherever the container is.
	 */
	public void toggleToolbar() {
		if(mToolbar != null) {
			if(mShowingToolbar) {
				mShowingToolbar = false;
				hideToolbarAnim().start();
			}else {
				mShowingToolbar = true;
				showToolbarAnim().start();
			}
		}
	}

	private ViewPropertyAnimator showToolbarAnim(){
	    // The start action makes the container visible before it slides back to translation 0,
	    // because the hide animation leaves it GONE; the floating toggle button is hidden at the
	    // same time.
	    return mToolbarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).withStartAction(new Runnable() {
	        @Override
	        public void run() {
				try {
					mToggleToolbarButton.setVisibility(View.INVISIBLE);
					mToolbarContainer.setVisibility(View.VISIBLE);
				}catch (Exception e){ 
					e.printStackTrace(); 
				}
	        }
	    });   
	}
	 
	private ViewPropertyAnimator hideToolbarAnim(){
	    // Moving up by the container's bottom edge takes it fully off screen; only when the
	    // animation ends is it set GONE and the floating toggle button shown.
	    return mToolbarContainer.animate().translationY(-mToolbarContainer.getBottom()).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
	        @Override
	        public void run() {
				try {
					mToggleToolbarButton.setVisibility(View.VISIBLE);
					mToolbarContainer.setVisibility(View.GONE);
				}catch (Exception e){ 
					e.printStackTrace(); 
				}
	        }
	    });   
	}
	
	@Override
	protected void applyTheme() {
		// Colours come from the "reader" header style through getMenuTextColour and
		// getMenuBackgroundColour, so the toolbar matches the configured header.
		super.applyTheme();
		try {
			//Center toolbar
			mToolbar.setContentInsetStartWithNavigation(0);

			int foreground = getMenuTextColour();
			int background = getMenuBackgroundColour();

			Drawable navBtnDrawable = mToolbar.getNavigationIcon();
			if(navBtnDrawable != null){
				// SRC_ATOP tints only the icon's opaque pixels with the foreground colour, keeping
				// its shape.
				navBtnDrawable.setColorFilter(foreground, PorterDuff.Mode.SRC_ATOP);
				mToolbar.setNavigationIcon(navBtnDrawable);
			}

			//Shared
			mToolbar.setBackgroundColor(background);

			mPageNavigation.setTintColour(foreground, background);
			
			//Style pro layout
			proApplication.mStyleHandler.applyBackground(mPageNavigation.startButton, false, false);
			proApplication.mStyleHandler.applyBackground(mPageNavigation.leftButton, false, false);
			proApplication.mStyleHandler.applyBackground(mPageNavigation.rightButton, false, false);
			proApplication.mStyleHandler.applyBackground(mPageNavigation.endButton, false, false);
			mPageNavigation.pageNumber.setTypeface(proApplication.mStyleHandler.mAppTypeface);
			
			if (mFakeOverflow != null) {
				// The overflow button gets a pressed-state image and a selector background built
				// from the same foreground and background pair.
				mFakeOverflow.setImageDrawable(new PressedEffectStateListDrawable(mFakeOverflow.getDrawable(), background, foreground));
				StateListDrawable sld = mApplication.mStyleHandler.selectorBackgroundColor(background, foreground);
				mFakeOverflow.setBackground(sld);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Listener_Reader getReaderContainer() {
		try {
			Listener_ReaderMenuUpdateMonitor menuUpdateListener = new Listener_ReaderMenuUpdateMonitor() {
				@Override
				public void readerMenuUpdateRequired() {
					refreshAdapters();
				}
			};

			Listener_EditionUpdate editionListener = new Listener_EditionUpdate() {
				@Override
				public void NewEditionLaunched() {
					mEditionLaunched = true;
				}
			};

			Listener_Reader container;
			if(mApplication.mReaderUsesSinglePdfEdition) {
				container = new Fragment_SinglePdfReaderContainer();

				Fragment_SinglePdfReaderContainer readerContainer = (Fragment_SinglePdfReaderContainer) container;
				readerContainer.mReaderMenuUpdateMonitor = menuUpdateListener;
				// In single-PDF mode, banner reloads and menu refreshes come from this extra page
				// listener, which is why pageChange skips them in that mode.
				readerContainer.mExtraExternalPageChangeListener = new PageChangeListener() {
					@Override
					public void pageChangedTo(int position, ReaderAdvert advert) {
						try {
							loadBannerAdverts();
							refreshAdapters();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

			}else{
				container = new Fragment_Mixed_ReaderProContainer();

				Fragment_Mixed_ReaderProContainer proReaderContainer = (Fragment_Mixed_ReaderProContainer) container;
				proReaderContainer.mReaderMenuUpdateMonitor = menuUpdateListener;
				// Only the mixed container reports new editions, which re-arms mEditionLaunched so
				// the first page change of the new edition is not tracked.
				proReaderContainer.mEditionUpdateListener = editionListener;

				//Set edition page jump if exists
				if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("editionPage")) {
					// An "editionPage" extra makes the container jump to that page after loading;
					// -1 is the fallback if the extra is not an int.
					proReaderContainer.postLoadPageJump = getIntent().getIntExtra("editionPage", -1);
				}
			}

			return container;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Notifies both drawer recyclers so menu items that depend on the reader state redraw; null
	 * helpers, recyclers or adapters are skipped.
	 */
	protected void refreshAdapters(){
		try {
			if(menuHelper != null) {
				if(menuHelper.leftRecycler != null && menuHelper.leftRecycler.getAdapter() != null){
					menuHelper.leftRecycler.getAdapter().notifyDataSetChanged();
				}

				if(menuHelper.rightRecycler != null && menuHelper.rightRecycler.getAdapter() != null){
					menuHelper.rightRecycler.getAdapter().notifyDataSetChanged();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void pageChange(int position, ReaderAdvert advert) {
		super.pageChange(position, advert);
		try {
			String pageNumber = readerContainer.getPageNumber();
			String pageTotalnumberSuffix = "";

			if (!TextUtils.isEmpty(pageNumber)) {
				// In front-cover mode the first two positions get labels and every other number is
				// shifted down by 2, with the total also reduced by 2. Example: with 34 pages, a
				// single page "7" becomes "5 / 32".
				if (mApplication.mReaderUsesFrontCoverLabel) {
					if (position == 0) {
						pageNumber = mApplication.getTranslatedString(R.string.reader_label_frontCover);
					} else if (position == 1) {
						// Double-paged landscape at position 1 shows the inside-front-cover label
						// plus the facing page. Example: second part "3", 34 pages, gives the
						// label, the separator, then "1 / 32".
						if (readerContainer.isDoublePaged() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
							// Include original page number in double paged landscape
							String displayPageNumber = "";
							if (pageNumber.contains(ReaderHelper.PAGE_SEPARATOR)) {
								String[] pages = pageNumber.split(ReaderHelper.PAGE_SEPARATOR);
								pageNumber = pages[1].trim();
							}
							displayPageNumber += Integer.toString((Integer.parseInt(pageNumber) - 2));
							int totalPages = readerContainer.getPageCount() - 2;
							pageTotalnumberSuffix = " / " + totalPages;
							pageNumber = mApplication.getTranslatedString(R.string.reader_label_insideFrontCover) + " " + ReaderHelper.PAGE_SEPARATOR + " " + displayPageNumber + pageTotalnumberSuffix;
						} else {
							pageNumber = mApplication.getTranslatedString(R.string.reader_label_insideFrontCover);
						}
					} else {

						//Add total pages on the end
						int totalPages = readerContainer.getPageCount() - 2;
						pageTotalnumberSuffix = " / " + totalPages;

						if (readerContainer.isDoublePaged()) {
							if (pageNumber.contains(ReaderHelper.PAGE_SEPARATOR)) {
								String[] splitNumbers = pageNumber.split(ReaderHelper.PAGE_SEPARATOR);
								// Both halves of a spread are shifted. Example: "6", separator,
								// "7" becomes "4", separator, "5", then " / 32" is appended. A
								// non-numeric part throws, and the error is logged.
								int page1 = Integer.parseInt(splitNumbers[0].trim()) - 2;
								int page2 = Integer.parseInt(splitNumbers[1].trim()) - 2;
								pageNumber = page1 + " " + ReaderHelper.PAGE_SEPARATOR + " " + page2;
							} else {
								pageNumber = Integer.toString((Integer.parseInt(pageNumber) - 2));
							}
						} else {
							pageNumber = Integer.toString((Integer.parseInt(pageNumber) - 2));
						}

						pageNumber += pageTotalnumberSuffix;
					}
				}else {
					// We always need the number and relevant total

					//Add total pages on the end
					int totalPages = readerContainer.getPageCount();
					// Without front-cover labels the raw number and full total are used. Example:
					// "5" with 30 pages gives "5 / 30".
					pageTotalnumberSuffix = totalPages + "";

					pageNumber = pageNumber + " / " + pageTotalnumberSuffix;
				}
			}

			if(mPageCount != null){
				// An empty label clears both text views rather than leaving the previous page's
				// text.
				if (!TextUtils.isEmpty(pageNumber)) {
					mPageCount.setText(pageNumber);
				}else{
					mPageCount.setText("");
				}
			}

			if (mPageNavigation != null && mPageNavigation.pageNumber != null) {
				if (!TextUtils.isEmpty(pageNumber)) {
					mPageNavigation.pageNumber.setText(pageNumber);
				} else {
					mPageNavigation.pageNumber.setText("");
				}
			}

			checkMovementDirection(position);
			checkForInterstitial(position);

			// The mixed reader reloads the banner and refreshes the menu here; the single-PDF
			// reader does this in its own page listener.
			if(!mApplication.mReaderUsesSinglePdfEdition) {
				loadBannerAdverts();
				refreshAdapters();
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Shows an interstitial when the mapped page index is a multiple of mFreq. Needs a page past
	 * the first (past the second outside single-PDF mode), a network connection, a container, a
	 * config and a non-zero frequency.
	 */
	protected void checkForInterstitial(int pageNumber) {
		try {
			if((pageNumber > (mApplication.mReaderUsesSinglePdfEdition ? 0 : 1)) && NetworkUtils.isConnected(mApplication) && mInterstitialContainer != null && mInterstitialConfig != null && mInterstitialConfig.mFreq != 0) {
				int freq = mInterstitialConfig.mFreq;

				// The position is turned into a page index before the modulo. Example: mixed
				// reader, single pages, position 4 gives index 5, and with mFreq 5 the remainder
				// is 0, so the advert shows.
				int newpageNumber = getPageIndex(pageNumber);
				int freqCount = newpageNumber % freq;

				if(mPrevPage != pageNumber || mConfigChanged) {
					if(mPrevPage > pageNumber) {
						mPageDirection = 1;
					}else {
						mPageDirection = -1;
					}
				}
				
				// Direction 1 means the previous page was higher, so goingNext is false; the
				// container uses this to animate from the matching side.
				boolean goingNext = mPageDirection == 1 ? false : true;
				mInterstitialContainer.setSwipeDirection(goingNext);
				
				// The advert is not shown again for the same page, or while one is already
				// visible.
				if(freqCount == 0 && pageNumber != mPrevPage && mInterstitialContainer.getVisibility() != View.VISIBLE) {
					mInterstitialContainer.showInterstitial(goingNext);
				}
			}
			
			// After a rotation, mPrevPage has already been remapped by
			// modifyPrevNumberBasedOnRotation, so it is kept and only the flag is cleared;
			// otherwise the current page becomes the new previous page.
			if(mConfigChanged) {
				mConfigChanged = false;
			}else {
				mPrevPage = pageNumber;
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}

	/**
	 * Updates mPageDirection the same way as checkForInterstitial and sends a next or previous
	 * page event. Skipped while paused, on the first change after an edition launch, or during a
	 * rotation re-layout.
	 */
	protected void checkMovementDirection(int pageNumber) {
		try {
			if(mPrevPage != pageNumber || mConfigChanged) {
				if(mPrevPage > pageNumber) {
					mPageDirection = 1;
				}else {
					mPageDirection = -1;
				}
			}
			
			boolean goingNext = mPageDirection == 1 ? false : true;
			
			if(!isPaused && mApplication.mTrackingHelper != null && !mEditionLaunched && !mConfigChanged) {
				EditionStub edition = readerContainer.getEdition();		
				String pageNumberStr = readerContainer.getPageNumber(pageNumber);
				
				if(goingNext){
					mApplication.mTrackingHelper.trackEditionNextPage(this, edition, pageNumberStr, pageNumber);
				}else{
					mApplication.mTrackingHelper.trackEditionPreviousPage(this, edition, pageNumberStr, pageNumber);
				}
			}
			// Cleared after every call, so only the single page change right after a launch goes
			// untracked.
			mEditionLaunched = false;
		}catch (Exception e){ 
			e.printStackTrace(); 
		}		
	}

	protected void loadBannerAdverts() {
		try {
			// The first call only clears mFirstRun; later calls rebuild the banner when the
			// container and config exist.
			if(mAdvertContainer != null && mBannerAdConfig != null && !mFirstRun) {
				mAdvertContainer.makeAdvert();
			}
			mFirstRun = false;
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Hides the header and toolbar so the interstitial covers the full screen.
	 */
	protected void shownInterstitial() {
		try {
			if(mHeaderView != null) {
				mHeaderView.setVisibility(View.GONE);
			}
			if(mToolbarContainer != null) {
				mToolbarContainer.setVisibility(View.GONE);
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}
	
	protected void hideInterstitial(boolean animated) {
		try {
			if(mInterstitialContainer != null) {
				mInterstitialContainer.hideInterstitial(animated);
			}
			
			// Restores the header when a reader header is configured, otherwise the toolbar
			// container.
			if(mHeader != null){
				if(mHeaderView != null) {
					mHeaderView.setVisibility(View.VISIBLE);
				}
			}else if(mToolbarContainer != null) {
				mToolbarContainer.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Maps a reader position to the page index used for the interstitial frequency. Mixed
	 * double-paged landscape doubles it (3 becomes 6). Single-PDF double-paged landscape moves odd
	 * positions other than 1 down by one (5 becomes 4). Mixed single pages add one (4 becomes 5);
	 * single-PDF single pages are unchanged.
	 */
	protected int getPageIndex(int position) {
		try {
			if(readerContainer.isDoublePaged() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if(!mApplication.mReaderUsesSinglePdfEdition) {
					position = position * 2;
				}else if(position != 1 && position % 2 == 1){
					position--;
				}
			}else if(!mApplication.mReaderUsesSinglePdfEdition){
				position++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}
	
	/**
	 * Rescales mPrevPage when spreads change in the mixed reader; integer division applies. Going
	 * into double pages gives mPrevPage/2+1 (6 becomes 4, -1 becomes 1); otherwise mPrevPage*2-1
	 * (4 becomes 7).
	 */
	protected void modifyPrevNumberBasedOnRotation(Configuration newConfig) {
		try {
			if(!mApplication.mReaderUsesSinglePdfEdition && readerContainer != null) {
				if(readerContainer.isDoublePaged() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					mPrevPage = mPrevPage/2 + 1;
				}else {
					mPrevPage = mPrevPage * 2 - 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getMenuBackgroundColour() {
		try {
			MixedStyleHandler styleHandler = mApplication.getMixedStyleHandler();
			return styleHandler.getHeaderBackgroundColour("reader");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.getMenuBackgroundColour();
	}

	@Override
	protected int getMenuTextColour() {
		try {
			MixedStyleHandler styleHandler = mApplication.getMixedStyleHandler();
			return styleHandler.getHeaderForegroundColour("reader");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.getMenuTextColour();
	}

	@Override
	protected void showFakeMenu(View view) {
		try {
			if (mDrawerLayout != null) {
				mDrawerLayout.openAllDrawers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Back first dismisses a visible interstitial, then closes any open drawer, and only
			// then leaves the reader.
			if(mInterstitialContainer != null && mInterstitialContainer.getVisibility() == View.VISIBLE) {
				// The interstitial keeps its swipe direction in the R.id.metaItem tag; when no tag
				// is set, hiding is animated as if true.
				Boolean swipeLeft = (Boolean) mInterstitialContainer.getTag(R.id.metaItem);
				hideInterstitial(swipeLeft != null ? swipeLeft : true);
			}else{

				//Close any open drawers before leaving
				if(mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(Gravity.LEFT) || mDrawerLayout.isDrawerOpen(Gravity.RIGHT))){
					mDrawerLayout.closeAllDrawers();
				}else{
					super.onBackPressed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void editionLoaded(EditionStub edition, int page) {
		super.editionLoaded(edition,page);
		try {
			// Marks the help as shown in "userPreferences" on the first loaded edition; later
			// loads leave the flag as it is.
			SharedPreferences prefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
			boolean alreadyShownHelp = prefs.getBoolean("PREFS_KEY_ALREADY_SHOWN_HELP", false);

			if(!alreadyShownHelp) {
				prefs.edit().putBoolean("PREFS_KEY_ALREADY_SHOWN_HELP", true).apply();
			}

			if (menuHelper != null) {
				// The menu helper gets the reader helper for the loaded edition, so drawer items
				// that act on the edition can work, and then the adapters redraw.
				menuHelper.addReaderHelper(readerContainer.getReaderHelper());
				refreshAdapters();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void readerContainerConfigCheck(Configuration newConfig) {
		try {
			if(readerContainer != null) {
				boolean reload = false;
				mConfigChanged = true;
				if(newConfig.orientation != mPrevOrientation) {
					//Going back to single pages, the interstitial may need a reload
					if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
						// Only a rotation away from landscape sets reload, which lets a remainder
						// of 1 also trigger a reload.
						reload = true;
					}
					mPrevOrientation = newConfig.orientation;
					readerContainer.setDoublePaged(!readerContainer.isDoublePaged(), newConfig.orientation);
					if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						//Going into double page mode, we need to modify the prevPage number.
						// This runs after the toggle above, so modifyPrevNumberBasedOnRotation
						// sees the new isDoublePaged value.
						modifyPrevNumberBasedOnRotation(newConfig);
					}
					if(mInterstitialContainer != null && mInterstitialConfig != null && mInterstitialConfig.mFreq != 0) {
						// The container's page index goes through getPageIndex just as in
						// checkForInterstitial. Example: mixed single pages, index 3 gives 4, and
						// with mFreq 4 the remainder is 0, so a reload is requested.
						int pageNumber = readerContainer.getPageIndex();
						int freq = mInterstitialConfig.mFreq;
						int newpageNumber = getPageIndex(pageNumber);
						int freqCount = newpageNumber % freq;
						// No reload on page index 1. Otherwise reload when the frequency index is
						// a multiple of freq, or one past a multiple when rotating to portrait. An
						// mFreq of 0 is excluded above, so the modulo cannot divide by zero.
						mInterstitialContainer.requestReload(pageNumber == 1 ? false : (freqCount == 0 || (freqCount == 1 && reload)) ? true : false);
					}	
				}
				// Button visibility is reapplied on every configuration change, even when the
				// orientation did not change.
				updateToolbar();
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}

	@Override
	protected void processMenuClick(View view){
		try{
			// A String tag is treated as publication data and passed to loadPublication; the base
			// handler runs afterwards in every case.
			Object obj = view.getTag();
			if (obj instanceof String) {
				String urlData = (String)obj;
				mApplication.loadPublication(this, urlData);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		super.processMenuClick(view);
	}

	/**
	 * Applies the orientation rules to the mixed navigation's previous and next buttons and
	 * remembers the orientation; the select-page dialog is dismissed only when the orientation
	 * differs from the last call.
	 */
	protected void handleRotation(){
		try {
			int orientation = getResources().getConfiguration().orientation;

			//Hide previous/next buttons on phones in portrait
			if(mMixedNavigation != null){
				// Phones in portrait hide previous and next; every other case shows them, so the
				// buttons reappear after rotating back.
				if(DeviceUtils.isPhone(this) && orientation == Configuration.ORIENTATION_PORTRAIT){
					if(mMixedNavigation.leftButton != null){
						mMixedNavigation.leftButton.setVisibility(View.GONE);
					}

					if(mMixedNavigation.rightButton != null){
						mMixedNavigation.rightButton.setVisibility(View.GONE);
					}
				}else{
					if(mMixedNavigation.leftButton != null){
						mMixedNavigation.leftButton.setVisibility(View.VISIBLE);
					}

					if(mMixedNavigation.rightButton != null){
						mMixedNavigation.rightButton.setVisibility(View.VISIBLE);
					}
				}
			}

			//Dismiss the select page dialog if open and an orientation change occurs
			if(menuHelper != null && mCurrentOrientation != orientation){
				if(menuHelper.getReaderHelper() != null){
					menuHelper.getReaderHelper().dismissSelectPageDialog();
				}
			}
			mCurrentOrientation = orientation;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			handleRotation();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1009 is the request code used by loginCheckFailed; if login is required and access is
		// still denied after the login screen returns, the app restarts.
		if(requestCode == 1009 && mApplication.mAppRequiresLogin) {
			if(!mApplication.mSubscriptionsHelper.canAccessApp()) {
				mApplication.restartApp(this);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null) {
			try {
				Bundle bundle = intent.getExtras();
				// A new intent carrying an "edition" parcel loads that edition into the existing
				// reader and updates the title, so no second reader is started.
				if (bundle != null && bundle.containsKey("edition")) {
					EditionStub edition = (EditionStub) bundle.getParcelable("edition");
					if(edition != null) {
						readerContainer.loadEdition(edition);
						if(mTitle != null) {
							mTitle.setText(edition.mName);
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		try {
			// Set before pausing the adverts, so no page-turn events are tracked while paused.
			isPaused = true;
			if(mInterstitialContainer != null) {
				mInterstitialContainer.onPause();
			}
			
			if(mAdvertContainer != null) {
				mAdvertContainer.onPause();
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
		super.onPause();
	}
	
	/**
	 * Releases both advert views before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		try {
			if(mInterstitialContainer != null) {
				mInterstitialContainer.onDestroy();
			}
			
			if(mAdvertContainer != null) {
				mAdvertContainer.onDestroy();
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
		super.onDestroy();
	}
	
	@Override
	protected void setupReaderNavigation() {
		try {		
			if(mApplication.mAppConfigRoot == null || mApplication.mAppConfigRoot.mHeaders == null || mApplication.mAppConfigRoot.mHeaders.size() <= 0) {
				super.setupReaderNavigation();
				addLongPressEvents();
			}else {
				AppConfig_Header reader = (AppConfig_Header) mApplication.mAppConfigRoot.mHeaders.get("reader");
				if(reader == null) {				
					super.setupReaderNavigation();
					addLongPressEvents();
				}	
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * On phones, a long press on left runs the start listener and a long press on right runs the
	 * end listener; the inherited listeners may be null and are then skipped. Returning false
	 * leaves the long click unconsumed.
	 */
	protected void addLongPressEvents() {
		try {
			if(mApplication.isPhone && mPageNavigation != null){
				if(mPageNavigation.leftButton != null){
					mPageNavigation.leftButton.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							try {
								if(startClickListener != null) {
									startClickListener.onClick(v);
								}
							}catch (Exception e){ 
								e.printStackTrace(); 
							}
							return false;
						}
					});
				}
				
				if(mPageNavigation.rightButton != null){
					mPageNavigation.rightButton.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							try {
								if(endClickListener != null) {
									endClickListener.onClick(v);
								}
							}catch (Exception e){ 
								e.printStackTrace(); 
							}
							return false;
						}
					});
				}
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}

	// IActionHelper methods
	@Override
	public void performMenuItemAction(IMenuItem item, View clickedView) {
		// Lets the reader helper handle the item for the current edition and closes the drawers
		// only if it was handled; tab items are tracked whether or not they were handled.
		try{
			//Pull current edition from container so we don't need to keep a local reference
			EditionStub edition = readerContainer.getEdition();

			//Handle edition clicks here
			boolean handled = readerContainer.getReaderHelper().processMenuClick(item, edition);
			if(handled){
				//Close drawer
				mDrawerLayout.closeAllDrawers();
			}

			//Track menu item clicks
			if (item instanceof AppConfig_MenuTabItem) {
				AppConfig_MenuTabItem tabItem = (AppConfig_MenuTabItem) item;

				if(mApplication.mTrackingHelper != null){
					mApplication.mTrackingHelper.trackEditionMenuItemClicked(this, tabItem, edition);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void performMenuTabAction(IMenuTab menuTab, View clickedView) {
	}

	@Override
	protected int getLayout() {
		try {
			if(mHeader != null) {
				return R.layout.activity_mixed_reader;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return super.getLayout();
	}

	@Override
	protected void onPostResume() {
		// Checks login on every resume. On failure, an app that requires login checks again
		// through validateLogin; otherwise a no-access dialog is shown only if the current edition
		// is a verified purchase or already downloaded.
		super.onPostResume();
		try {
			if (mApplication != null) {
				mApplication.checkLoginStillValid(this, new Listener_SubscriptionLogin() {
					@Override
					public void failed(SubscriptionService.LOGIN_FAILURE loginFailure, String errorMessage) {
						try {
							if (mApplication.mAppRequiresLogin) {
								validateLogin();
							} else {

								//Only show errors where the user should have access, not out of the blue ones.
								EditionStub edition = readerContainer.getEdition();
								boolean shouldShowError = false;
								if (edition != null) {
									if (mApplication.requiresPurchase(edition) == SubscriptionsHelper.LOGIN_STATUS.VERIFIED || ReaderManager.isDownloadedEdition(edition.mEditionGuid)) {
										shouldShowError = true;
									}
								}

								if (shouldShowError) {
									showLoginFailure(loginFailure, errorMessage);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void successful() {
						//do nothing, user should be here
					}
				});
			}
		}catch (Exception e){ 
			e.printStackTrace(); 
		}
	}

	/**
	 * Repeats the login check; a second failure goes to loginCheckFailed, which shows the login
	 * screen.
	 */
	protected void validateLogin(){
		try {
			mApplication.checkLoginStillValid(this, new Listener_SubscriptionLogin() {
				@Override
				public void failed(SubscriptionService.LOGIN_FAILURE loginFailure, String errorMessage) {
					loginCheckFailed(loginFailure, errorMessage);
				}

				@Override
				public void successful() {
					//do nothing, user should be here
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	protected void loginCheckFailed(SubscriptionService.LOGIN_FAILURE loginFailure, String errorMessage){
		try {
			if (mApplication.mAppRequiresLogin) {
				// Request code 1009 routes the result back to onActivityResult, which restarts the
				// app if access is still denied.
				mApplication.showLogin(this, null, 1009);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The dialog's single OK button dismisses it and closes the reader, so the user cannot keep
	 * reading without access.
	 */
	private void showLoginFailure(SubscriptionService.LOGIN_FAILURE loginFailure, String errorMessage){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(mApplication.getTranslatedString(R.string.dialog_noAccess));
			builder.setMessage(mApplication.getTranslatedString(R.string.dialog_noAccess_message));
			builder.setPositiveButton(mApplication.getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					try {
						dialogInterface.dismiss();
						finish();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
