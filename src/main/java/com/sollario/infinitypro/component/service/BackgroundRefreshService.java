/*
 * Messages and the check timer both run on a Handler bound to the main looper. A client binds
 * through onBind, then sends MSG_REGISTER with replyTo set. MSG_START arms schedule(), which posts
 * mCheck one interval later, and mCheck reposts itself after each check while mRunning stays true.
 * check() broadcasts the connection state and, when online, runs a Downloader_LastUpdated for
 * mAppId; only its updateRequired callback sends MSG_UPDATE_AVAILABLE. Any client whose Messenger
 * throws RemoteException during a broadcast is dropped from mClients.
 */
package com.sollario.infinitypro.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_LastUpdated;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;

/**
 * Checks the last-updated feed every interval while started and tells its clients, through
 * Messengers: 7 registers a client (answered with 77, ready), 779 starts the checks (arg1 the app
 * id, arg2 the interval in ms), 7777 sets a new interval (arg1), 778 stops them. After each check
 * the clients get 100 with the connection state (Bundle "isOnline"), and 777 when the sections
 * changed.
 */
public class BackgroundRefreshService extends Service {

	public static final int MSG_REGISTER = 7;
	public static final int MSG_READY = 77;
	public static final int MSG_UPDATE_AVAILABLE = 777;
	public static final int MSG_START = 779;
	public static final int MSG_CANCEL = 778;
	public static final int MSG_INTERVAL = 7777;
	public static final int MSG_ONLINE = 100;

	protected final ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REGISTER:
					// A message without replyTo is ignored, and the contains check stops a client
					// that registers twice from getting every broadcast twice; only a newly added
					// client is answered with MSG_READY.
					if (msg.replyTo != null && !mClients.contains(msg.replyTo)) {
						mClients.add(msg.replyTo);
						send(msg.replyTo, Message.obtain(null, MSG_READY));
					}
					break;
				case MSG_START:
					// arg1 is an int, so the app id becomes its decimal string. An arg2 of 0 or
					// less keeps the current interval, which is 180000 ms unless changed.
					mAppId = String.valueOf(msg.arg1);
					if (msg.arg2 > 0) {
						mInterval = msg.arg2;
					}
					schedule();
					break;
				case MSG_INTERVAL:
					// A value of 0 or less is ignored. While checks are running, the pending check
					// is dropped and the next one comes a full new interval from now; while
					// stopped, the value only waits for the next MSG_START.
					if (msg.arg1 > 0) {
						mInterval = msg.arg1;
						if (mRunning) {
							schedule();
						}
					}
					break;
				case MSG_CANCEL:
					// Both steps are needed to stop the loop. Removing the callback drops the
					// pending check, and the false flag stops a check that is already running from
					// posting itself again.
					mRunning = false;
					mHandler.removeCallbacks(mCheck);
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};
	protected final Messenger mMessenger = new Messenger(mHandler);

	protected String mAppId;
	/**
	 * 180000 ms is three minutes between checks.
	 */
	protected long mInterval = 180000;
	protected boolean mRunning = false;

	protected final Runnable mCheck = new Runnable() {
		@Override
		public void run() {
			check();
			// The next check is posted after check() returns. The feed download it starts is not
			// awaited.
			if (mRunning) {
				mHandler.postDelayed(this, mInterval);
			}
		}
	};

	protected void schedule() {
		mRunning = true;
		// Removing first leaves exactly one mCheck pending, so repeated MSG_START or MSG_INTERVAL
		// messages never run parallel loops. The first check comes one interval after this call,
		// not at once.
		mHandler.removeCallbacks(mCheck);
		mHandler.postDelayed(mCheck, mInterval);
	}

	/** One check: the connection state to every client, then the feed when online. */
	protected void check() {
		boolean online = NetworkUtils.isConnected(this);
		Message onlineMsg = Message.obtain(null, MSG_ONLINE);
		Bundle data = new Bundle();
		data.putBoolean("isOnline", online);
		onlineMsg.setData(data);
		sendToAll(onlineMsg);
		if (!online) {
			return;
		}
		Downloader_LastUpdated downloader = new Downloader_LastUpdated();
		downloader.mAppPlatId = mAppId;
		downloader.download(this, new Listeners.Listener_LastUpdated() {
			@Override
			public void updateRequired() {
				sendToAll(Message.obtain(null, MSG_UPDATE_AVAILABLE));
			}

			@Override
			public void noUpdate() {
			}

			@Override
			public void downloadFailed() {
			}
		});
	}

	protected void sendToAll(Message msg) {
		// Walking backwards lets remove(i) drop a dead client without skipping the one after it.
		// Each client gets its own copy from Message.obtain(msg), and msg itself is never sent.
		for (int i = mClients.size() - 1; i >= 0; i--) {
			if (!send(mClients.get(i), Message.obtain(msg))) {
				mClients.remove(i);
			}
		}
	}

	protected boolean send(Messenger client, Message msg) {
		try {
			client.send(msg);
			return true;
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After the system recreates a sticky service, mRunning starts out false again, so checks
		// resume only after a client sends a new MSG_START.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mRunning = false;
		mHandler.removeCallbacks(mCheck);
		super.onDestroy();
	}
}
