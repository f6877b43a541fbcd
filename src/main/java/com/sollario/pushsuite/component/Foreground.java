package com.sollario.pushsuite.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether one of the app's activities is on screen, so a push can go straight to it.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	private static Foreground instance;

	private Application mApplication;
	private int mResumed = 0;

	/** Starts tracking the application's activities (once per application). */
	public static Foreground init(Application application) {
		if (instance == null || instance.mApplication != application) {
			instance = new Foreground();
			instance.mApplication = application;
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	/** The tracker, or null before init. */
	public static Foreground get() {
		return instance;
	}

	public boolean isForeground() {
		return mResumed > 0;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mResumed++;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (mResumed > 0) {
			mResumed--;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
