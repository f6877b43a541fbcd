package com.sollario.googlelicensing;

/**
 * Callbacks of the licence check. The user id is the one the licence server returned, or null.
 */
public class Listeners {

	public interface LicenceListener {
		/** The licence server says the app is licensed to this user. */
		void success(int responseCode, String userID);

		/** The licence server refused (not licensed) or could not be asked (retry). */
		void failed(int responseCode, String userID);

		/** The check itself is set up wrongly (package, key, permission...). */
		void developerError(int responseCode, String userID);
	}
}
