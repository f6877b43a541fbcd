/*
 * Binds to BackgroundRefreshService and exchanges Messenger messages with it. After
 * startBackgroundRefreshService binds and starts the service, the connection callback sends a
 * register message carrying this client's messenger. The service's replies are then handled by
 * ClientHandler: update notices, a ready signal and online status. While mService is null,
 * requests to start refreshing are remembered in shouldStartImmediately and replayed when
 * MSG_READY arrives. The other requests check mService and are dropped while it is null. Turning
 * refresh off sends a cancel message, unbinds and stops the service.
 */
package com.sollario.infinitypro.component.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.service.BackgroundRefreshService;
import com.sollario.readersdk.components.statics.NetworkHandler;

public class BackgroundRefreshHandler {
	
	protected InfinityProApplication mApplication;
	
	protected boolean mBound;
	/**
	 * Sent to the service as replyTo, so its replies reach ClientHandler on the looper of the
	 * thread that created this object.
	 */
	protected final Messenger mClientMessenger = new Messenger(new ClientHandler());
	
	public boolean isOnline;
	protected boolean shouldStartImmediately = false;
	
	/**
	 * Null until onServiceConnected runs and again after a disconnect or unbind. Each sending
	 * method checks it first.
	 */
	public Messenger mService = null;
	public Intent mBackgroundRefreshIntent;
	
	protected Message mStartMessage, mCancelMessage, mUpdateMessage;
	
	public BackgroundRefreshHandler(InfinityProApplication application) {
		try{
			mApplication = application;
		} catch(Exception e){
			e.printStackTrace();
		}
    }
	
	protected ServiceConnection mConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try{
				//Talk to the service through a Messenger wrapping its binder
				mService = new Messenger(service);
				//Pass our own messenger so the service can reply to this client
				Message msg = Message.obtain(null, BackgroundRefreshService.MSG_REGISTER, 0, 0);
				msg.replyTo = mClientMessenger;
				mService.send(msg);
				// Set only once the register message has gone out; unbindBackgroundRefreshService
				// calls unbindService only when this is true.
				mBound = true;
			} catch (DeadObjectException deadObject){
				Log.w("Jordan", "Service is already dead?");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing both stops later messages from being sent to a service that has gone away.
			mService = null;
			mBound = false;
		}
    };
	
    //Receives messages sent back by the background refresh service
	class ClientHandler extends Handler{
	    @Override
	    public void handleMessage(Message msg){
	    	try{
		    	switch (msg.what) {
		    		case BackgroundRefreshService.MSG_UPDATE_AVAILABLE:
		    			//An update was found, notify the sections listener
		    			if(mApplication.mSectionsHandler != null && mApplication.mSectionsHandler.mSectionsListener != null){
		    				mApplication.mSectionsHandler.mSectionsListener.updateAvailable();
		    			}
		    		break;
		    		case BackgroundRefreshService.MSG_READY:
		    			//Service is ready; start refreshing if it was requested before connecting
		    			if(shouldStartImmediately){
		    				// mService is set by now, so this sends the start message instead of
		    				// deferring again.
		    				restartBackgroundRefresh();
		    			}
		    		break;
		    		case BackgroundRefreshService.MSG_ONLINE:
		    			if(msg.getData() != null){
		    				Bundle msgBundle = msg.getData();
		    				// A missing key reads as false, i.e. offline.
		    				isOnline = msgBundle.getBoolean("isOnline");
		    				NetworkHandler.setIsConnected(isOnline);
		    				if(mApplication != null && mApplication.mTrackingHandler != null){
								mApplication.mTrackingHandler.onConnectionChanged(isOnline);
							}
		    			}
		    		break;
		    		default:
		                super.handleMessage(msg);
		    	}
	    	} catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
	}
	
	public void startBackgroundRefreshService(){
		try{
			mBackgroundRefreshIntent = new Intent(mApplication, BackgroundRefreshService.class);
			// Binding is asynchronous: mService is set later in onServiceConnected. A restart
			// requested right after this call is therefore deferred. startService keeps the
			// service running apart from the binding.
			mApplication.bindService(mBackgroundRefreshIntent, mConnection, Context.BIND_NOT_FOREGROUND);
			mApplication.startService(mBackgroundRefreshIntent);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public void unbindBackgroundRefreshService(){
		try {
			if (mConnection != null) {
				if(mBound){
					mApplication.unbindService(mConnection);
				}
				mBound = false;
				mService = null;
			}
		} catch (IllegalArgumentException e) {
			// unbindService throws this when the connection isn't registered; the state was
			// already cleared above.
			Log.w(mApplication.getClass().getSimpleName(), "Service most likely wasn't bound"); //Service wasn't bound
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void restartBackgroundRefresh(){
		try {
			if (mService != null) {
				mStartMessage = Message.obtain(null, BackgroundRefreshService.MSG_START, 0, 0);
				// arg1 carries the application id parsed from a config string. If parsing fails,
				// the generic catch prints it and nothing is sent.
				mStartMessage.arg1 = Integer.parseInt(mApplication.getString(R.string.config_applicationId));
				SharedPreferences sharedPref = mApplication.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
				if(sharedPref.contains("updateInterval")){
					// arg2 carries the stored interval, or the fixed default when none is stored.
					mStartMessage.arg2 = (int) sharedPref.getLong("updateInterval", 0);
				} else {
					mStartMessage.arg2 = 180000;
				}
				mService.send(mStartMessage);
			} else {
				// Replayed by ClientHandler when the service reports MSG_READY.
				shouldStartImmediately = true;
			}
		} catch(DeadObjectException deadObject) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toggleBackgroundRefresh(boolean enableState){
		try {
			if(enableState){
				startBackgroundRefreshService();
			} else {
				if (mService != null) {
					mCancelMessage = Message.obtain(null, BackgroundRefreshService.MSG_CANCEL, 0, 0);
					// Cancel must be sent before unbinding, because unbinding sets mService to
					// null.
					mService.send(mCancelMessage);
				}
				unbindBackgroundRefreshService();
				if(mBackgroundRefreshIntent != null){
					mApplication.stopService(mBackgroundRefreshIntent);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void updateBackgroundRefresh(int interval){
		try {
			if (mService != null) {
				mUpdateMessage = Message.obtain(null, BackgroundRefreshService.MSG_INTERVAL, 0, 0);
				// The new interval goes in arg1 here, while the start message puts it in arg2.
				mUpdateMessage.arg1 = interval;
				mService.send(mUpdateMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopRefresh(){
		try {
			if (mService != null) {
				mCancelMessage = Message.obtain(null, BackgroundRefreshService.MSG_CANCEL, 0, 0);
				mService.send(mCancelMessage);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public void destroy(){
		try{
			// Cancels and unbinds but, unlike toggleBackgroundRefresh(false), does not call
			// stopService.
			stopRefresh();
			unbindBackgroundRefreshService();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
