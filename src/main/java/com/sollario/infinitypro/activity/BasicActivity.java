/*
 * Serves as a base activity that sets up the window and analytics on creation and decides on each
 * resume whether the app should restart. onCreate applies a fade transition and enables
 * com.adobe.mobile lifecycle tracking from a string resource. It then locks rotation, calls
 * preContentSetup and inflates getLayout(), and only while the application is running it calls
 * setupViews and configures the action bar. The last launch time is stored in preferences on pause
 * and on each resume check, and isRelaunchRequired compares it with application.mRefreshTime, read
 * either as a daily hour or as a duration. Subclasses supply the actual restart in doRelaunch.
 */
package com.sollario.infinitypro.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.adobe.mobile.Config;
import com.sollario.httputils.PS_HttpRetriever;
import com.sollario.httputils.PS_Pingler;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.Calendar;
import java.util.Date;

public abstract class BasicActivity extends AppCompatActivity {
	/**
	 * Layout resource that onCreate inflates through setContentView.
	 */
	protected abstract int getLayout();
	
	public String omniture_pageName;
	
	//Shared Preferences last launch
	public static final String PREFS_LAST_LAUNCH = "launchTimeFile";
	/**
	 * Key under which saveLaunchTime stores the time in epoch milliseconds; isRelaunchRequired
	 * reads it with a default of 0.
	 */
	public static final String PREFS_LAUNCH_TIME = "launchTime";
	
