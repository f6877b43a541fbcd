/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener (see MobileAds).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus initializationStatus);
}
