/*
 * Holds the ATInternet collector settings on top of the shared tracking config; every field starts
 * as "", so a missing value reads as empty.
 */
package com.sollario.atinternet.object;

import com.sollario.tracking.object.CoreTrackConfig;

public class ATInternetConfig extends CoreTrackConfig {

	public String mSiteID;
	public String mHitLog;
	public String mSecureHitLog;
	public String mColDomain;

	public ATInternetConfig() {
		mSiteID = "";
		mHitLog = "";
		mSecureHitLog = "";
		mColDomain = "";
	}
}
