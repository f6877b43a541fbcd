/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), because the served SDK can't be used
 * here: it calls its ad servers on start (no outside host may be called), and its newest version
 * needs androidx.core above this build's ceiling. It initialises at once and serves no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

	private static InitializationStatus sStatus;

	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sStatus = new InitializationStatus();
				if (listener != null) {
					listener.onInitializationComplete(sStatus);
				}
			}
		});
	}

	/** Throws until initialize has completed, as the SDK does. */
	public static InitializationStatus getInitializationStatus() {
		if (sStatus == null) {
			throw new IllegalStateException("MobileAds.initialize() must be called prior to getting initialization status.");
		}
		return sStatus;
	}
}
