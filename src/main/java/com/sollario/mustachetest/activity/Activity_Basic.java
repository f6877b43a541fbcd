/*
 * A base activity that gives subclasses their layout, orientation lock, analytics and Spring
 * lifecycle calls, push handling and login checks. Subclasses supply getLayout and may override
 * trackPage. Each resume registers a receiver for push broadcasts and replays any pending static
 * intent, and each pause unregisters it. Every push path runs through onNewIntent, which passes a
 * "pushNotification" bundle to the application. After resume the login is checked. When login is
 * required, a failed check opens the login screen with request code 1009, and its result may
 * restart the app.
 */
package com.sollario.mustachetest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.comscore.Analytics;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.pushsuite.receiver.GenericReceiver;
import com.sollario.spring.SpringMobileHelper;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.utilities.DeviceUtils;

public abstract class Activity_Basic extends AppCompatActivity {
	
	/**
	 * The root of the inflated layout, taken as the first child of the content frame.
	 */
	protected View mRootView;
	/**
	 * True only between onResume and onPause.
	 */
	protected boolean mIsActive = false;
	protected BroadcastReceiver mReceiver;
    protected MustacheApplication mApplication;
    protected Handler mHandler;
	/**
	 * False once state has been saved and true again when fragments resume, so it marks when
	 * fragment transactions can be committed without state loss.
	 */
	public boolean mAllowCommit;
    /**
     * A pending intent shared by all activities. The next one to resume delivers it once and then
     * clears it.
     */
    public static Intent sIntent;
	
	protected abstract int getLayout();

	/**
	 * Sends the launching intent through onNewIntent, so a push in the launch extras is handled
	 * like one that arrives later.
	 */
	protected void handleReceivedPushes() {
		try {
			if (getIntent() != null) {
				onNewIntent(getIntent());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
            mApplication = MustacheApplication.getInstance();
            mHandler = new Handler();
			setRotationLock();
			setContentView(getLayout());
			mRootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
			trackPage();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// Cleared before the superclass saves state, so any commit attempted during or after
			// the save sees false.
			mAllowCommit = false;
			super.onSaveInstanceState(outState);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResumeFragments() {
		try {
			mAllowCommit = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onResumeFragments();
	}
	
	/**
	 * Phones are held to portrait, either way up, following the sensor; extra-large tablets keep
	 * their default orientation.
	 */
	protected void setRotationLock() {
		try {
			if (!DeviceUtils.isXLargeTablet(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		catch (Exception | Error e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
            if (MustacheApplication.getInstance().mUsesSpring &&
                    SpringMobileHelper.getInstance() != null) {
            	SpringMobileHelper.getInstance().start();
            }
        }
        catch (Exception e) {
    		e.printStackTrace();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
            // Points the application's context at the foreground activity, which shared code can
            // then use.
            mApplication.mContext = this;
            mIsActive = true;
            if (mApplication.mUsesComScore) {
                Analytics.notifyEnterForeground();
            }
            if (mApplication.mUsesSpring &&
                    SpringMobileHelper.getInstance() != null) {
                SpringMobileHelper.getInstance().resume();
            }
			// A new receiver is made on each resume and is unregistered in onPause.
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
                        onNewIntent(intent);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			IntentFilter pushIntentFilter = new IntentFilter();
			// Listens for the action named after GenericReceiver's class. Because it is not
			// exported, other apps cannot deliver this broadcast.
			pushIntentFilter.addAction(GenericReceiver.class.getCanonicalName());
			pushIntentFilter.setPriority(10);
			
			ContextCompat.registerReceiver(this, mReceiver, pushIntentFilter,
					ContextCompat.RECEIVER_NOT_EXPORTED);

            if (sIntent != null) {
                // The field is cleared before delivery, so a resume triggered by handling the
                // intent cannot replay it.
                Intent intent = sIntent;
                sIntent = null;
                onNewIntent(intent);
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		try {
			validateLogin();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void validateLogin() {
		try {
			mApplication.checkLoginStillValid(this, new Listeners.Listener_SubscriptionLogin() {
				@Override
				public void successful() {
					// Logged in, all is good.
				}
				
				@Override
				public void failed(SubscriptionService.LOGIN_FAILURE e, String message) {
					loginCheckFailed(e, message);
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void loginCheckFailed(SubscriptionService.LOGIN_FAILURE failureType, String message) {
		try {
			if (mApplication.mAppRequiresLogin) {
				// Request code 1009 is the one onActivityResult checks to decide whether to
				// restart.
				mApplication.showLogin(this, null, 1009);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
            mIsActive = false;
            if (mApplication.mUsesComScore) {
                Analytics.notifyExitForeground();
            }
            if (mApplication.mUsesSpring &&
                    SpringMobileHelper.getInstance() != null) {
                SpringMobileHelper.getInstance().pause();
            }
            // This throws if onResume failed before registering; the catch absorbs that.
            unregisterReceiver(mReceiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
            if (mApplication.mUsesSpring &&
                    SpringMobileHelper.getInstance() != null) {
                SpringMobileHelper.getInstance().destroy();
            }
        	if (mHandler != null) {
                // A null token removes every pending callback and message, so none run after
                // destruction.
                mHandler.removeCallbacksAndMessages(null);
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
            // The billing helper sees the result first; only results it does not handle reach the
            // superclass.
            if (mApplication != null && mApplication.mPaymentsHelper != null &&
                    mApplication.mPaymentsHelper.mSubscriptionManager != null &&
                    mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager() != null &&
                    mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager().getGooglePurchaseHelper() != null) {
                if (!mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager().getGooglePurchaseHelper()
                        .handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                else {
                    Log.d("AppCore", "onActivityResult handled by IABUtil.");
                }
            }
            else {
                super.onActivityResult(requestCode, resultCode, data);
            }
			// After any login attempt, the app restarts if access is still denied and login is
			// required.
			if (requestCode == 1009) {
				// If hard login, and failed to validate, Restart app.
				if (!mApplication.mSubscriptionsHelper.canAccessApp() && mApplication.mAppRequiresLogin) {
					handleBlockedAppAccess();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void handleBlockedAppAccess() {
		mApplication.restartApp(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			try {
				final Bundle extras = intent.getExtras();
				if (extras != null) {
					Bundle push = extras.getBundle("pushNotification");
					if (push != null) {
						// Only a bundle stored under "pushNotification" is treated as a push;
						// other intents are ignored here.
						mApplication.handlePush(this, push);
					}
				}
			}
			catch (Exception | Error e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing by default; it is called from onCreate once the content view is set.
	 */
	protected void trackPage() {

	}
}
