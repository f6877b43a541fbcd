/*
 * Parses the tracking feed JSON into an ATInternetConfig. The base parser fills the shared fields
 * from the same object before the collector settings are read.
 */
package com.sollario.atinternet.component;

import android.text.TextUtils;

import com.sollario.atinternet.object.ATInternetConfig;
import com.sollario.tracking.component.CoreTrackConsts;
import com.sollario.tracking.component.CoreTrackParser;

import org.json.JSONObject;

/**
 * The common tracking feed, with the collector settings in "setup": "siteID", "log", "logSSL" and "domain".
 */
public class Parser_ATInternet extends CoreTrackParser {

	@Override
	public ATInternetConfig parseConfig(String data) {
		try {
			// Only text that starts with "{" is parsed; empty text, any other text and malformed
			// JSON all return null.
			if(!TextUtils.isEmpty(data) && data.startsWith("{")) {
				JSONObject response = new JSONObject(data);
				ATInternetConfig config = new ATInternetConfig();
				parseConfig(response, config);

				// Without a setup object the four collector fields stay empty strings, and
				// optString also gives an empty string for a missing key.
				JSONObject setup = response.optJSONObject(CoreTrackConsts.Parser.SETUP);
				if(setup != null) {
					config.mSiteID = setup.optString("siteID");
					config.mHitLog = setup.optString("log");
					config.mSecureHitLog = setup.optString("logSSL");
					config.mColDomain = setup.optString("domain");
				}
				return config;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
