/*
 * Static holder for the shared network state. setSlowConnection stores its flag in
 * isSlowConnection before notifying listeners, while setIsConnected only notifies. Each registered
 * listener is told of every change.
 */
package com.sollario.readersdk.components.statics;

import com.sollario.readersdk.components.Listeners;

import java.util.ArrayList;

/**
 * The app-wide network state the reader's downloads go by, and the listeners told of its changes.
 */
public class NetworkHandler {

	public static ArrayList<Listeners.NetworkListener> mListeners = new ArrayList<>();
	public static boolean isSlowConnection = false;

	public static void setSlowConnection(boolean slow) {
		isSlowConnection = slow;
		// Iterates over a copy so a listener can register or unregister during the callback. Each
		// call is caught, so one failing listener does not stop the rest.
		for (Listeners.NetworkListener listener : new ArrayList<>(mListeners)) {
			try {
				listener.networkSlow(!slow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setIsConnected(boolean connected) {
		for (Listeners.NetworkListener listener : new ArrayList<>(mListeners)) {
			try {
				listener.networkIsConnected(connected);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
