package com.sollario.readersdkv3.core;

import android.content.Context;

/**
 * Shows the reader's notifications for the application it is made with.
 */
public class PS_NotificationHelper {
	protected Context mContext;

	public PS_NotificationHelper(Context context) {
		mContext = context;
	}
}
