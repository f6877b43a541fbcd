package com.sollario.spring;

import android.app.Application;

import de.spring.mobile.SpringMobile;

/**
 * Holds the one Spring (Kantar) tracker of the app and follows the activities' lifecycle: measured while an
 * activity is started or resumed, stopped when it pauses or is destroyed.
 */
public class SpringMobileHelper {

	protected static SpringMobileHelper mInstance;

	public SpringMobile spring;

	protected SpringMobileHelper(String zoneKey, String placeKey, Application application) {
		spring = new SpringMobile(zoneKey, placeKey, application);
	}

	public static synchronized SpringMobileHelper initInstance(String zoneKey, String placeKey, Application application) {
		if(mInstance == null)
			mInstance = new SpringMobileHelper(zoneKey, placeKey, application);
		return mInstance;
	}

	public static SpringMobileHelper getInstance() {
		return mInstance;
	}

	public void start() {
		spring.start();
	}

	public void resume() {
		spring.start();
	}

	public void pause() {
		spring.stop();
	}

	public void destroy() {
		spring.stop();
	}
}
