package com.sollario.googlelicensing;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ResponseData;

/**
 * A Google Play licence check with the app's public key: it asks the licence server once and hands
 * its answer, with the user id the server returned, to a LicenceListener. Access is allowed only
 * when the server's last answer was LICENSED.
 */
public class SimpleChecker implements Policy {

	protected LicenseChecker mChecker;
	protected int mLastResponse = Policy.RETRY;
	protected String mUserId;

	public SimpleChecker(Context context, String publicKey) {
		mChecker = new LicenseChecker(context, this, publicKey);
	}

	public void doCheck(final Listeners.LicenceListener listener) {
		mChecker.checkAccess(new LicenseCheckerCallback() {
			@Override
			public void allow(int reason) {
				if (listener != null) {
					listener.success(reason, mUserId);
				}
			}

			@Override
			public void dontAllow(int reason) {
				if (listener != null) {
					listener.failed(reason, mUserId);
				}
			}

			@Override
			public void applicationError(int errorCode) {
				if (listener != null) {
					listener.developerError(errorCode, mUserId);
				}
			}
		});
	}

	public void onDestroy() {
		mChecker.onDestroy();
	}

	//region Policy
	@Override
	public void processServerResponse(int response, ResponseData rawData) {
		mLastResponse = response;
		mUserId = rawData != null ? rawData.userId : null;
	}

	@Override
	public boolean allowAccess() {
		return mLastResponse == Policy.LICENSED;
	}
	//endregion
}