	protected InfinityProApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try {
			super.onCreate(savedInstanceState);
			
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
			application = (InfinityProApplication) getApplication();	
			
			// Without the application object, a restart is requested immediately and the network
			// check is skipped.
			if(application == null) {
				relaunchApp(true);
			}else {
				//Configure Omniture
				application.enableOmnitureTracking = Boolean.parseBoolean(getString(R.string.bools_enableOmniture));
				
				// parseBoolean yields true only for "true" in any letter case; any other resource
				// text disables tracking.
				if(application.enableOmnitureTracking) {
					Config.setContext(getApplicationContext());
					Config.setDebugLogging(false);
				}
				
				setRotationLock();
				
				preContentSetup();
				
				setContentView(getLayout());	
				
				// The layout is always inflated, but views and the action bar are configured only
				// while the application reports that it is running.
				if(application.isAppRunning) {
					setupViews();
					
					ActionBar actionBar = getSupportActionBar();
					
					if(actionBar != null) {
						actionBar.setDisplayHomeAsUpEnabled(true);
						actionBar.setHomeButtonEnabled(true);
						actionBar.setDisplayShowTitleEnabled(false);
						actionBar.setIcon(android.R.color.transparent);
						actionBar.setDisplayUseLogoEnabled(false);
					}
				}
			}
			
		} catch (Exception | java.lang.Error ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		try {
			super.onCreate(savedInstanceState, persistentState);
		} catch (Exception | java.lang.Error ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Extra-large tablets are left unlocked here. Other tablets get sensor portrait, which allows
	 * both portrait directions, when the build flag is true. Everything else is fixed to portrait.
	 */
	protected void setRotationLock() {
		try {
			//XLarge tablets can rotate freely.
			//Can rotate sensor portrait for tablet, depending on buildFlag_allow_sensorPortrait flag is true.
			
			if (!DeviceUtils.isXLargeTablet(this)) {
				if (DeviceUtils.isTablet(this) && getResources().getBoolean(R.bool.buildFlag_allow_sensorPortrait)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}			
		} catch (Exception | java.lang.Error ex) {
			ex.printStackTrace();
		}
	}	
	
	@Override
	public void onResume() {
		try {
			super.onResume();		
			
			if(application == null) {
				relaunchApp(true);
			}else {		
				// isRelaunchRequired also overwrites the stored launch time, so it runs once per
				// resume; lifecycle data is collected only when no relaunch is requested.
				if (isRelaunchRequired())
				{	
					relaunchApp(false);
				}else {
					if(application.enableOmnitureTracking) {
						Config.collectLifecycleData(this);
					}	
				}
			}
		} catch (Exception | java.lang.Error ex) {
			ex.printStackTrace();
		}
	}		
	
	/**
	 * Hook run just before setContentView.
	 */
	protected void preContentSetup() {
		//Override
	}
	
	/**
	 * Keeps the soft keyboard hidden on entry and pans the window instead of resizing it.
	 */
	protected void setKeyboardConfig() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | 
									 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	protected void setupViews() {
		//Override
	}
	
	@Override
	protected void onPause() {
		try {
			if(application.enableOmnitureTracking) {
				Config.pauseCollectingLifecycleData();
			}	
			
			// Saving on pause means the next resume measures the time spent away from the
			// activity.
			saveLaunchTime();
			
			super.onPause();
		} catch (Exception | java.lang.Error ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception | java.lang.Error ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * With performWithoutCheck the relaunch happens at once. Otherwise it needs a connection and a
	 * ping of dns_root, and it relaunches only when the ping finishes; with no connection or a
	 * cancelled ping, nothing happens.
	 */
	protected void relaunchApp(boolean performWithoutCheck) {
		try {
			if (performWithoutCheck) {
				doRelaunch();
			} else {
				if (NetworkUtils.isConnected(this)) {
					PS_Pingler pingler = new PS_Pingler();
					pingler.setCompletionListener(new PS_HttpRetriever.HttpRetrieverListener() {	
						@Override
						public void cancelled() {
							
						}

						@Override
						public void finished(String result) {
							doRelaunch();
						}
						
					});
					
					pingler.execute(getString(R.string.dns_root));	
				}
			}			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Hook for subclasses; the base does nothing, so relaunch requests have no effect unless this
	 * is overridden.
	 */
	protected void doRelaunch() {
		//Override
	}
	
	/**
	 * Skipped while finishing. The previous time is read before saveLaunchTime overwrites it;
	 * reversing that order would make the gap close to zero. If nothing was stored the previous
	 * time is 0, so any interval setting reports a relaunch.
	 */
	protected boolean isRelaunchRequired() {
		try {
			//Check if activity is shutting down, ie change of orientation, no need to check.
			if(!isFinishing()) {	
				SharedPreferences prefs = getSharedPreferences(
						PREFS_LAST_LAUNCH, Context.MODE_PRIVATE);
				
				long lastLaunchTime = prefs.getLong(PREFS_LAUNCH_TIME, 0);

				long currentTime = System.currentTimeMillis();
				
				//Set latest time to local storage then check.
				saveLaunchTime();

				String refreshTime = application.mRefreshTime;
				
				//No refresh time set, don't re-check.
				if(TextUtils.isEmpty(refreshTime)) {
					return false;
				}		
				
				//At specified hour if new day
				if(refreshTime.contains(":")) {
					// The element after the first colon is used as the target hour. For example,
					// "a:" splits into one element, parts[1] throws, and the catch below returns
					// false.
					String [] parts = refreshTime.split(":");

					return isRelaunchRequiredByDate(currentTime, lastLaunchTime, parts[1]);
				}else {
					//Over delay since last launched
					if (currentTime - lastLaunchTime > getRefreshDelay(refreshTime)) {
						// Example: "30m" gives 1,800,000 ms, so a gap of 31 minutes returns true.
						// An unparsable value gives a delay of 0, so any positive gap returns
						// true.
						return true;
					}
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Requires the last launch to be before today's target hour and the current hour to be at or
	 * past it, all in local time. Example with hour 6: a last launch yesterday at 23:00 with now
	 * 07:30 gives true, while now 05:00 gives false because 5 < 6. A last launch today at 06:30
	 * gives false. A non-numeric hour throws and the method returns false.
	 */
	protected boolean isRelaunchRequiredByDate(long currentTimeUnix, long lastLaunchUnix, String targetHour) {
		try {
			Calendar currentDate = Calendar.getInstance();
			currentDate.setTime(new Date(currentTimeUnix));
			
			Calendar lastLaunchDate = Calendar.getInstance();
			lastLaunchDate.setTime(new Date(lastLaunchUnix));
			
			//New day counted from today's target hour: last launch before it, also earlier today
			Calendar targetDate = (Calendar) currentDate.clone();
			// Calendar is lenient by default, so an hour such as 25 rolls into the next day; the
			// current hour can then never reach it and the result is false.
			targetDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(targetHour));
			targetDate.set(Calendar.MINUTE, 0);
			targetDate.set(Calendar.SECOND, 0);
			targetDate.set(Calendar.MILLISECOND, 0);
			boolean isNewDay = lastLaunchDate.before(targetDate);
			
			if(isNewDay) {
				int currentHour = currentDate.get(Calendar.HOUR_OF_DAY);
				
				long hourLong = Long.parseLong(targetHour);
				
				if(currentHour >= hourLong) {
					return true;
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * The last character is the unit (s, m, h or d, in any case) and the rest is an integer; for
	 * example "2h" gives 7,200,000 ms. An unknown unit, a non-integer or a one-character string
	 * leaves 0. Multiplying by long constants avoids int overflow, as in "30d", which is
	 * 2,592,000,000 ms.
	 */
	protected long getRefreshDelay(String refreshTime) {
		long beforeRefresh = 0; 
		try {	
			String unit = refreshTime.substring(refreshTime.length() - 1);
			String timeStr = refreshTime.substring(0, refreshTime.length() - 1);
			
			int timeVal = Integer.parseInt(timeStr);
			
			if(unit.equalsIgnoreCase("m")) {
				beforeRefresh = (timeVal * 60000L);
			}else if(unit.equalsIgnoreCase("h")) {
				beforeRefresh = (timeVal * 3600000L);
			}else if(unit.equalsIgnoreCase("d")) {
				beforeRefresh = (timeVal * 86400000L);
			}else if(unit.equalsIgnoreCase("s")) {
				beforeRefresh = (timeVal * 1000L);
			}
		} catch (Exception | java.lang.Error ex) {
			ex.printStackTrace();	
		}
		
		return beforeRefresh;
	}
	
	protected void saveLaunchTime() {
		try {
			SharedPreferences prefs = getSharedPreferences(
					PREFS_LAST_LAUNCH, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putLong(PREFS_LAUNCH_TIME, System.currentTimeMillis());
			// commit writes synchronously, so the time is stored before the caller continues.
			editor.commit();
		} catch (Exception | java.lang.Error ex) {
			ex.printStackTrace();
		}
	}
}
