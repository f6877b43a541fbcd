/*
 * Holds the app on a splash screen until three startup checks finish: section download, payment or
 * subscription verification, and the login check. Each check records completion in its own flag
 * and calls loadMainActivity. That method starts MainActivity and finishes the splash only when
 * all three flags are set, and it launches at most once. The checks start in notifyConfigChanged,
 * and the sections result arrives through a listener that is registered on the application's
 * sections handler in onCreate and removed in onDestroy. Logo, background and spinner colour come
 * from the app config, and the action bar is hidden shortly after creation through a shared
 * Handler.
 */
package com.sollario.infinitypro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.LoginHelper;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Splashscreen;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;

public class Activity_Splashscreen extends Activity_Basic {
	/**
	 * Some older devices needs a small delay between UI widget updates and a
	 * change of the status and navigation bar.
	 */
	private static final int UI_ANIMATION_DELAY = 300;
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted here run on
	 * that thread; hide() and delayedHide() both schedule through it.
	 */
	private final Handler mHideHandler = new Handler();

	private final Runnable mHidePart2Runnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
		}
	};

	/**
	 * hide() removes any pending post of this runnable, so a queued show cannot bring the action
	 * bar back after it has been hidden.
	 */
	private final Runnable mShowPart2Runnable = new Runnable() {
		@Override
		public void run() {
			// Delayed display of UI elements
			try {
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					actionBar.show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Posted by delayedHide(); runs hide() on the UI thread.
	 */
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				hide();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

    /**
     * Tested and set inside the synchronized block of loadMainActivity, so MainActivity is started
     * at most once even when several checks complete around the same time.
     */
    protected Boolean isLaunchedMain = false;
	protected Boolean allowLoginSystem = true;
	
	protected TextView mPaymentTextView;
	protected View mContentView;
	protected ImageView mSplashLogo;
	protected ProgressBar mSplashProgress;
	protected Listeners.Listener_Sections mSectionsListener;
	
	/**
	 * Completion flags for the three startup checks; loadMainActivity proceeds only when all three
	 * are true, whether or not each check succeeded.
	 */
	protected boolean mDoneSections = false;
	protected boolean mDonePayments = false;
	protected boolean mDoneLoginCheck = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Cleared first so the launch gate starts closed for this instance.
			mDoneSections = false;
			mDonePayments = false;
			mDoneLoginCheck = false;
			
			// The request queue and the config-change listener are set up on the application
			// before super.onCreate runs, so they exist for anything the base class does during
			// creation.
			proApplication = (InfinityProApplication)getApplication();
			proApplication.setupRequestQueue();
			
			mConfigChangeListener = getConfigChangeListener();
			
			proApplication.init(this, mConfigChangeListener);
			
			super.onCreate(savedInstanceState);
			
			// Complete, failed and no-update all count as finished, so a failed section download
			// still lets the app start; updateAvailable leaves the flag untouched.
			mSectionsListener = new Listeners.Listener_Sections() {
				
				@Override
				public void downloadComplete(ArrayList<Section> sections, boolean autoUpdate) {
					try {
						mDoneSections = true;
						loadMainActivity();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				@Override
				public void downloadFailed() {
					try {
						mDoneSections = true;
						loadMainActivity();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				@Override
				public void noUpdate() {
					try {
						mDoneSections = true;
						loadMainActivity();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}	
				
				@Override
				public void updateAvailable() {
				}
			};
			// Added to a list owned by the application; onDestroy removes it so callbacks stop
			// reaching this activity once it is destroyed.
			proApplication.mSectionsHandler.mSectionsListeners.add(mSectionsListener);
			
			DeviceUtils.hasSoftKeys(this, getWindowManager());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts the login, payment and section checks. Each may call loadMainActivity synchronously,
	 * and only the call that sets the last flag launches. Example: with no login provider, no
	 * payment config and mFeed false, checkLogin and checkPayments set their flags without
	 * launching, then the branch below sets the third flag and MainActivity starts.
	 */
	@Override
	protected void notifyConfigChanged() {
		super.notifyConfigChanged();
		try {
			checkLogin();
			
			checkPayments();
			
			//Check for updates
			if(proApplication.mAppConfig != null && proApplication.mAppConfig.mFeed) {
				proApplication.downloadSections(false);
			}else {
				// With no config or the feed disabled there is nothing to download, so sections
				// are marked done at once.
				mDoneSections = true;
				loadMainActivity();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Phone templates use the phone image, while others choose the tablet portrait or landscape
	 * image by the current orientation. An empty image name skips loading, and the background
	 * colour is applied only when the logo view exists. Both the indeterminate and determinate
	 * spinner drawables are tinted; SRC_ATOP keeps each drawable's shape while replacing its
	 * colour.
	 */
	protected void configureSplashscreen() {
		
		try {	
			if(proApplication.mAppConfig != null && proApplication.mAppConfig.mSplashscreen != null) {
				AppConfig_Splashscreen splashscreen = proApplication.mAppConfig.mSplashscreen;
				
				if(mSplashLogo != null) {
					String splashImage = "";
					if(proApplication.mAppConfig.mTemplate.isPhone) {
						splashImage = splashscreen.mPhoneImage;
					}else {
						if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							splashImage = splashscreen.mTabletPortraitImage;
						}else {
							splashImage = splashscreen.mTabletLandscapeImage;
						}
					}
					
					//Only load if set in config
					if(!TextUtils.isEmpty(splashImage)) {
						InfinityProApplication.mImageHandler.cancelLoading(mSplashLogo);
				    	mSplashLogo.setTag(splashImage);
				    	
				    	InfinityProApplication.mImageHandler.loadImage(mSplashLogo, splashImage, null);
					}
					
			    	mContentView.setBackgroundColor(splashscreen.mBgColour);
				}

				if(mSplashProgress != null) {
					Drawable wrapDrawable = mSplashProgress.getIndeterminateDrawable();
					if(wrapDrawable != null) {
						wrapDrawable.setColorFilter(splashscreen.mSpinnerColour, PorterDuff.Mode.SRC_ATOP);
					}
					
					Drawable wrapDrawable2 = mSplashProgress.getProgressDrawable();
					if(wrapDrawable2 != null) {
						wrapDrawable2.setColorFilter(splashscreen.mSpinnerColour, PorterDuff.Mode.SRC_ATOP);
					}
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void setupViews() {
		try {
			// If the root view is missing, the lookups below throw and the catch skips the rest,
			// including the payment text.
			mContentView = (View)findViewById(R.id.splashscreen_root);

			mSplashLogo = (ImageView)mContentView.findViewById(R.id.splashscreen_logo);
			mSplashProgress = (ProgressBar)mContentView.findViewById(R.id.splashscreen_progressBar);
			
			mPaymentTextView = (TextView)findViewById(R.id.text_payment_permission);
			if(mPaymentTextView != null) {
				String contactsRequired = getResources().getString(R.string.contacts_permission_required_for_checking);
				
				// Each replace swaps a marker in the template string for another string resource;
				// a marker absent from the template leaves the text unchanged.
				contactsRequired = contactsRequired.replace("{CONTENT1", getResources().getString(R.string.contacts_permission_required_for_checking1));
				contactsRequired = contactsRequired.replace("{CONTENT2", getResources().getString(R.string.contacts_permission_required_for_checking2));
				contactsRequired = contactsRequired.replace("{CONTENT3", getResources().getString(R.string.contacts_permission_required_for_checking2));
				
				mPaymentTextView.setText(contactsRequired);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void applyTheme() {
		try {
			configureSplashscreen();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The flags are read outside the lock, but the isLaunchedMain test-and-set is inside it. When
	 * two callers both see all flags set, the first sets isLaunchedMain and launches, and the
	 * second finds it true and does nothing.
	 */
	protected void loadMainActivity() {
		try {
			if(mDoneSections && mDonePayments && mDoneLoginCheck) {
				synchronized(this) {
					//Update is complete
					if(!isLaunchedMain) {
						isLaunchedMain = true;
						Intent shareIntent = new Intent(this, MainActivity.class);
						startActivity(shareIntent);
						// Finishing removes the splash from the back stack, so Back from
						// MainActivity does not return here.
						finish();
					} 
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			proApplication.mSectionsHandler.mSectionsListeners.remove(mSectionsListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Schedules hide() 100 ms after creation completes.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			delayedHide(100);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Hides the action bar, cancels any queued show, and schedules mHidePart2Runnable after
	 * UI_ANIMATION_DELAY (300 ms).
	 */
	private void hide() {
		try {
			// Hide UI first
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
	
			// Schedule a runnable to remove the status and navigation bar after a
			// delay
			mHideHandler.removeCallbacks(mShowPart2Runnable);
			mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Schedules a call to hide() in delay milliseconds, canceling any
	 * previously scheduled calls.
	 */
	private void delayedHide(int delayMillis) {
		try {
			mHideHandler.removeCallbacks(mHideRunnable);
			mHideHandler.postDelayed(mHideRunnable, delayMillis);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_splashscreen;
	}
	
	/**
	 * Runs only when a login provider is configured; otherwise the check passes at once. Online
	 * with a stored email and password, a LoginHelper login runs and either outcome completes the
	 * check, failure through loginFailed. Online without stored credentials, it goes straight to
	 * loginFailed. Offline, a stored email, password and expiry are accepted without contacting
	 * the server. If any of these is missing, a dialog appears whose OK button finishes the
	 * activity, so MainActivity is not launched.
	 */
	protected void checkLogin() {
		try {
			//Check config to see if login provider is setup
			if(proApplication.mAppConfig != null && !TextUtils.isEmpty(proApplication.mAppConfig.mLoginProvider)) {
				// Same preferences file that loginFailed edits.
				SharedPreferences prefs = getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
				
				if(NetworkUtils.isConnected(this)) {
	
					//Attempt auth on server with the stored details.
					if(prefs.contains("loginEmail") && prefs.contains("loginPassword")) {
						String email = prefs.getString("loginEmail", "");
						String password = prefs.getString("loginPassword", "");
					
						Listeners.Listener_Login loginListener = new Listeners.Listener_Login() {
												
							@Override
							public void loginSuccess(String response) {
								try {
									mDoneLoginCheck = true;
									loadMainActivity();
								} catch(Exception ex) {
									ex.printStackTrace();
								}
							}

							@Override
							public void loginFailure(DownloaderException ex, String response) {
								try {
									loginFailed();
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						};

						LoginHelper helper = new LoginHelper();
						helper.mLoginListener = loginListener;
						helper.performLogin(Activity_Splashscreen.this, email, password);
					}else {
						loginFailed();
					}
				}else {
					// loginFailed deletes loginExpiry, so after a failed online login a later
					// offline start falls through to the dialog below.
					if(prefs.contains("loginEmail") && prefs.contains("loginPassword") && prefs.contains("loginExpiry")) {		
						mDoneLoginCheck = true;
						loadMainActivity();
					}else {
		
					    AlertDialog.Builder builder = new AlertDialog.Builder(this);
					    builder.setTitle(proApplication.getTranslatedString(R.string.No_Internet_Connection));
					    builder.setMessage(proApplication.getTranslatedString(R.string.login_offline));
					    builder.setNeutralButton(proApplication.getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									dialog.cancel();
									finish();
								}catch(Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					    
					    builder.create();
					    builder.show();
					}
				}
			}else {
				mDoneLoginCheck = true;
				loadMainActivity();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Still completes the login check, so startup continues after a failed login. Removing
	 * loginExpiry stops the offline path in checkLogin from accepting the stored credentials next
	 * time.
	 */
	protected void loginFailed() {
		try {
			//Load local values and remove expiry time.
			SharedPreferences prefs = getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
			
			if(prefs.contains("loginExpiry")) {
				// commit writes synchronously, so the removal is stored before the launch gate is
				// checked.
				prefs.edit().remove("loginExpiry").commit();
			}
			
			mDoneLoginCheck = true;
			loadMainActivity();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The paywall is skipped and payments are marked done when there is no config, no payment
	 * config, or neither subscriptions nor single payments are enabled.
	 */
	protected void checkPayments() {
		try {	
			//Show paywall if enabled.
			if(proApplication.mAppConfig == null || proApplication.mAppConfig.mPaymentConfig == null || (!proApplication.mAppConfig.mPaymentConfig.hasAppSubscriptions && !proApplication.mAppConfig.mPaymentConfig.hasAppSinglePayments)) {
				mDonePayments = true;
				loadMainActivity();
			}else {
				startPayments();
			}
			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Every path of onSubscriptionsVerified, including an exception, marks payments done and calls
	 * loadMainActivity. onSubcriptionsFailed sets nothing, so after that callback the launch gate
	 * stays closed.
	 */
	protected void startPayments() {
		PS_SubscriptionManager subsManager = application.initializePayments(this, null);
		
		//Perform all check.
		subsManager.initialize(new PS_Misc.SubscriptionsVerifiedListener() {
			@Override
			public void onSubscriptionsVerified() {
				try {	
					if(proApplication.mAppConfig != null && proApplication.mAppConfig.mPaymentConfig.hasAppSubscriptions){
						// Both outcomes of requestPermission mark payments done, so its result
						// does not change the flow here.
						if(subsManager.requestPermission("00000000-0000-0000-0000-000000000000", "")) {
							mDonePayments = true;
							loadMainActivity();	
						}else {
							mDonePayments = true;
							loadMainActivity();
						}
					}else {
						mDonePayments = true;
						loadMainActivity();
					}
				}catch(Exception ex) {
					ex.printStackTrace();
					// Setting the flag in the catch as well keeps an error during verification
					// from blocking startup.
					mDonePayments = true;
					loadMainActivity();	
				}
			}
				
			@Override
			public void onSubcriptionsFailed(int failReason) {
				//Failed to connect
			}
		});
	}

	@Override
	protected void setupComponents() {
		
	}

	@Override
	protected void trackPage() {
		
	}
}
