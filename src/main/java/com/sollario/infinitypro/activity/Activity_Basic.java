package com.sollario.infinitypro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;

/**
 * Base screen of the layer: once the app runs, the views are set up (BasicActivity), then the
 * components, the theme and the page tracking, in that order. A config change reported by the
 * application reaches notifyConfigChanged on the main thread.
 */
public abstract class Activity_Basic extends BasicActivity {

	public InfinityProApplication proApplication;
	/** The bar holding the toolbar; screens hide it to give the content the whole height. */
	public View mToolbarContainer;
	protected Listeners.Listener_ConfigChanges mConfigChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		proApplication = (InfinityProApplication) getApplication();
		super.onCreate(savedInstanceState);
		try {
			if (proApplication != null && proApplication.isAppRunning) {
				setupComponents();
				applyTheme();
				trackPage();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected Listeners.Listener_ConfigChanges getConfigChangeListener() {
		return new Listeners.Listener_ConfigChanges() {
			@Override
			public void configChanged() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							if (!isFinishing()) {
								notifyConfigChanged();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		};
	}

	/** The configuration was (re)loaded: the theme is applied again. */
	protected void notifyConfigChanged() {
		applyTheme();
	}

	protected void setupComponents() {
	}

	protected void applyTheme() {
	}

	protected void trackPage() {
	}
}
