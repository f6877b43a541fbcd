package com.sollario.readersdkv3.core;

import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.xml.appsettings.PS_PublicationSettings;

import java.util.ArrayList;

/**
 * The app's reader settings, read from its resources: one publication per guid in the string array
 * v3_publications, in that order.
 */
public class PS_AppSettingsManager {

	protected V3_Application mApplication;
	protected AppSettings mAppSettings;

	public PS_AppSettingsManager(V3_Application application) {
		mApplication = application;
	}

	public AppSettings getAppSettings() {
		if (mAppSettings == null) {
			mAppSettings = new AppSettings();
			for (String guid : mApplication.getResources().getStringArray(R.array.v3_publications)) {
				PS_PublicationSettings publication = new PS_PublicationSettings();
				publication.GUID = guid;
				mAppSettings.publications.add(publication);
			}
		}
		return mAppSettings;
	}

	public static class AppSettings {
		public ArrayList<PS_PublicationSettings> publications = new ArrayList<PS_PublicationSettings>();
	}
}
