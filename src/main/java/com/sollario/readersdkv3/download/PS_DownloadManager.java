package com.sollario.readersdkv3.download;

import com.sollario.readersdkv3.core.PS_NotificationHelper;
import com.sollario.readersdkv3.core.V3_Application;

/**
 * The v3 layer's edition download manager, with the helper that shows its notifications.
 */
public class PS_DownloadManager {
	protected V3_Application mApplication;
	protected PS_NotificationHelper mNotificationHelper;

	public PS_DownloadManager(V3_Application application, PS_NotificationHelper notificationHelper) {
		mApplication = application;
		mNotificationHelper = notificationHelper;
	}
}
