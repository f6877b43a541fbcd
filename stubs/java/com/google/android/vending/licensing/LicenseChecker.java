/*
 * Stand-in for the Play licensing library's LicenseChecker, because no registry serves the library
 * and there is no Play licence server on this host. The licence server always refuses: every check
 * answers NOT_LICENSED (with no response data) through the policy and dontAllow, on the main thread.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	private final Policy mPolicy;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		mPolicy = policy;
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPolicy.processServerResponse(Policy.NOT_LICENSED, null);
				if (mPolicy.allowAccess()) {
					callback.allow(Policy.LICENSED);
				} else {
					callback.dontAllow(Policy.NOT_LICENSED);
				}
			}
		});
	}

	public synchronized void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
