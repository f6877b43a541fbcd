package com.sollario.infinitypro.component.helper;

import java.util.HashMap;

/**
 * Hands objects too big for an intent from one screen to the next, by key.
 */
public class DataHandler {

	private static DataHandler mInstance;

	protected final HashMap<String, Object> mData = new HashMap<String, Object>();

	public static synchronized DataHandler getInstance() {
		if (mInstance == null) {
			mInstance = new DataHandler();
		}
		return mInstance;
	}

	public synchronized void save(String key, Object value) {
		mData.put(key, value);
	}

	public synchronized Object retrieve(String key) {
		return mData.get(key);
	}

	public synchronized void remove(String key) {
		mData.remove(key);
	}
}
